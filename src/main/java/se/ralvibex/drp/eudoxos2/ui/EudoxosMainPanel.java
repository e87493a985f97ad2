/*
 * Main menu window: a vertical column of buttons that all act on one shared
 * UtilityDifferenceRPMatrix, each opening a view of it or running a file import or export. The
 * add-object, difference relations and difference proportions frames are built on first use and
 * kept in fields, and object relation panels are kept per aspect in a map whose frames are found
 * again through the panel's parent chain. Utility calculation first requires every aspect's object
 * relations to be R-total and then the matrix to be positive P-total, and otherwise opens the
 * window where data is missing. main builds the window on the Swing event thread.
 */
package se.ralvibex.drp.eudoxos2.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import se.ralvibex.drp.eudoxos2.DelimitedTextFileUDPExporter;
import se.ralvibex.drp.eudoxos2.DelimitedTextFileUDPImporter;
import se.ralvibex.drp.eudoxos2.RPMatrix;
import se.ralvibex.drp.eudoxos2.UtilityDifferenceRPMatrix;

/**
 * Multi-aspect UDP matrix main panel.
 */
public class EudoxosMainPanel extends JPanel implements Observer{
	/**
	 * Pixel units that the panels multiply for gaps and sizes.
	 */
	public static final int W=20;
	public static final int H=20;
	private UtilityDifferenceRPMatrix<String,String> udpMatrix;
	private JButton btn_AddObject = new JButton("Add object/aspect...");
	private JButton btn_ObjectRelations;
	/**
	 * Per-aspect panels, created lazily by showObjectRelations and reused so that entered data and
	 * window position persist.
	 */
	private Map<String,ObjectRelationsPanel> map_ObjectRelationsPanels=new HashMap<String,ObjectRelationsPanel>();
	private final JButton btn_Save = new JButton("Save to file");
	private final JButton btn_Open = new JButton("Load from file");
	private final JButton btn_DiffRelations = new JButton("Difference relations");
	private final JButton btn_DiffProportions = new JButton("Difference proportions");
	private final JButton btn_CalcUtility = new JButton("Calculate object utility");

	/**
	 * Null until showDiffRelations first runs; showDiffProportions also uses it to place its
	 * frame.
	 */
	private JFrame frm_DR = null;
	private JFrame frm_DP = null;
	private JFrame frm_ObjectSet;
	private JFileChooser fileChooser;

