/*
 * Shows a square table of the matrix's non-zero differences, where each off-diagonal cell holds
 * the relation of the row difference to the column difference, beside a DiffQuasiorderingPanel in
 * a split pane. Cells are edited through a combo box of the symbols in alt, and
 * DiffRelationMatrixModel.setValueAt turns each symbol into a setS, setQ, setR or clearR call on
 * the matrix. The panel observes the matrix and rebuilds the model when it is notified with an
 * empty collision map. Row and column 0 are headers; indices 1..n reach their differences through
 * diffMap, which the model constructor refills and the cell renderer reads. The "Show closure"
 * button displays the matrix's RP closure and can apply it.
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
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import se.ralvibex.drp.eudoxos2.Diff;
import se.ralvibex.drp.eudoxos2.RP;
import se.ralvibex.drp.eudoxos2.UtilityDifferenceRPMatrix;

public class DiffRelationsPanel extends JPanel implements Observer{
	private String aspect;
	private UtilityDifferenceRPMatrix<String,String> udpMatrix;
	/**
	 * Maps a table index (1..n) to a difference, following the set's iteration order; key 0 is
	 * never filled because row and column 0 are headers.
	 */
	private Map<Integer,Diff<String,String>> diffMap;
	/**
	 * Editor choices and the values getValueAt returns: index 0 clears the relation, 1 means row S
	 * column, 2 column S row, 3 Q and 4 R; setValueAt and getValueAt select by index, so the order
	 * must stay.
	 */
	private String [] alt={"",">","<","=",">="};
	private JPanel pnl_DiffRelations;
	private JTable tbl_RelationMatrix;
	private int W=EudoxosMainPanel.W;
	private int H=EudoxosMainPanel.H;
	private JScrollPane scr_RelationMatrix;
	private JButton btn_ShowClosure;
	private DiffQuasiorderingPanel<String,String> pnl_RankDiffs;
	private JSplitPane splitPane;
	private JPanel pnl_ShowClosure;

	public DiffRelationsPanel( UtilityDifferenceRPMatrix<String, String> udpMatrix)
	{
		this.udpMatrix=udpMatrix;
		// Registering is what lets update rebuild the table after the matrix changes.
		udpMatrix.addObserver(this);
		this.setLayout(new BorderLayout(W/4,H/4));
		
		this.splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		this.splitPane.setOneTouchExpandable(true);
		// With W at 20 the divider starts 400 pixels from the left.
		this.splitPane.setDividerLocation(20*this.W);
		// The left table receives 90% of any extra width when the window grows.
		this.splitPane.setResizeWeight(0.9);
		this.add(splitPane, BorderLayout.CENTER);

		// pnl_DiffRelations:
		pnl_DiffRelations = new JPanel();
		this.splitPane.add(pnl_DiffRelations);
		pnl_DiffRelations.setMinimumSize(new Dimension(12*W, 12*H));
		pnl_DiffRelations.setPreferredSize(new Dimension(20*W, 12*H));
		pnl_DiffRelations.setLayout(new BorderLayout(W/4, H/4));
		// pnl_DiffRelations.scr_RelationMatrix:
		scr_RelationMatrix = new JScrollPane();
		pnl_DiffRelations.add(scr_RelationMatrix, BorderLayout.CENTER);
		// pnl_DiffRelations.tbl_RelationMatrix:
		tbl_RelationMatrix = new JTable(){
			// Builds a new renderer on each call, testing in priority order: corner dark gray,
			// headers light gray and bold, diagonal light gray, then green when row S column, pink
			// when column S row, yellow when R holds, cyan when R holds only in the closure,
			// otherwise plain.
			public TableCellRenderer getCellRenderer(int r,int c){
				if(r==0 && c==0)
					return new EudoxosTableCellRenderer<Diff<String,String>>(){
						public Color getBackground(){
							return Color.darkGray;
						}
					};
				else{
					if(r==0 || c==0){
						// For a header cell one index is 0, which has no diffMap entry, so one of
						// the two arguments is null.
						return new EudoxosTableCellRenderer<Diff<String,String>>(diffMap.get(r),diffMap.get(c)){
							public Color getBackground(){
								return Color.lightGray;
							}
							public Font getFont(){
								return new Font(TYPEFACE, Font.BOLD, FONT_SIZE);
							}
						};
					}else if(r==c){
						return new EudoxosTableCellRenderer() {
							public Color getBackground(){
								return Color.lightGray;
							}
						};
						
					}else if(udpMatrix.S(diffMap.get(r),diffMap.get(c))){
						return new EudoxosTableCellRenderer<Diff<String,String>>(diffMap.get(r),diffMap.get(c)){
							public Color getBackground(){
								return Color.green;
							}
						};
						
					}else if(udpMatrix.S(diffMap.get(c),diffMap.get(r))){
						return new EudoxosTableCellRenderer<Diff<String,String>>(diffMap.get(r),diffMap.get(c)){
							public Color getBackground(){
								return Color.pink;
							}
						};
						
					}else if(udpMatrix.R(diffMap.get(r),diffMap.get(c))){
						return new EudoxosTableCellRenderer<Diff<String,String>>(diffMap.get(r),diffMap.get(c)){
							public Color getBackground(){
								return Color.yellow;
							}
						};
						
					}else if(udpMatrix.hasR(udpMatrix.getRPClosure(),diffMap.get(r),diffMap.get(c))){
						return new EudoxosTableCellRenderer<Diff<String,String>>(diffMap.get(r),diffMap.get(c)){
							public Color getBackground(){
								return Color.cyan;
							}
						};
						
					}else
						return new EudoxosTableCellRenderer<Diff<String,String>>(diffMap.get(r),diffMap.get(c));
					
				}
			}
		};
		// Row 0 serves as the header, so the table's own header is removed.
		tbl_RelationMatrix.setTableHeader(null);
		scr_RelationMatrix.setViewportView(tbl_RelationMatrix);
		pnl_ShowClosure = new JPanel();
		pnl_DiffRelations.add(pnl_ShowClosure, BorderLayout.SOUTH);
		// pnl_DiffRelations.btn_ShowClosure:
		btn_ShowClosure = new JButton("Show closure");
		pnl_ShowClosure.add(btn_ShowClosure);
		btn_ShowClosure.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				RPMatrixPanel<Diff<String,String>> closurePanel=new RPMatrixPanel<Diff<String,String>>(udpMatrix,
						udpMatrix.getNonZeroDiffs(),udpMatrix.getRPClosure());
				String [] options = { "Apply closure", "Done" };
				int selection=JOptionPane.showOptionDialog(DiffRelationsPanel.this, closurePanel,
					"Closure of diff relations",
                    JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[1]);
				// Index 0 is "Apply closure"; "Done" or closing the dialog (which returns -1)
				// leaves the matrix unchanged.
				if(selection==0){
					// Adds the closure's relations across the object set; any pairs that conflict
					// come back as collisions and are shown in a second dialog.
					Map<Diff<String,String>,Map<Diff<String,String>,RP>> collisions=udpMatrix.addDiffRelations(
							udpMatrix.getObjectSet(),udpMatrix.getRPClosure());
					if(!udpMatrix.isEmpty(collisions)){
						RPMatrixPanel<Diff<String,String>> collisionsPanel=new RPMatrixPanel<Diff<String,String>>(udpMatrix,
								udpMatrix.getObjectSet(),collisions);
						JOptionPane.showMessageDialog(DiffRelationsPanel.this, collisionsPanel,
							"Collision occured", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		// pnl_DiffRelations.cbx_Editor
		updateRelationTable();
		
		this.pnl_RankDiffs = new DiffQuasiorderingPanel<String,String>(udpMatrix);
		this.pnl_RankDiffs.setMinimumSize(new Dimension(6*W, 12*H));
		this.pnl_RankDiffs.setPreferredSize(new Dimension(8*W, 12*H));
		this.splitPane.add(this.pnl_RankDiffs);
	}
	
	/**
	 * A new model also refills diffMap, so the indices match the current set of non-zero
	 * differences; since getColumnClass returns String for every column, the combo editor covers
	 * every editable cell.
	 */
	private void updateRelationTable() {
		this.tbl_RelationMatrix.setModel(new DiffRelationMatrixModel());
		JComboBox<String> cbx_Editor=new JComboBox<String>();
		for(String alternative : alt)
			cbx_Editor.addItem(alternative);
		this.tbl_RelationMatrix.setDefaultEditor(String.class, new DefaultCellEditor(cbx_Editor));
	}

	/**
	 * Only Map arguments are handled; a non-empty collision map leaves the table as it was, since
	 * the failed change is reported elsewhere.
	 */
	public void update(Observable obs, Object obj) {
		if(obj instanceof Map<?,?>){
			Map<Diff<String,String>,Map<Diff<String,String>,RP>> collisions=(Map<Diff<String,String>,Map<Diff<String,String>,RP>>)obj;
			if(collisions.isEmpty()){
				updateRelationTable();
				AbstractTableModel model = (AbstractTableModel) this.tbl_RelationMatrix.getModel();
				model.fireTableDataChanged();
			}
		}
	}
	
	/**
	 * An (n+1)×(n+1) model for n non-zero differences, its first row and column holding the
	 * differences themselves.
	 */
	public class DiffRelationMatrixModel extends AbstractTableModel {
		private Set<Diff<String,String>> nonZeroDiffs;

		public DiffRelationMatrixModel() {
			// The set is read once, so the table size stays fixed until the next model is built.
			this.nonZeroDiffs=DiffRelationsPanel.this.udpMatrix.getNonZeroDiffs();
			diffMap= new HashMap<Integer,Diff<String,String>>();
			Iterator<Diff<String,String>> iter=nonZeroDiffs.iterator();
			// For example, three differences fill keys 1, 2 and 3, and the table becomes 4×4.
			for(int i=1;i<=nonZeroDiffs.size();i++)
				DiffRelationsPanel.this.diffMap.put(i, iter.next());
		}
		
		@Override
		public int getColumnCount() {
			return this.nonZeroDiffs.size()+1;
		}
		public Class<?> getColumnClass(int c){
			return String.class;
		}

		@Override
		public int getRowCount() {
			return this.nonZeroDiffs.size()+1;
		}
		/**
		 * Headers and the diagonal comparing a difference with itself are read-only.
		 */
		public boolean isCellEditable(int r, int c){
			if(r==0 || c==0 || r==c)
				return false;
			else
				return true;
		}
		/**
		 * Stores nothing locally: the chosen symbol is sent to the matrix and the displayed value
		 * is read back from it through getValueAt.
		 */
		public void setValueAt(Object value, int r, int c){
			Diff<String,String> d1=DiffRelationsPanel.this.diffMap.get(r);
			Diff<String,String> d2=DiffRelationsPanel.this.diffMap.get(c);
			Map<Diff<String,String>,Map<Diff<String,String>,RP>> collisions=null;
			try{
				if(DiffRelationsPanel.this.alt[0].equals(value)){
					// Clearing cannot collide, so an empty map is used and no dialog appears.
					DiffRelationsPanel.this.udpMatrix.clearR(d1, d2);
					collisions=new HashMap<Diff<String,String>,Map<Diff<String,String>,RP>>();
				}else if(DiffRelationsPanel.this.alt[1].equals(value)){
					collisions=DiffRelationsPanel.this.udpMatrix.setS(d1, d2);
				}else if(DiffRelationsPanel.this.alt[2].equals(value)){
					// "<" swaps the arguments, so column S row is what gets set.
					collisions=DiffRelationsPanel.this.udpMatrix.setS(d2, d1);
				}else if(DiffRelationsPanel.this.alt[3].equals(value)){
					collisions=DiffRelationsPanel.this.udpMatrix.setQ(d1,d2);
				}else if(DiffRelationsPanel.this.alt[4].equals(value)){
					collisions=DiffRelationsPanel.this.udpMatrix.setR(d1,d2);
				}
				// Collisions are displayed over the positive differences.
				if(!DiffRelationsPanel.this.udpMatrix.isEmpty(collisions)){
					RPMatrixPanel<Diff<String,String>> collisionsPanel=new RPMatrixPanel<Diff<String,String>>(
						DiffRelationsPanel.this.udpMatrix, DiffRelationsPanel.this.udpMatrix.getPosDiffs(),collisions);
					JOptionPane.showMessageDialog(DiffRelationsPanel.this, collisionsPanel,
						"Collision occured", JOptionPane.ERROR_MESSAGE);
				}
			}catch(RuntimeException x){
				JOptionPane.showMessageDialog(DiffRelationsPanel.this, x.getMessage(),
						"Missing consequence relation", JOptionPane.ERROR_MESSAGE);
			}
		}
		@Override
		public Object getValueAt(int r, int c) {
			if(r==0 && c==0)
				return null;
			if(r==0)
				return DiffRelationsPanel.this.diffMap.get(c);
			if(c==0)
				return DiffRelationsPanel.this.diffMap.get(r);
			if(DiffRelationsPanel.this.udpMatrix.S(DiffRelationsPanel.this.diffMap.get(r), DiffRelationsPanel.this.diffMap.get(c)))
				return DiffRelationsPanel.this.alt[1];
			else if(DiffRelationsPanel.this.udpMatrix.S(DiffRelationsPanel.this.diffMap.get(c), DiffRelationsPanel.this.diffMap.get(r)))
				return DiffRelationsPanel.this.alt[2];
			else if(DiffRelationsPanel.this.udpMatrix.Q(DiffRelationsPanel.this.diffMap.get(r), DiffRelationsPanel.this.diffMap.get(c)))
				return DiffRelationsPanel.this.alt[3];
			else if(DiffRelationsPanel.this.udpMatrix.R(DiffRelationsPanel.this.diffMap.get(r), DiffRelationsPanel.this.diffMap.get(c)))
				return DiffRelationsPanel.this.alt[4];
			else
				return DiffRelationsPanel.this.alt[0];
		}
	}
}
