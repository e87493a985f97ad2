/*
 * Lists every consequence from udpMatrix.getAllConsequences, each paired with its key as a CA and
 * sorted, in a scrollable list. The list is rebuilt whenever the matrix notifies this observer
 * with a CA argument.
 */
package se.ralvibex.drp.eudoxos2.ui;

import java.awt.Dimension;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import se.ralvibex.drp.eudoxos2.CA;
import se.ralvibex.drp.eudoxos2.UtilityDifferenceRPMatrix;

public class ShowObjectSetPanel extends JPanel implements Observer {
	private int W = EudoxosMainPanel.W;
	private int H = EudoxosMainPanel.H;

	private UtilityDifferenceRPMatrix<String,String> udpMatrix;

	private JList<Object> lst_ObjectSet;
	private JScrollPane scr_ObjectSet;


	public ShowObjectSetPanel(UtilityDifferenceRPMatrix<String,String> udpMatrix) {
		this.udpMatrix = udpMatrix;
		udpMatrix.addObserver(this);

		lst_ObjectSet = new JList<Object>(getObjectSet());		
		lst_ObjectSet.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		lst_ObjectSet.setVisibleRowCount(-1);

		scr_ObjectSet = new JScrollPane(lst_ObjectSet);
		scr_ObjectSet.setPreferredSize(new Dimension(8*W,8*H));
		add(scr_ObjectSet);        
	}

	private Object[] getObjectSet() {
		Map<String,Set<String>> objectMap = udpMatrix.getAllConsequences();
		// The TreeSet orders pairs by CA's natural ordering and drops pairs that compare equal, so
		// the array comes out sorted and without duplicates.
		Set<CA<String,String>> objectSet = new TreeSet<CA<String,String>>();

		for(Entry<String,Set<String>> entry: objectMap.entrySet()) {
			for(String object: entry.getValue()) {
				CA<String,String> ca = new CA<String,String>(object,entry.getKey());
				objectSet.add(ca);
			}
		}
		return objectSet.toArray();
	}

	public void update(Observable obs, Object obj) {
		// The class test is exact, so a subclass of UtilityDifferenceRPMatrix triggers no refresh,
		// and any other argument type is ignored.
		if(UtilityDifferenceRPMatrix.class.equals(obs.getClass()) &&
				obj instanceof CA) {
			lst_ObjectSet.setListData(getObjectSet());
		}

	}
}
