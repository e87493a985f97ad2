/*
 * Shows and edits the pairwise relations between the objects of one aspect as a square table with
 * a last row of utilities, beside a WeakObjectOrderingPanel for the same aspect and matrix. The
 * model keeps no cell values: getValueAt reads relations from the shared udpMatrix, setValueAt
 * writes choices back through setCS or clearCR, and the renderer colors cells from the same
 * queries. updateRelationTable refetches rpMatrix and rebuilds objectMap and the counts that the
 * renderer and model share. The two closure buttons preview a closure in a dialog and write it
 * into udpMatrix only when the apply option is chosen.
 */
package se.ralvibex.drp.eudoxos2.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import se.ralvibex.drp.eudoxos2.CA;
import se.ralvibex.drp.eudoxos2.Diff;
import se.ralvibex.drp.eudoxos2.RP;
import se.ralvibex.drp.eudoxos2.RPMatrix;
import se.ralvibex.drp.eudoxos2.UtilityDifferenceRPMatrix;

/**
 * A panel for dealing with object relations in an aspect of consequence.
 * The panel includes a matrix where rank-order relations are set, and below the row with 
 * utilities representing differences for the objects on the x-axis.
 * An WeakObjectOrderingPanel on the right is for setting weak object orders that 
 * will enable those object orders as utility differences in the matrix.
 *
 */
@SuppressWarnings("nls")
public class ObjectRelationsPanel extends JPanel implements Observer {

	/**
	 * The aspect whose objects this panel shows; it is fixed for the panel's life and filters
	 * observer notifications.
	 */
	private String aspect;
	private UtilityDifferenceRPMatrix<String, String> udpMatrix;
	private RPMatrix<String> rpMatrix;
	/**
	 * Sizes shared by the model and the renderer: row 0 and column 0 are headers and the extra
	 * last row holds utilities, so 3 objects give nCols = 4 and nRows = 5, with row 4 as the
	 * utility row.
	 */
	private int nRows, nCols;
	/**
	 * Maps table index 1..n to the object at both that row and that column, so the diagonal pairs
	 * an object with itself; each new RelationMatrixModel rebuilds it.
	 */
	private Map<Integer, CA<String,String>> objectMap;
	/**
	 * Editor choices by index: empty clears a relation, and ">" and "<" set it in either
	 * direction; getValueAt and setValueAt compare by these indexes.
	 */
	private String[] alt = new String[] {"", ">", "<"};
	
