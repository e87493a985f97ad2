/*
 * A DefaultTableCellRenderer whose font is always plain 14-point Arial, built anew on each getFont
 * call. Its tooltip joins the optional row and column objects given at construction.
 */
package se.ralvibex.drp.eudoxos2.ui;

import java.awt.Font;

import javax.swing.table.DefaultTableCellRenderer;

public class EudoxosTableCellRenderer<T> extends DefaultTableCellRenderer {
	public final String TYPEFACE = "Arial";
	public final int FONT_SIZE = 14;
	private T rowObject;
	private T colObject;
	
	public EudoxosTableCellRenderer(T rowObject, T colObject) {
		this.rowObject = rowObject;
		this.colObject = colObject;
	}
	public EudoxosTableCellRenderer() {
		this(null, null);
	}
	public Font getFont() {
		return new Font(TYPEFACE, Font.PLAIN, FONT_SIZE);
	}
	/**
	 * No tooltip when both objects are null; one present object gives its own text, and two give
	 * "row : column".
	 */
	public String getToolTipText() {
		if (rowObject == null && colObject == null)
			return null;
		else if (rowObject == null)
			return colObject.toString();
		else if (colObject == null)
			return rowObject.toString();
		else
			return rowObject.toString() + " : " + colObject.toString();
	}
}
