/*
 * Edits the proportions between the positive diffs of a utility-difference matrix in a square
 * table. Row 0 and column 0 label the diffs, and each inner cell holds the proportion of its row
 * diff to its column diff. DiffProportionMatrixModel numbers the diffs from 1 in diffMap. The
 * renderer, getValueAt and setValueAt all use that numbering to turn a cell position into a diff
 * pair. Edits go straight to the matrix, and the panel observes it and rebuilds the model when it
 * announces an empty collision map. Two buttons show and apply the closure, and open the utility
 * window once all comparisons are complete.
 */
package se.ralvibex.drp.eudoxos2.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import se.ralvibex.drp.eudoxos2.Diff;
import se.ralvibex.drp.eudoxos2.RP;
import se.ralvibex.drp.eudoxos2.RPMatrix;
import se.ralvibex.drp.eudoxos2.UtilityDifferenceRPMatrix;

public class DiffProportionsPanel extends JPanel implements Observer {

	private String aspect;
	private UtilityDifferenceRPMatrix<String, String> udpMatrix;
	private Map<Integer, Diff<String, String>> diffMap;
	private JPanel pnl_Buttons;
	private JTable tbl_ProportionMatrix;
	
	private int W = EudoxosMainPanel.W;
	private int H = EudoxosMainPanel.H; 
	private JScrollPane scr_ProportionMatrix;
	private JButton btn_ShowClosure;
	private final JButton btn_CalcUtility;