	/**
	 * Main panel form for entering UDP matrix data, Create the panel.
	 */
	public EudoxosMainPanel() {
		this.udpMatrix=new UtilityDifferenceRPMatrix<String,String>();
		udpMatrix.addObserver(this);
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		// Add Object:
		this.add(btn_AddObject);
		this.btn_AddObject.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				addObject();
			}
		});
		// Object Relations:
		btn_ObjectRelations = new JButton("Object relations");
		this.add(btn_ObjectRelations);
		this.btn_ObjectRelations.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				showObjectRelations();
			}
		});
		// Difference Relations:
		this.add(btn_DiffRelations);
		this.btn_DiffRelations.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				showDiffRelations();
			}
		});
		//Difference Proportions:
		this.add(btn_DiffProportions);
		this.btn_DiffProportions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				showDiffProportions();
			}
		});

		// Save:
		this.add(btn_Save);
		this.btn_Save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// getFileChooser must run first, because the next lines read the fileChooser field
				// directly.
				int selected=getFileChooser().showSaveDialog(EudoxosMainPanel.this);
				if(selected==JFileChooser.APPROVE_OPTION){
					String fileName=fileChooser.getSelectedFile().getAbsolutePath();
					// Appends the extension when the name lacks it, for example "results" becomes
					// "results." plus UDPM_EXT.
					saveUDPMatrix(fileName.endsWith(DelimitedTextFileUDPExporter.UDPM_EXT) ? fileName : fileName + "." + DelimitedTextFileUDPExporter.UDPM_EXT);
				}
			}
		});
		// Open:
		this.add(btn_Open);
		this.btn_Open.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				int selected=getFileChooser().showOpenDialog(EudoxosMainPanel.this);
				if(selected==JFileChooser.APPROVE_OPTION){
					String fileName=fileChooser.getSelectedFile().getAbsolutePath();
					// The same extension rule means a name typed without the extension is opened
					// with it.
					openUDPMatrix(fileName.endsWith(DelimitedTextFileUDPExporter.UDPM_EXT) ? fileName : fileName + "." + DelimitedTextFileUDPExporter.UDPM_EXT);
				}
			}
		});
		// Calculate Object Utility Measures:
		this.add(btn_CalcUtility);
		this.btn_CalcUtility.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Every aspect must pass isRTotal before isPositivePTotal is checked. The first failing
				// aspect opens the object relations windows and stops the calculation.
				for(String aspect : udpMatrix.getAspects()){
					RPMatrix<String> rpm=udpMatrix.getCR(aspect);
					if(!rpm.isRTotal()){
						JOptionPane.showMessageDialog(EudoxosMainPanel.this, "Missing object comparisons in aspect "+aspect,
								"Incomplete matrix", JOptionPane.ERROR_MESSAGE);
						showObjectRelations();
						return;
					}
				}
				// Reached only once every aspect has passed isRTotal.
				if(udpMatrix.isPositivePTotal()){
					// A new frame is created on each click, so several result windows can be open.
					JFrame frm_CalcUtility = new JFrame("EUDOXOS - Object utility measure");
					frm_CalcUtility.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
					frm_CalcUtility.setLocationRelativeTo(EudoxosMainPanel.this);
					frm_CalcUtility.getContentPane().add(new AggregatedUtilityMeasurePanel(udpMatrix));
					frm_CalcUtility.pack();
					frm_CalcUtility.setVisible(true);
				}else{
					JOptionPane.showMessageDialog(EudoxosMainPanel.this, "Missing difference proportions",
							"Incomplete matrix", JOptionPane.ERROR_MESSAGE);
					showDiffProportions();
				}
			}
		});
		

	}
	
	protected JFileChooser getFileChooser() {
		if(this.fileChooser==null){
			// Created once, so the directory and filter set here carry over between save and open
			// dialogs.
			this.fileChooser=new JFileChooser("./Data/");
			FileFilter fileFilter=new FileNameExtensionFilter("UDP matrix file", DelimitedTextFileUDPExporter.UDPM_EXT);
			this.fileChooser.setFileFilter(fileFilter);
		}
		return this.fileChooser;
	}

	protected void addObject() {
		// DISPOSE_ON_CLOSE releases the window, but the kept reference lets setVisible show the
		// same frame and panel again.
		if (this.frm_ObjectSet == null) {
			this.frm_ObjectSet = new JFrame("EUDOXOS - Add object");
			this.frm_ObjectSet.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			this.frm_ObjectSet.setLocationRelativeTo(EudoxosMainPanel.this);
			ObjectSetPanel pnl_ObjectSet = new ObjectSetPanel(this.udpMatrix);
			this.frm_ObjectSet.getContentPane().add(pnl_ObjectSet);
			this.frm_ObjectSet.pack();
		}
		this.frm_ObjectSet.setVisible(true);
	}

	protected void showDiffProportions() {
		if(this.frm_DP==null){
			this.frm_DP = new JFrame("EUDOXOS - Difference proportions");
			DiffProportionsPanel pnl_DP = new DiffProportionsPanel(this.udpMatrix);
			this.frm_DP.getContentPane().add(pnl_DP);
			this.frm_DP.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			// If the difference relations frame has not been opened, frm_DR is null and the frame
			// is centered on the screen.
			this.frm_DP.setLocationRelativeTo(this.frm_DR);
			this.frm_DP.pack();
		}
		this.frm_DP.setVisible(true);
	}

	protected void showDiffRelations() {
		if(frm_DR==null){
			frm_DR = new JFrame("EUDOXOS - Difference relations");
			DiffRelationsPanel pnl_DR = new DiffRelationsPanel(udpMatrix);
			frm_DR.getContentPane().add(pnl_DR);
			frm_DR.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			// Placed relative to the last panel in the map's iteration order, or to this panel
			// when no object relations window exists yet.
			Component rel=this;
			for(ObjectRelationsPanel p : this.map_ObjectRelationsPanels.values())
				rel=p;
			frm_DR.setLocationRelativeTo(rel);
			frm_DR.pack();
		}
		frm_DR.setVisible(true);
	}

	protected void showObjectRelations() {
		// Each aspect's frame is placed relative to the previous one; the first has no reference
		// and keeps its default position.
		JFrame frame_OR=null;
		for(String aspect : this.udpMatrix.getAspects()){
			if(aspect!=null){
				RPMatrix<String> rpMatrix=this.udpMatrix.getCR(aspect);
				if(rpMatrix!=null){
					ObjectRelationsPanel pnl_OR=this.map_ObjectRelationsPanels.get(aspect);
					if(pnl_OR==null){
						pnl_OR=new ObjectRelationsPanel(aspect,this.udpMatrix);
						this.map_ObjectRelationsPanels.put(aspect, pnl_OR);
					}
					frame_OR=findParentFrame(aspect,pnl_OR,frame_OR);
					frame_OR.setVisible(true);
				}else{
					JOptionPane.showMessageDialog(EudoxosMainPanel.this, "No such aspect",
							"No such aspect", JOptionPane.ERROR_MESSAGE);
					continue;
				}
			}
		}
	}

	/**
	 * Reuses the JFrame already holding the panel, ignoring relative; only a panel that is in no
	 * frame gets a new one.
	 */
	private JFrame findParentFrame(String aspect, ObjectRelationsPanel pnl_OR, Component relative) {
		JFrame frm_Parent=null;
		Container c=pnl_OR.getParent();
		while(c!=null && !(c instanceof JFrame))
			c=c.getParent();
		if(c==null){
			frm_Parent=new JFrame("EUDOXOS - Object relations in aspect "+aspect);
			frm_Parent.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			if(relative!=null)
				frm_Parent.setLocationRelativeTo(relative);
			frm_Parent.getContentPane().add(pnl_OR);
			frm_Parent.pack();
		}else{
			frm_Parent=(JFrame)c;
		}
		return frm_Parent;
	}
	private void saveUDPMatrix(String fileName){
		DelimitedTextFileUDPExporter<String,String> exporter=new DelimitedTextFileUDPExporter<String,String>(DelimitedTextFileUDPExporter.COMMA);
		// The exporter returns the number of rows written, which the message reports.
		int nRows=exporter.exportUDPMatrix(fileName,udpMatrix);
		JOptionPane.showMessageDialog(EudoxosMainPanel.this, nRows+" rows saved to "+fileName,
				"UDP matrix saved", JOptionPane.INFORMATION_MESSAGE);
	}
	private void openUDPMatrix(String fileName){
		DelimitedTextFileUDPImporter importer=new DelimitedTextFileUDPImporter(DelimitedTextFileUDPImporter.COMMA);
		int nRows=importer.importIntoUDPMatrix(fileName,udpMatrix);
		JOptionPane.showMessageDialog(EudoxosMainPanel.this, nRows+" rows imported from "+fileName,
				"UDP matrix loaded", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Only logs the notification tag to standard error; no view is refreshed here.
	 */
	public void update(Observable observable, Object tag) {
		System.err.println("Updated: "+tag);
	}


	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Swing components are built on the event thread, and closing this frame ends the
		// application.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame mainFrame=new JFrame("EUDOXOS - Main menu");
				mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				EudoxosMainPanel mainPanel = new EudoxosMainPanel();
				mainFrame.getContentPane().add(mainPanel);
				mainFrame.pack();
				mainFrame.setVisible(true);
			}
		});
	}


	
}
