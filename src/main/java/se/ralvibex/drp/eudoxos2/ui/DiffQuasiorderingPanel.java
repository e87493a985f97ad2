/*
 * Lists the equivalence classes of the matrix closure as an ordering candidate, one class per list
 * row, and on Apply turns that ranking into relations. Apply first builds the relations in a fresh
 * UtilityDifferenceRPMatrix that has the same consequences per aspect, so a ranking that collides
 * with itself is reported without touching udpMatrix. Only a result without collisions is merged
 * into udpMatrix through addDiffRelations. The panel observes udpMatrix and rebuilds the list
 * after Diff notifications and after empty collision maps.
 */
package se.ralvibex.drp.eudoxos2.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

import se.ralvibex.drp.eudoxos2.Diff;
import se.ralvibex.drp.eudoxos2.RP;
import se.ralvibex.drp.eudoxos2.UtilityDifferenceRPMatrix;

public class DiffQuasiorderingPanel<C extends Comparable<C>, A extends Comparable<A>> extends JPanel implements Observer {

	private UtilityDifferenceRPMatrix<C, A> udpMatrix;
	
	private int W = EudoxosMainPanel.W;
	private int H = EudoxosMainPanel.H; 
	private JList<TreeSet<Diff<C, A>>> lst_Ranking;
	private JScrollPane scr_Ranking;
	private JButton btn_Apply;
	private JLabel lbl_Ranking;
	private JPanel pnl_Apply;
	
	public DiffQuasiorderingPanel(UtilityDifferenceRPMatrix<C, A> udpMatrix) {
		this.udpMatrix = udpMatrix;
		udpMatrix.addObserver(this);
			
		setLayout(new BorderLayout(W / 8, H / 8));
		
		lbl_Ranking = new JLabel("Ordering candidate:");
		add(lbl_Ranking, BorderLayout.NORTH);
		
		scr_Ranking = new JScrollPane();
		add(scr_Ranking, BorderLayout.CENTER);
		
		lst_Ranking = new JList<TreeSet<Diff<C, A>>>();
		scr_Ranking.setViewportView(lst_Ranking);
	
		pnl_Apply = new JPanel();
		add(pnl_Apply, BorderLayout.SOUTH);
		
		btn_Apply = new JButton("Apply");
		pnl_Apply.add(btn_Apply);
		
		btn_Apply.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				UtilityDifferenceRPMatrix<C, A> diffRPMatrix = new UtilityDifferenceRPMatrix<C, A>();
				for (A aspect : udpMatrix.getAspects()) {
					for (C c : udpMatrix.getConsequences(aspect)) {
						diffRPMatrix.addConsequence(c, aspect);
					}
				}
				ListModel<TreeSet<Diff<C, A>>> listModel = lst_Ranking.getModel();
				Map<Diff<C,A>, Map<Diff<C,A>, RP> > collisions = null;
				
				// Rows are read from top to bottom. Every pair within one class, including a diff
				// with itself, gets setR, and each diff gets setS toward every diff in each later
				// row. The labelled break stops at the first collision and keeps it in collisions
				// for the dialog. For rows [X] then [Y, Z], this sets R(X, X), S(X, Y), S(X, Z),
				// then R among Y and Z.
				ordering:
				for (int i = 0; i < listModel.getSize(); i++) {
					TreeSet<Diff<C, A>> seti = listModel.getElementAt(i);
					for (Diff<C, A> di1 : seti) {
						for (Diff<C, A> di2 : seti) {
							collisions = diffRPMatrix.setR(di1, di2);
							if (!diffRPMatrix.isEmpty(collisions))
								break ordering;
						}
						
						for (int j = i+1; j < listModel.getSize(); j++) {
							Set<Diff<C, A>> setj = listModel.getElementAt(j);
							for (Diff<C, A> dj : setj) { 
								collisions = diffRPMatrix.setS(di1, dj);
								if (!diffRPMatrix.isEmpty(collisions))
									break ordering;
							}
						}
					}
				}
				if (!diffRPMatrix.isEmpty(collisions)) {
					RPMatrixPanel<Diff<C, A>> collisionsPanel = new RPMatrixPanel<Diff<C, A>>(diffRPMatrix, diffRPMatrix.getPosDiffs(), collisions);
					JOptionPane.showMessageDialog(DiffQuasiorderingPanel.this, collisionsPanel, "Collision occured", JOptionPane.ERROR_MESSAGE);
				} else {
					// The merge takes the scratch matrix's object set and relation matrix. Any
					// collisions here come from relations already in udpMatrix, so they are drawn
					// with udpMatrix's diffs.
					Map<Diff<C,A>, Map<Diff<C,A>, RP> > udpCollisions = udpMatrix.addDiffRelations(diffRPMatrix.getObjectSet(), diffRPMatrix.getRPMatrix());
					if (!udpMatrix.isEmpty(udpCollisions)) {
						RPMatrixPanel<Diff<C, A>> collisionsPanel = new RPMatrixPanel<Diff<C, A>>(udpMatrix, udpMatrix.getPosDiffs(), udpCollisions);
						JOptionPane.showMessageDialog(DiffQuasiorderingPanel.this, collisionsPanel, "Collision occured", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		
		setupRankingListData();
	}

	@SuppressWarnings("unchecked")
	private void setupRankingListData() {
		List<TreeSet<Diff<C, A>>> eqClasses = udpMatrix.equivalenceClasses(udpMatrix.getRPClosure());
		
		DefaultListModel<TreeSet<Diff<C, A>>> listModel = new DefaultListModel<TreeSet<Diff<C, A>>>();
		
		// Insert at the front, so the list shows the classes in reverse order
		for (TreeSet<Diff<C, A>> eqClass : eqClasses) {
			listModel.add(0, eqClass);
		}
		
		lst_Ranking.setModel(listModel);
	}

	@Override
	public void update(Observable obs, Object obj) {
		// The class must equal UtilityDifferenceRPMatrix exactly, so notifications from a subclass
		// instance are ignored.
		if (UtilityDifferenceRPMatrix.class.equals(obs.getClass())) {
			if (obj instanceof Diff) {
				setupRankingListData();
			} else if (obj instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<Diff<String,String>, Map<Diff<String,String>, RP> > collisions = (Map<Diff<String,String>, Map<Diff<String,String>, RP>>)obj;
				if (collisions.isEmpty()) {
					setupRankingListData();
				}
			}
		}
		
	}

}