	private JPanel pnl_ObjectRelations;
	private Box box_Add = Box.createHorizontalBox();
	private JTable tbl_RelationMatrix;
	private int W = EudoxosMainPanel.W; // basic dimensions
	private int H = EudoxosMainPanel.H;
	private JScrollPane scr_RelationMatrix;
	private JSplitPane splitPane;
	private JLabel lbl_ObjectName;
	private JButton btn_Add;
	private JTextField txt_ObjectName;
	private WeakObjectOrderingPanel<String, String> pnl_RankObjects;
	private JPanel pnl_ShowClosure;
	private JButton btn_ShowClosure;
	private JButton btn_DiffClosure;
	
	
	/**
	 * @param aspect The current aspect
	 * @param udpMatrix The utility difference relations with weak object orders
	 */
	public ObjectRelationsPanel (String aspect, UtilityDifferenceRPMatrix<String,String> udpMatrix) {
		this.aspect = aspect;
		this.udpMatrix = udpMatrix;
		udpMatrix.addObserver(this);
		// Provisional sizes; updateRelationTable recomputes them from the matrix before the table
		// is shown.
		nCols = udpMatrix.getConsequences(aspect).size() + 1; // including the header column
		nRows = nCols + 1; // including the row for utilities
		setLayout(new BorderLayout(W/4,H/4));
		
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(12*W);
		splitPane.setResizeWeight(0.9);
		add(splitPane, BorderLayout.CENTER);
		
		pnl_ObjectRelations = new JPanel();
		pnl_ObjectRelations.setLayout(new BorderLayout(W/4,H/4));
		splitPane.add(pnl_ObjectRelations);
		
		lbl_ObjectName = new JLabel("New object:");
		box_Add.add(lbl_ObjectName);
		txt_ObjectName = new JTextField();
		box_Add.add(txt_ObjectName);
		txt_ObjectName.setColumns(8);
		btn_Add = new JButton("Add");
		// Empty names are ignored, and a RuntimeException from addConsequence is shown as a
		// dialog; the field is cleared only after a successful add, so a failed name stays for
		// correction.
		btn_Add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				String objectName = txt_ObjectName.getText();
				if (!objectName.isEmpty()) {
					try {
						udpMatrix.addConsequence(objectName, aspect);
						txt_ObjectName.setText("");
					} catch (RuntimeException re) {
						JOptionPane.showMessageDialog(ObjectRelationsPanel.this, re.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		box_Add.add(btn_Add);
		pnl_ObjectRelations.add(box_Add, BorderLayout.NORTH);
		
		scr_RelationMatrix = new JScrollPane();
		scr_RelationMatrix.setMinimumSize(new Dimension(8*W, 8*H));
		scr_RelationMatrix.setPreferredSize(new Dimension(12*W, 8*H));
		pnl_ObjectRelations.add(scr_RelationMatrix, BorderLayout.CENTER);
	
		// Returns a new renderer for each cell; these are built without row or column objects, so
		// they give no tooltip.
		tbl_RelationMatrix = new JTable() {
			public TableCellRenderer getCellRenderer(int row, int column){
				if(row == 0 && column == 0)
					return new EudoxosTableCellRenderer () {
						public Color getBackground() {
							return Color.darkGray;
						}
					};
				else
					if (row == 0 || column == 0)
						return new EudoxosTableCellRenderer () {
							public Color getBackground() {
								return Color.lightGray;
							}
							public Font getFont() {
								return new Font(TYPEFACE, Font.BOLD, FONT_SIZE);
							}
						};
					else
						if (row == column)
							return new EudoxosTableCellRenderer() {
								public Color getBackground() {
									return Color.lightGray; // Diagonal is decided relations
								}			
							};
						else {
							// For off-diagonal body cells the first match wins: green when
							// udpMatrix.CS(row object, column object) holds, pink when it holds
							// reversed, yellow when CR holds row to column, cyan when CR holds
							// either way on getRPClosure(), otherwise the default look.
							if (row == nRows-1)
								return super.getCellRenderer(row, column);
							else if (udpMatrix.CS(objectMap.get(row), objectMap.get(column)))
								return new EudoxosTableCellRenderer() {					
									public Color getBackground() {
										return Color.green;
									}
								};
							else if (udpMatrix.CS(objectMap.get(column), objectMap.get(row)))
								return new EudoxosTableCellRenderer() {					
									public Color getBackground() {
										return Color.pink;
									}
								};
							else if (udpMatrix.CR(objectMap.get(row), objectMap.get(column)))
								return new EudoxosTableCellRenderer() {
									public Color getBackground() {
										return Color.yellow; // in possible set
									}
								};
							else if (udpMatrix.CR(udpMatrix.getRPClosure(), objectMap.get(row), objectMap.get(column)) ||
										udpMatrix.CR(udpMatrix.getRPClosure(), objectMap.get(column), objectMap.get(row)))
								return new EudoxosTableCellRenderer() {
									public Color getBackground() {
										return Color.cyan; // in transitive closure
									}
								};
							else
								return super.getCellRenderer(row, column);
						}
			}
		};
		// The header row and column are rows of the model itself, so the Swing header is dropped.
		tbl_RelationMatrix.setTableHeader(null);
		// This also sets rpMatrix, which both closure buttons read.
		updateRelationTable();
		scr_RelationMatrix.setViewportView(tbl_RelationMatrix);
		
		pnl_ShowClosure = new JPanel();
		btn_ShowClosure = new JButton("Show closure");
		btn_ShowClosure.addActionListener(new ActionListener() { // show transitive closures
			public void actionPerformed(ActionEvent ae) {
				// "Done" is the default, and closing the dialog yields -1, so only "Apply closure"
				// (index 0) changes anything.
				RPMatrixPanel<String> closurePanel = new RPMatrixPanel<String> (rpMatrix, rpMatrix.getObjectSet(), rpMatrix.getRPClosure());
				String[] options = {"Apply closure","Done"};
				int selection = JOptionPane.showOptionDialog(ObjectRelationsPanel.this, closurePanel, 
						"Closure of object relations in aspect " + aspect, 
						JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, 
						options, options[1]);
				if (selection == 0) {
					// On apply, rpMatrix is first replaced by its closure and only then added to
					// udpMatrix as difference relations for the aspect; collisions are shown and
					// the table is rebuilt either way.
					rpMatrix.replaceWithRPClosure();
					Map<Diff<String, String>, Map<Diff<String, String>, RP>> collisions = udpMatrix.addDiffRelations(aspect, rpMatrix);
					if (!udpMatrix.isEmpty(collisions)) {
						RPMatrixPanel<Diff<String, String>> collisionsPanel = new RPMatrixPanel<Diff<String, String>>
								(udpMatrix, udpMatrix.getPosDiffs(), collisions); 
						JOptionPane.showMessageDialog(ObjectRelationsPanel.this, collisionsPanel, "Collision occured", JOptionPane.ERROR_MESSAGE);
					}
					updateRelationTable();
				}
			}
		});
		pnl_ShowClosure.add(btn_ShowClosure);
		
		btn_DiffClosure = new JButton("Diff closure");
		btn_DiffClosure.addActionListener(new ActionListener() { // show difference closure
			public void actionPerformed(ActionEvent ae) {
				// A separate difference matrix built from this aspect's relations; udpMatrix is
				// untouched unless the preview is applied.
				UtilityDifferenceRPMatrix<String, String> diffRPMatrix = new UtilityDifferenceRPMatrix<String, String>(aspect, rpMatrix);
				// Without positive differences there is nothing to close, so only an error is
				// shown.
				if (diffRPMatrix.getPosDiffs().isEmpty())
					JOptionPane.showMessageDialog(ObjectRelationsPanel.this, "No relations set in aspect " + aspect, 
												"Missing consequence relations", JOptionPane.ERROR_MESSAGE);
				else {
					RPMatrixPanel<Diff<String, String>> closurePanel = new RPMatrixPanel<Diff<String, String>>(diffRPMatrix, diffRPMatrix.getPosDiffs(), diffRPMatrix.getRPClosure() );
					String[] options = {"Apply diff closure","Done"};
					int selection = JOptionPane.showOptionDialog(ObjectRelationsPanel.this, closurePanel, 
							"Closure of difference relations", 
							 JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, 
							 options, options[1]);
					if (selection == 0) {
						// Applying adds the previewed closure over its object set into udpMatrix,
						// then shows collisions and rebuilds the table as the other closure button
						// does.
						Map<Diff<String, String>, Map<Diff<String, String>, RP>> collisions = udpMatrix.addDiffRelations(diffRPMatrix.getObjectSet(),diffRPMatrix.getRPClosure());
						if (!udpMatrix.isEmpty(collisions)) {
							RPMatrixPanel<Diff<String, String>> collisionsPanel = new RPMatrixPanel<Diff<String, String>>
									(udpMatrix , udpMatrix.getPosDiffs(), collisions); 
							JOptionPane.showMessageDialog(ObjectRelationsPanel.this, collisionsPanel, "Collision occured", JOptionPane.ERROR_MESSAGE);
						}
						updateRelationTable();
					}						 
				}
			}
		});
		pnl_ShowClosure.add(btn_DiffClosure);
		pnl_ObjectRelations.add(pnl_ShowClosure, BorderLayout.SOUTH);

		// The right side of the split is the ordering panel for the same aspect, built on the same
		// udpMatrix.
		pnl_RankObjects = new WeakObjectOrderingPanel<String, String> (aspect, udpMatrix);
		pnl_RankObjects.setMinimumSize(new Dimension(4*W, 8*H));
		pnl_RankObjects.setPreferredSize(new Dimension(6*W, 8*H));
		splitPane.add(pnl_RankObjects);
		
	}
			
	/**
	 * rpMatrix must be fetched before the model is built, because the model reads its object set
	 * to size the table and fill objectMap. getColumnClass answers String for every column, so
	 * this combo editor serves every editable cell.
	 */
	private void updateRelationTable() {
		rpMatrix = udpMatrix.getCR(aspect);
		tbl_RelationMatrix.setModel(new RelationMatrixModel ());	
		JComboBox<String> cbx_Editor = new JComboBox<String>();
		for (String item : alt) {
			cbx_Editor.addItem(item);
		}
		tbl_RelationMatrix.setDefaultEditor(String.class, new DefaultCellEditor(cbx_Editor));
	}
	
	/**
	 * A CA argument rebuilds the table only for this panel's aspect; a Map argument is taken as
	 * collisions and rebuilds and refreshes the table only when udpMatrix reports it empty; other
	 * arguments are ignored.
	 */
	public void update(Observable obs, Object obj) {
		if (obj instanceof CA) {
			CA<String, String> ca = (CA<String, String>) obj;
			if (ca.aspect.equals(aspect)) {		
				updateRelationTable(); 
			}
		} else if (obj instanceof Map) {
			Map<Diff<String, String>, Map<Diff<String, String>, RP>> collisions = (Map<Diff<String, String>, Map<Diff<String, String>, RP>>) obj;
			if (udpMatrix.isEmpty(collisions)) {
				updateRelationTable();
				AbstractTableModel model = (AbstractTableModel) tbl_RelationMatrix.getModel(); 
				model.fireTableDataChanged();
			}
		}
	}
	
	
	/**
	 * Every read asks udpMatrix and every edit goes straight to it, so a cell shows the matrix
	 * state after each edit.
	 */
	public class RelationMatrixModel extends AbstractTableModel {

		/**
		 * Objects are numbered from 1 in the iteration order of rpMatrix's object set, and the
		 * same number serves as both row and column index.
		 */
		public RelationMatrixModel () { // cannot be static because of aspect
			objectMap = new HashMap<Integer, CA<String,String>> ();
			nCols = rpMatrix.getObjectSet().size() + 1; // including the header column
			nRows = nCols + 1; // including the row for utilities
			Iterator<String> iter = rpMatrix.getObjectSet().iterator();
			for (int i = 1; i <= rpMatrix.getObjectSet().size(); i++) {
				objectMap.put(i, new CA<String,String>(iter.next(), aspect));
			}
		}

		@Override
		public int getColumnCount() {
			return nCols;
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return String.class;
		}
		
		@Override 
		public int getRowCount() {
			return nRows;
		}

		@Override
		public boolean isCellEditable(int r, int c) {
			// Only off-diagonal body cells are editable: for example (2,3) is editable but (2,2)
			// is not, and neither are the header cells or the utility row.
			if (!(r == 0 || r == nRows-1 || c == 0) && !(r == c))
				return true;
			else
				return false;
		}

		@Override
		public void setValueAt(Object value, int r, int c) {
			if (r<nRows) {
				CA<String,String> ca1 = objectMap.get(r);
				CA<String,String> ca2 = objectMap.get(c);
				Map<Diff<String, String>, Map<Diff<String, String>, RP>> collisions = null;
				// The empty choice clears the relation and shows failures as a dialog, leaving
				// collisions null; ">" calls setCS(row object, column object) and "<" swaps the
				// arguments.
				if (alt[0].equals(value)) {
					try {
						udpMatrix.clearCR(ca1, ca2);
					} catch (RuntimeException x) {
						JOptionPane.showMessageDialog(ObjectRelationsPanel.this, x.getMessage(), "Cannot remove object relation", JOptionPane.ERROR_MESSAGE);
					}
				}					
				else if (alt[1].equals(value))
					collisions = udpMatrix.setCS(ca1, ca2);
				else if (alt[2].equals(value))
					collisions = udpMatrix.setCS(ca2, ca1);
				// This check also runs after a clear, where collisions is still null.
				if (!udpMatrix.isEmpty(collisions))  { //a collision occurred
					RPMatrixPanel<Diff<String, String>> collisionsPanel = new RPMatrixPanel<Diff<String, String>>
							(udpMatrix , udpMatrix.getPosDiffs(), collisions); 
					JOptionPane.showMessageDialog(ObjectRelationsPanel.this, collisionsPanel, "Collision occured", JOptionPane.ERROR_MESSAGE);
				} 
			}
		}

		@Override
		public Object getValueAt(int r, int c) {
			// The corner is blank, headers return the CA objects themselves, and body cells give
			// ">" when udpMatrix.CS(row, column) holds, "<" when it holds reversed, else empty,
			// which are the editor's own choices.
			if (r == 0 && c == 0)
				return null;
			else if (r == nRows-1) {
				if (c == 0)
					return "Utility:";
				else
					return getUtility(objectMap.get(c));
			} else if (r == 0)
					return objectMap.get(c);
			else if (c == 0)
					return objectMap.get(r);
			else 
				if (udpMatrix.CS(objectMap.get(r), objectMap.get(c)))
					return alt[1];
				else if (udpMatrix.CS(objectMap.get(c), objectMap.get(r)))
					return alt[2];
				else 
					return alt[0];
		}
		
		/**
		 * @param ca a consequence
		 * @return utility from the utility measures if every aspect has at least
		 * two objects with a complete relation, otherwise null
		 */
		private Double getUtility(CA<String, String> ca) {
			Double utility = null;
			// every aspect needs at least two objects and a complete relation
			for (String aspect : udpMatrix.getAspects()) {
				RPMatrix<String> rpm = udpMatrix.getCR(aspect);
				if (rpm.getObjectSet().size() < 2)
					return null;
				if (rpm.isRTotal())
					continue;
				return null; 
			}
			// After the loop aspect is the panel's field again, so the value comes from measures
			// built on a clone of the matrix, looked up by this aspect and the consequence; if
			// isPositivePTotal fails, null is returned.
			if (udpMatrix.isPositivePTotal()) {
				Map<String, Map<String, Double>> utilityMeasures = udpMatrix.constructUtilityMeasures(udpMatrix.cloneRPMatrix());
				utility = utilityMeasures.get(aspect).get(ca.consequence);
			}
			return utility;
		}
	}
	
}
