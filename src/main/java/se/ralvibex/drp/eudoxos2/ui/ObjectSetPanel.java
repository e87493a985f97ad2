/*
 * Adds objects to an aspect that is picked from or typed into an editable combo box, and shows the
 * object set in a ShowObjectSetPanel on the same udpMatrix. Additions go only through
 * udpMatrix.addConsequence. As an observer of udpMatrix, the panel reloads its aspect list
 * whenever update receives a CA.
 */
package se.ralvibex.drp.eudoxos2.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import se.ralvibex.drp.eudoxos2.CA;
import se.ralvibex.drp.eudoxos2.UtilityDifferenceRPMatrix;

/**
 * A panel where objects are added to an aspect of consequence (C-aspect)
 * and where the set of objects is shown.
 *
 */
@SuppressWarnings("nls")
public class ObjectSetPanel extends JPanel implements Observer {
	
	private UtilityDifferenceRPMatrix<String, String> udpMatrix;
	/**
	 * Preferred sizes below are multiples of these shared units.
	 */
	private int W = EudoxosMainPanel.W; // basic dimensions
	private int H = EudoxosMainPanel.H;
	private Box box_Center = Box.createVerticalBox();
	private Box box_objectName = Box.createHorizontalBox();
	private Box box_aspect = Box.createHorizontalBox();
	private Box box_Input = Box.createVerticalBox();
	private Box box_Add = Box.createHorizontalBox();
	private JLabel lbl_objectName = new JLabel("Object name:");
	private JTextField txt_objectName = new JTextField();
	private JLabel lbl_aspect = new JLabel("Aspect:");
	private JComboBox<String> cbx_aspects = new JComboBox<String> ();
	private JButton btn_Add = new JButton("Add");
	private ShowObjectSetPanel pnl_ObjectSet;
	
	/**
	 * @param udpMatrix the utility difference relations with weak object orders
	 */
	public ObjectSetPanel(UtilityDifferenceRPMatrix<String,String> udpMatrix) {
		this.udpMatrix = udpMatrix;
		udpMatrix.addObserver(this);
		add(box_Center);
		box_Input.add(box_aspect);
		lbl_aspect.setPreferredSize(new Dimension(4*W, H));
		box_aspect.add(lbl_aspect);
		// Editable, so a new aspect can be typed as well as an existing one chosen.
		cbx_aspects.setModel(new DefaultComboBoxModel<String>(getAspects()));			
		cbx_aspects.setEditable(true);
		cbx_aspects.setPreferredSize(new Dimension(6*W, H));
		box_aspect.add(cbx_aspects);
		box_Input.add(box_objectName);
		lbl_objectName.setPreferredSize(new Dimension(4*W, H));
		box_objectName.add(lbl_objectName);
		txt_objectName.setPreferredSize(new Dimension(6*W, H));
		box_objectName.add(txt_objectName);
		box_Center.add(box_Add);
		box_Add.add(box_Input);
		btn_Add.setAlignmentX(.5f);
		box_Add.add(btn_Add);
		btn_Add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// A null selection becomes empty, and both aspect and object must be non-empty
				// before addConsequence is called; its RuntimeException messages appear in an
				// error dialog, and the object field is not cleared.
				String aspect = Objects.toString(cbx_aspects.getSelectedItem(), "");
				String object = txt_objectName.getText();
				if (!object.isEmpty() && !aspect.isEmpty()) {
					try {
						udpMatrix.addConsequence (object, aspect);
					} catch (RuntimeException re) {
						JOptionPane.showMessageDialog(ObjectSetPanel.this, re.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		pnl_ObjectSet = new ShowObjectSetPanel(udpMatrix);
		box_Center.add(pnl_ObjectSet);
	}

	/**
	 * Copies the aspects into an array sized to their count, in the collection's iteration order.
	 */
	private String[] getAspects() {
		String[] aspects = new String[udpMatrix.getAspects().size()]; 
		return udpMatrix.getAspects().toArray(aspects);
	}

	/**
	 * Only CA notifications reload the list, and the new model selects the first aspect, if there
	 * is one.
	 */
	public void update(Observable obs, Object obj) {
		if (obj instanceof CA)
			cbx_aspects.setModel(new DefaultComboBoxModel<String>(getAspects()));			
	}

}
