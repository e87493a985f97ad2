/*
 * Holds one matrix cell: a Boolean relation flag R and a proportion, either of which may be null
 * when unset.
 */
package se.ralvibex.drp.eudoxos2;

import java.text.DecimalFormat;

public class RP {
	private DecimalFormat df = new DecimalFormat("#.##");

	public Boolean R;

	public Double proportion;

	public RP(Boolean R, Double p) {
		this.R = R;
		this.proportion = p;
	}

	@Override
	public RP clone() {
		return new RP((R == null) ? null : Boolean.valueOf(R.booleanValue()), (proportion == null) ? null : Double
				.valueOf(proportion.doubleValue()));
	}

	/**
	 * Null prints as a blank, and the proportion rounds to at most two decimals, so 1.094 prints
	 * as 1.09.
	 */
	public String toString() {
		return ((R == null) ? " " : ((R.booleanValue()) ? "R" : "-")) + "\t| "
				+ (proportion == null ? " " : df.format(proportion));
	}
}
