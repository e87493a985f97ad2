/*
 * Lets the user drag the objects of one aspect into a ranking. Apply then sets S in crMatrix from
 * each earlier entry to each later one. If no pair collides, it passes crMatrix to
 * udpMatrix.addDiffRelations. Collisions from either step are shown in an error dialog as an
 * RPMatrixPanel. crMatrix is replaced whenever setupRankingListData runs: at construction, on
 * observer updates, and after a crMatrix collision.
 */
package se.ralvibex.drp.eudoxos2.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

import se.ralvibex.drp.eudoxos2.CA;
import se.ralvibex.drp.eudoxos2.Diff;
import se.ralvibex.drp.eudoxos2.RP;
import se.ralvibex.drp.eudoxos2.RPMatrix;
import se.ralvibex.drp.eudoxos2.UtilityDifferenceRPMatrix;

public class WeakObjectOrderingPanel <C extends Comparable<C>,
A extends Comparable<A>> extends JPanel implements Observer {

	private A aspect;
	private UtilityDifferenceRPMatrix<C,A> udpMatrix;
	private RPMatrix<C> crMatrix;
	
	private int W = EudoxosMainPanel.W;
	private int H = EudoxosMainPanel.H;

	private JList<CA<C,A>> lst_Ranking;
	private JScrollPane scr_Ranking;

	private JButton btn_Apply;

	private JLabel lbl_Ranking;

	private JPanel pnl_Apply;

	public WeakObjectOrderingPanel(A aspect, UtilityDifferenceRPMatrix<C,A> udpMatrix) {
		this.aspect = aspect;
		this.udpMatrix = udpMatrix;
		udpMatrix.addObserver(this);

		setLayout(new BorderLayout(W/8,H/8));

		lbl_Ranking = new JLabel("Ranking candidate:");
		add(lbl_Ranking, BorderLayout.NORTH);
		scr_Ranking = new JScrollPane();
		add(scr_Ranking, BorderLayout.CENTER);
		lst_Ranking = new JList<CA<C,A>>();
		scr_Ranking.setViewportView(lst_Ranking);

		// Registered once so that a drag reorders the list only one step at a time
		MouseAdapter mouseAdapter = new ReorderListener();
		lst_Ranking.addMouseListener(mouseAdapter);
		lst_Ranking.addMouseMotionListener(mouseAdapter);

		pnl_Apply = new JPanel();
		add(pnl_Apply, BorderLayout.SOUTH);

		btn_Apply = new JButton("Apply");
		pnl_Apply.add(btn_Apply);

		btn_Apply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				ListModel<CA<C,A>> listModel = lst_Ranking.getModel();
				
				// For the list [x, y, z] the calls are setS(x, y), setS(x, z), setS(y, z). The
				// labelled break stops at the first pair reporting collisions, so collisions holds
				// that pair's result; otherwise it holds the last pair's result.
				Map<C, Map<C, RP>> collisions = null;
				loop:
					for (int i = 0;i<listModel.getSize();i++) {							
						CA<C,A> cai = listModel.getElementAt(i);
						for (int j = i+1;j<listModel.getSize();j++) {							
							CA<C,A> caj = listModel.getElementAt(j);
							collisions = crMatrix.setS(cai.consequence,
									caj.consequence);
							if(!crMatrix.isEmpty(collisions)) {
								break loop;
							}
						}
					}			

				if(!crMatrix.isEmpty(collisions)) {
					RPMatrixPanel<C> collisionsPanel = new RPMatrixPanel<C>(crMatrix,
							crMatrix.getObjectSet(),
							collisions);
					JOptionPane.showMessageDialog(WeakObjectOrderingPanel.this,
							collisionsPanel,
							"Collision occured",
							JOptionPane.ERROR_MESSAGE);

					// Reloads crMatrix from udpMatrix.getCR(aspect) and rebuilds the list after a
					// ranking is rejected.
					setupRankingListData();
				} else {

					// Reached only when no pair reported collisions; the whole crMatrix is passed
					// on for this aspect.
					Map<Diff<C, A>, Map<Diff<C, A>, RP>> udpCollisions =
							udpMatrix.addDiffRelations(
									aspect,
									crMatrix);

					if(!udpMatrix.isEmpty(udpCollisions)) {
						RPMatrixPanel<Diff<C,A>> collisionsPanel =
								new RPMatrixPanel<Diff<C,A>>(udpMatrix,
										udpMatrix.getPosDiffs(),
										udpCollisions);
						JOptionPane.showMessageDialog(WeakObjectOrderingPanel.this,
								collisionsPanel,
								"Collision occured",
								JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		setupRankingListData();		
	}

	private void setupRankingListData() {

		crMatrix = udpMatrix.getCR(aspect);
		
		List<TreeSet<C>> eqClasses = crMatrix.equivalenceClasses(crMatrix.getRPClosure());		
		
		DefaultListModel<CA<C,A>> listModel = new DefaultListModel<CA<C,A>>();
		// Each insert goes to index 0, which reverses the order; the classes [{a, b}, {c}] give
		// the list c, b, a.
		for(TreeSet<C> eqClass: eqClasses) {
			for(C c: eqClass) {
				listModel.add(0,new CA<C,A>(c, aspect));
			}
		}

		lst_Ranking.setModel(listModel);


	}

	public void update(Observable obs, Object obj) {
		// A CA notification always rebuilds the list, while a Map notification rebuilds it only
		// when that map is empty.
		if(obj instanceof CA) {
			setupRankingListData();
		} else if(obj instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<Diff<String, String>, Map<Diff<String, String>, RP>> collisions = (Map<Diff<String, String>, Map<Diff<String, String>, RP>>) obj;
			if(collisions.isEmpty()) {
				setupRankingListData();
			}
		}

	}

	/**
	 * Each drag event is handled as a release, and then the press index moves to the new position.
	 * Dragging from index 2 to 4 therefore moves the item 2→3 and then 3→4, following the pointer.
	 */
	class ReorderListener extends MouseAdapter {	
		private int pressIndex = 0;
		private int releaseIndex = 0;

		public void mousePressed(MouseEvent e) {
			pressIndex = lst_Ranking.locationToIndex(e.getPoint());
		}

		public void mouseReleased(MouseEvent e) {
			releaseIndex = lst_Ranking.locationToIndex(e.getPoint());

			// Nothing moves when the index is unchanged or when locationToIndex returns -1.
			if ((releaseIndex != pressIndex)&&(releaseIndex != -1)) {
				reorder();    		
			}
		}

		public void mouseDragged(MouseEvent e) {
			mouseReleased(e);
			pressIndex = releaseIndex;
		}

		private void reorder() {
			System.out.println("ReorderListener reorder");
			@SuppressWarnings("unchecked")
			DefaultListModel<CA<C,A>> model = (DefaultListModel<CA<C,A>>)lst_Ranking.getModel();			
			// Removing first and then inserting at releaseIndex lands the item on the target
			// position in either direction; [a, b, c] with press 0 and release 2 becomes [b, c]
			// and then [b, c, a]. The cast holds because setupRankingListData always installs a
			// DefaultListModel.
			CA<C,A> dragee = model.elementAt(pressIndex);
			model.removeElementAt(pressIndex);
			model.insertElementAt(dragee, releaseIndex);
		}
	}
}