	/**
	 * Create the panel.
	 */
	public DiffProportionsPanel(UtilityDifferenceRPMatrix<String, String> udpMatrix) {
		this.udpMatrix = udpMatrix;
		udpMatrix.addObserver(this);

		setLayout(new BorderLayout(0, 0));
		
		scr_ProportionMatrix = new JScrollPane();
		add(scr_ProportionMatrix, BorderLayout.CENTER);
		
		// The renderer is chosen per cell and the first match wins. The corner is dark gray, the
		// header row and column are bold on light gray, and the diagonal is light gray. Other
		// cells are green when S holds for (row, column), pink when it holds for (column, row),
		// yellow when R holds, cyan when hasR finds the pair in getRPClosure, and plain otherwise.
		// Because green is tested before pink, a pair for which S holds both ways shows green.
		tbl_ProportionMatrix = new JTable() {
			public TableCellRenderer getCellRenderer(int r, int c) {
				if (r == 0 && c == 0)
					return new EudoxosTableCellRenderer() {
				
					public Color getBackground() {
							return Color.darkGray;
							
					}
				};
				if (r != 0 && c != 0) {
					if (r == c)
						return new EudoxosTableCellRenderer() {
							public Color getBackground() {
								return Color.lightGray;
							}
						};
					
					if (udpMatrix.S(diffMap.get(r), diffMap.get(c)))
						return new EudoxosTableCellRenderer<Diff<String, String>>(diffMap.get(r), diffMap.get(c)) {
							public Color getBackground() {
								return Color.green;
							}
							
						};
					
					if (udpMatrix.S(diffMap.get(c),diffMap.get(r)))
						return new EudoxosTableCellRenderer<Diff<String, String>>(diffMap.get(r), diffMap.get(c)) {
							public Color getBackground() {
								return Color.pink;
							}
							
						};
					
					if (udpMatrix.R(diffMap.get(r), diffMap.get(c)))
						return new EudoxosTableCellRenderer<Diff<String, String>>(diffMap.get(r), diffMap.get(c)) {
							public Color getBackground() {
								return Color.yellow;
							}
							
						};
					
					if (udpMatrix.hasR(udpMatrix.getRPClosure(),diffMap.get(r), diffMap.get(c))) 
						return new EudoxosTableCellRenderer<Diff<String, String>>(diffMap.get(r), diffMap.get(c)) {
							public Color getBackground() {
								return Color.cyan;
								
							}
						};
					return new EudoxosTableCellRenderer<Diff<String, String>>(diffMap.get(r), diffMap.get(c));
					
				} else {
				return new EudoxosTableCellRenderer<Diff<String, String>>(diffMap.get(r), diffMap.get(c)) {
					
					public Color getBackground() {
						return Color.lightGray;
					}
				
					public Font getFont() {
						return new Font(TYPEFACE, Font.BOLD, FONT_SIZE);
					}	
					
				};
				}
			}
		
		};
		tbl_ProportionMatrix.setTableHeader(null);
		scr_ProportionMatrix.setViewportView(tbl_ProportionMatrix);
		
		btn_ShowClosure = new JButton("Show closure");
		
		pnl_Buttons = new JPanel();
		add(pnl_Buttons, BorderLayout.SOUTH);
		
		pnl_Buttons.add(btn_ShowClosure);
		
		// Shows the closure in a dialog whose default option is "Done". Choosing "Apply closure",
		// at index 0, writes the closure's proportions over the object set into the matrix. If
		// that produces collisions, they appear in a second matrix panel.
		btn_ShowClosure.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				RPMatrixPanel<Diff<String, String>> closurePanel = new RPMatrixPanel<Diff<String, String>> (udpMatrix, udpMatrix.getPosDiffs(), udpMatrix.getRPClosure(), true);
				String[] options = new String[]{"Apply closure", "Done"};
				int selection = JOptionPane.showOptionDialog(DiffProportionsPanel.this, closurePanel, "Closure of diff proportions", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[1]);
				if (selection == 0 ) {
					Map<Diff<String,String>, Map<Diff<String,String>, RP> > collisions = udpMatrix.addDiffProportions(udpMatrix.getObjectSet(), udpMatrix.getRPClosure());
					if (!udpMatrix.isEmpty(collisions)) {
						RPMatrixPanel<Diff<String,String>> collisionsPanel = new RPMatrixPanel<Diff<String,String>>(udpMatrix, udpMatrix.getPosDiffs(), collisions, true);
						JOptionPane.showMessageDialog(DiffProportionsPanel.this, collisionsPanel, "Collision occured", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		
		btn_CalcUtility = new JButton("Calculate object utility");
		btn_CalcUtility.addActionListener(new ActionListener() {



			@Override
			public void actionPerformed(ActionEvent ae) {
				// Every aspect's matrix from getCR must pass isRTotal first, and the loop stops at
				// the first aspect that fails and names it. Only then is isPositivePTotal checked,
				// so the utility window opens only when both checks pass.
				for (String aspect : udpMatrix.getAspects()) {
					RPMatrix<String> rpm = udpMatrix.getCR(aspect);
					if (!rpm.isRTotal()) {
						JOptionPane.showMessageDialog(DiffProportionsPanel.this, "Missing object comparisons in aspect " + aspect , "Incomplete matrix", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				if (udpMatrix.isPositivePTotal()) {
					JFrame frm_CalcUtility = new JFrame("EUDOXOS - Object utility measure");
					frm_CalcUtility.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
					frm_CalcUtility.setLocationRelativeTo(null);
					frm_CalcUtility.getContentPane().add(new AggregatedUtilityMeasurePanel<String, String>(udpMatrix));
					frm_CalcUtility.pack();
					frm_CalcUtility.setVisible(true);
				} else 
					JOptionPane.showMessageDialog(DiffProportionsPanel.this, "Missing difference proportions" , "Incomplete matrix", JOptionPane.ERROR_MESSAGE);
			}
		});
		pnl_Buttons.add(btn_CalcUtility);
		
		
		updateProportionTable();
	}

	private void updateProportionTable() {
		tbl_ProportionMatrix.setModel(new DiffProportionMatrixModel());
	}

	public class DiffProportionMatrixModel extends AbstractTableModel {

		private Set<Diff<String, String>> posDiffs;

		/**
		 * Diffs are numbered 1..n in the set's iteration order, which leaves index 0 for the
		 * header row and column. diffMap belongs to the outer panel, so each new model replaces
		 * the numbering that the renderers read.
		 */
		public DiffProportionMatrixModel() {
			diffMap = new HashMap<Integer, Diff<String,String>>();
			posDiffs = udpMatrix.getPosDiffs();
			Iterator<Diff<String, String>> iter = posDiffs.iterator();
			for(int i = 1; i <= posDiffs.size(); i++) {
				diffMap.put(i, iter.next());
			}
		}

		/**
		 * One extra row and one extra column hold the labels, so n positive diffs give an
		 * (n+1)×(n+1) table. With no diffs, only the empty corner cell remains.
		 */
		public int getColumnCount() {
			return posDiffs.size() + 1;
		}

		public Class<?> getColumnClass(int c) {
			return String.class;
		}

		public int getRowCount() {
			return posDiffs.size() + 1;
		}

		/**
		 * Header cells cannot be edited, and neither can the diagonal, which would pair a diff
		 * with itself.
		 */
		public boolean isCellEditable(int r, int c) {
			if (r == 0 || c == 0 || r == c)
				return false;
			else
				return true;
		}

		/**
		 * An empty string removes the proportion. Otherwise, when R does not yet hold for the
		 * pair, the parsed value first picks a relation: lt(p, 1.0) calls setS(d2, d1), gt(p, 1.0)
		 * calls setS(d1, d2), and neither case calls setQ(d1, d2). The proportion itself is stored
		 * only if that step gave no collisions. For "3/4", p is 0.75, so setS(d2, d1) runs before
		 * setProportion(d1, d2, 0.75). Any collisions are shown in a matrix panel.
		 */
		public void setValueAt(Object value, int r, int c) {
			String pStr = value.toString();
			try {
				Diff<String, String> d1 = diffMap.get(r);
				Diff<String, String> d2 = diffMap.get(c);
				if (value.toString().isEmpty()) {
					udpMatrix.removeProportion(d1, d2);
				} else {
					Double p = parseProportion(pStr);
					Map<Diff<String,String>, Map<Diff<String,String>, RP> > collisions = null;
					
					if (!udpMatrix.hasR(d1, d2)) {
						if (udpMatrix.lt(p, 1.0)) {
							collisions = udpMatrix.setS(d2, d1);
						} else if (udpMatrix.gt(p, 1.0)) {
							collisions = udpMatrix.setS(d1, d2);
						} else {
							collisions = udpMatrix.setQ(d1, d2);
						}
						if (collisions == null || collisions.isEmpty()) collisions = udpMatrix.setProportion(d1, d2, p);
					} else {
						collisions = udpMatrix.setProportion(d1, d2, p);
					}
					if (collisions != null && !collisions.isEmpty()) {
						RPMatrixPanel<Diff<String,String>> collisionsPanel = new RPMatrixPanel<Diff<String,String>>(udpMatrix, udpMatrix.getPosDiffs(), collisions, true);
						JOptionPane.showMessageDialog(DiffProportionsPanel.this, collisionsPanel, "Collision occured", JOptionPane.ERROR_MESSAGE);
					}
				}
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(DiffProportionsPanel.this, nfe.getMessage(), "Invalid proportion", JOptionPane.ERROR_MESSAGE);
				return;
			} catch (RuntimeException x) {
				JOptionPane.showMessageDialog(DiffProportionsPanel.this, x.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		/**
		 * "3" gives 3.0 and "3/4" gives 0.75. More than one slash throws NumberFormatException,
		 * and "/4" throws on the empty numerator. "3/" splits to one part and gives 3.0, and a zero
		 * denominator such as "1/0" throws too.
		 */
		private Double parseProportion(String pStr) {
			Double proportion;
			String[] splitStr = pStr.split("/");
			if (splitStr.length == 1) {
				proportion = Double.parseDouble(splitStr[0]);
			} else if (splitStr.length == 2) {
				double div = Double.parseDouble(splitStr[0]);
				double den = Double.parseDouble(splitStr[1]);
				if (den == 0)
					throw new NumberFormatException(pStr +  ": Invalid proportion");
				proportion = div / den;
			} else {
				throw new NumberFormatException(pStr +  ": Invalid proportion");
			}
			
			return proportion;
		}

		/**
		 * A stored proportion is shown as its value. A pair that has a proportion only in the
		 * closure shows "*", and any other pair shows an empty string.
		 */
		public Object getValueAt(int r, int c) {
			if (r == 0 && c == 0)
				return null;
			else if (r == 0)
				return diffMap.get(c);
			else if (c == 0)
				return diffMap.get(r);
			else 
				if (udpMatrix.hasProportion(diffMap.get(r), diffMap.get(c))) {
					return udpMatrix.getProportion(diffMap.get(r), diffMap.get(c));
				} else if (udpMatrix.hasProportion(udpMatrix.getRPClosure(), diffMap.get(r), diffMap.get(c))) 
					return "*";
				else
					return "";
		}

	}

	/**
	 * The panel reacts only to Map notifications, and only to an empty map. It then builds a fresh
	 * model, which renumbers the diffs the matrix now reports, and tells the table its data
	 * changed.
	 */
	@Override
	public void update(Observable obs, Object obj) {
		if (obj instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<Diff<String,String>, Map<Diff<String,String>, RP> > collisions = (Map<Diff<String,String>, Map<Diff<String,String>, RP>>)obj;
			if (collisions.isEmpty()) {
				updateProportionTable();
				AbstractTableModel model = (AbstractTableModel)tbl_ProportionMatrix.getModel();
				model.fireTableDataChanged();
			}
		}
		
	}
	
	
}
