/*
 * Shows a two-column table that pairs each aggregate, a list of CA entries, with its aggregated
 * utility, computed once from the matrix passed to the constructor. The constructor fills
 * aggregatedUtilityMap through updateUtilityMeasure before it creates UtilityMeasureModel, because
 * the model copies that map's keys and values into arrays when it is built. A button under the
 * table turns on sorting by the utility column.
 */
package se.ralvibex.drp.eudoxos2.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import se.ralvibex.drp.eudoxos2.CA;
import se.ralvibex.drp.eudoxos2.UtilityDifferenceRPMatrix;

public class AggregatedUtilityMeasurePanel <C extends Comparable<C>, A extends Comparable<A>> extends JPanel {
	private static final int H = EudoxosMainPanel.H;
	private static final int W = EudoxosMainPanel.W; 
	private UtilityDifferenceRPMatrix<C, A> udpMatrix;
	private Map<List<CA<C,A>> , Double> aggregatedUtilityMap;
	private JTable tbl_UtilityMeasure;
	private JScrollPane scrollPane;
	private JButton btn_SortOrder;

	/**
	 * Create the panel.
	 */
	public AggregatedUtilityMeasurePanel(UtilityDifferenceRPMatrix<C, A> udpMatrix) {
		this.udpMatrix = udpMatrix;
		aggregatedUtilityMap = null;
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		scrollPane = new JScrollPane();
		scrollPane.setPreferredSize(new Dimension(12 * W, 12 * H));
		add(scrollPane);
		
		// Column 0 holds the aggregates and is drawn on light gray. Other cells use the plain
		// Eudoxos renderer. A new renderer object is made on every call.
		tbl_UtilityMeasure = new JTable() {

	        public TableCellRenderer getCellRenderer(int r, int c) {
	            
	            if (c == 0) {
	                return new EudoxosTableCellRenderer<List<CA<C, A>>>() {
	    
	                    public Color getBackground() {
	    
	                            return Color.lightGray;
	                            
	                    }
	                };
	            }
	            
	            else
	                return new EudoxosTableCellRenderer<List<CA<C, A>>>();
	        }
	    };
	    
		// With the header removed, no column titles appear, and column 0 serves as the row label.
		tbl_UtilityMeasure.setTableHeader(null);
		updateUtilityMeasure();
		tbl_UtilityMeasure.setModel(new UtilityMeasureModel());
		scrollPane.setViewportView(tbl_UtilityMeasure);
		
		btn_SortOrder = new JButton("Sort by utility");
		
		// The first click installs an automatic row sorter. After that, each click toggles the
		// sort on column 1, the utility values, so repeated clicks switch between ascending and
		// descending.
		btn_SortOrder.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				if (tbl_UtilityMeasure.getRowSorter() == null) 
					tbl_UtilityMeasure.setAutoCreateRowSorter(true);
				
				tbl_UtilityMeasure.getRowSorter().toggleSortOrder(1);
			}
			
		});
		
		add(btn_SortOrder);
	}
	
	/**
	 * The map is replaced only when isPositivePTotal holds, and the aggregation runs on the result
	 * of cloneRPMatrix. Otherwise aggregatedUtilityMap keeps its earlier value.
	 */
	private void updateUtilityMeasure() {
		if (udpMatrix.isPositivePTotal()) {
			aggregatedUtilityMap = udpMatrix.getAggregatedUtility(udpMatrix.cloneRPMatrix());
		}
			
	}
	
	public class UtilityMeasureModel extends AbstractTableModel {

		private List<CA<C, A>>[] aggregates;
		private Double[] utilityValues;
		public UtilityMeasureModel() {
			// Both arrays come from the same unchanged map, so row r pairs aggregates[r] with
			// utilityValues[r] through the map's shared iteration order.
			aggregates = aggregatedUtilityMap.keySet().toArray(new List[aggregatedUtilityMap.size()]);
			utilityValues = aggregatedUtilityMap.values().toArray( new Double[aggregatedUtilityMap.size()]);
		}
		
		public int getColumnCount() {
			return 2;
		}

		public int getRowCount() {
			return aggregatedUtilityMap.size();
		}
		
		public Class<?> getColumnClass(int c) {
			if (c == 0) {
				return List.class;
			} else {
				return Double.class;
			}
		}
		
		public Object getValueAt(int r, int c) {
			if (c == 0) {
				return aggregates[r];
			} else {
				return utilityValues[r];
			}
		}
		
	}

}
