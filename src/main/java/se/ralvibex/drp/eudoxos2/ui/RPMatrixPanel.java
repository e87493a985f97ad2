/*
 * Shows a square table for a set of objects. Row 0 and column 0 are headers holding the objects,
 * and every other cell holds the relation between its row object and its column object, as a
 * symbol or a proportion taken from rpMatrix against mRows. The cell background colour comes from
 * the same rpMatrix queries. The constructor numbers the objects from 1 in the set's iteration
 * order into objectMap. Both the renderer and the model use that map to turn table indices into
 * objects, so index i means the same object in the headers and in the cells.
 */
package se.ralvibex.drp.eudoxos2.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import se.ralvibex.drp.eudoxos2.RP;
import se.ralvibex.drp.eudoxos2.RPMatrix;

public class RPMatrixPanel <T> extends JPanel {

	private boolean showProportions;
	
	private RPMatrix<T> rpMatrix;
	private Set<T> objects;
	private Map<Integer,T> objectMap;
	private Map<T,Map<T,RP>> mRows;

	/**
	 * Index 0 is used when no test matches, 1 when S(row, column) holds, 2 when S(column, row)
	 * holds, 3 for Q and 4 for R; getValueAt tries these tests in that order.
	 */
	private String[] alt = {"",">","<","=",">="}; 


	private int W = EudoxosMainPanel.W;
	private int H = EudoxosMainPanel.H;


	private JTable tbl_RPMatrix;
	private JScrollPane scr_RPMatrix;


	public RPMatrixPanel(RPMatrix<T> rpMatrix,
			Set<T> objects,
			Map<T,Map<T,RP>> mRows) {
		// Delegates with showProportions false, so cells show only symbols.
		this(rpMatrix,objects,mRows,false);
	}

	public RPMatrixPanel(RPMatrix<T> rpMatrix,
			Set<T> objects,
			Map<T,Map<T,RP>> mRows,
			boolean showProportions) {

		this.showProportions = showProportions;
		
		this.rpMatrix = rpMatrix;
		this.objects = objects;			
		// Keys start at 1 because index 0 is the header row and column; for a set iterating a, b,
		// c the map is 1→a, 2→b, 3→c and the table is 4 by 4.
		objectMap = new HashMap<Integer,T>();
		Iterator<T> iter = objects.iterator();
		for(int i = 1; i <= objects.size(); i++) {			
			objectMap.put(i,iter.next());
		}
		this.mRows = mRows;

		scr_RPMatrix = new JScrollPane();
		// The preferred size is a fixed multiple of W and H, so larger matrices scroll inside it.
		scr_RPMatrix.setPreferredSize(new Dimension(24*W,16*H));		
		add(scr_RPMatrix);


		// The first matching test wins: the corner is dark gray, the headers and the diagonal are
		// light gray, green marks S(row, column), pink marks S(column, row), yellow marks R(row,
		// column), and anything else gets the default renderer; a new renderer is built on every
		// call.
		tbl_RPMatrix = new JTable(new RPMatrixModel()) {
			@Override
			public TableCellRenderer getCellRenderer(int row, int column){

				if(row == 0 && column == 0) {
					return new EudoxosTableCellRenderer() {
						public Color getBackground() { return Color.darkGray; }
					};
				} else if(row == 0 || column == 0) {
					return new EudoxosTableCellRenderer() {
						public Color getBackground() { return Color.lightGray; }
					};
				} else if(row == column) {
					return new EudoxosTableCellRenderer() {
						public Color getBackground() { return Color.lightGray; }
					};
				} else if(rpMatrix.S(
						mRows,
						objectMap.get(row),
						objectMap.get(column))) {					
					return new EudoxosTableCellRenderer() {
						public Color getBackground() { return Color.green; }
					};									
				} else if(rpMatrix.S(
						mRows,
						objectMap.get(column),
						objectMap.get(row))) {					
					return new EudoxosTableCellRenderer() {
						public Color getBackground() { return Color.pink; }
					};									
				} else if(rpMatrix.R(
						mRows,
						objectMap.get(row),
						objectMap.get(column))) {					
					return new EudoxosTableCellRenderer() {
						public Color getBackground() { return Color.yellow; }
					};									
				} else  {					
					return new EudoxosTableCellRenderer();				
				}

			}
		};
		// Row 0 already shows the objects, so the column header is dropped.
		tbl_RPMatrix.setTableHeader(null);


		scr_RPMatrix.setViewportView(tbl_RPMatrix);
	}


	public class RPMatrixModel extends AbstractTableModel	{

		public int getColumnCount()	 { return objects.size()+1; } //get number of columns
		public int getRowCount()	     { return objects.size()+1; } 
		public Object getValueAt(int r, int c){	   
			if(r == 0 && c == 0) {
				return "";
			} else if(r == 0) {
				return objectMap.get(c);
			} else if(c == 0) {
				return objectMap.get(r);
			} else if(showProportions && rpMatrix.hasProportion(mRows,
					objectMap.get(r),
					objectMap.get(c))) {
					return rpMatrix.getProportion(mRows,
							objectMap.get(r),
							objectMap.get(c));			
			} else if(rpMatrix.S(mRows,
					objectMap.get(r),
					objectMap.get(c))) {
				return alt[1];			
			} else if(rpMatrix.S(mRows,
					objectMap.get(c),
					objectMap.get(r))) {
				return alt[2];			
			} else if(rpMatrix.Q(mRows,
					objectMap.get(c),
					objectMap.get(r))) {
				return alt[3];			
			} else if(rpMatrix.R(mRows,
					objectMap.get(c),
					objectMap.get(r))) {
				return alt[4];
			} else  {
				return alt[0];			
			}
		}
	}

}
