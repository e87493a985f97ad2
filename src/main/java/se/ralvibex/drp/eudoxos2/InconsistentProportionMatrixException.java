package se.ralvibex.drp.eudoxos2;

/**
 * Thrown when inconsistent proportion matrix is encountered. 
 */
public class InconsistentProportionMatrixException extends RuntimeException {

	/**
	 * Unchecked, so callers do not have to declare or catch it.
	 */
	public InconsistentProportionMatrixException(String msg) {
		super(msg);
	}

}
