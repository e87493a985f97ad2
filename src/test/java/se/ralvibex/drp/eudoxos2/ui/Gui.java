package se.ralvibex.drp.eudoxos2.ui;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import se.ralvibex.drp.eudoxos2.UtilityDifferenceRPMatrix;

/**
 * Test helpers that drive the windows as a person does: typing into fields, pressing buttons and
 * editing table cells, found by their labels.
 */
final class Gui {

	private Gui() {
	}

	/**
	 * The first component of the type, with the text if one is given; a combo box's inner parts
	 * are skipped.
	 */
	static <T extends Component> T find(Container root, Class<T> type, String text) {
		for (Component c : root.getComponents()) {
			boolean named = text == null || c instanceof AbstractButton && text.equals(((AbstractButton) c).getText());
			if (type.isInstance(c) && named)
				return type.cast(c);
			if (c instanceof Container && !(c instanceof JComboBox)) {
				T found = find((Container) c, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static AbstractButton button(Container root, String text) {
		return find(root, AbstractButton.class, text);
	}

	/** The showing frame with this title, or null. */
	static JFrame window(String title) {
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && title.equals(f.getTitle()))
				return (JFrame) f;
		return null;
	}

	static JTable table(Container root) {
		return find(root, JTable.class, null);
	}

	/** Types value into the cell whose row and column labels are given, as a person's edit does. */
	static void edit(JTable table, String row, String column, String value) {
		table.getModel().setValueAt(value, index(table, row, true), index(table, column, false));
	}

	static Object cell(JTable table, String row, String column) {
		return table.getModel().getValueAt(index(table, row, true), index(table, column, false));
	}

	private static int index(JTable table, String label, boolean row) {
		TableModel model = table.getModel();
		for (int i = 1; i < (row ? model.getRowCount() : model.getColumnCount()); i++)
			if (label.equals(String.valueOf(row ? model.getValueAt(i, 0) : model.getValueAt(0, i))))
				return i;
		throw new AssertionError("No " + label + " in the table");
	}

	/** The matrix that the main menu creates and hands to every window. */
	@SuppressWarnings("unchecked")
	static UtilityDifferenceRPMatrix<String, String> matrix(EudoxosMainPanel main) throws Exception {
		Field field = EudoxosMainPanel.class.getDeclaredField("udpMatrix");
		field.setAccessible(true);
		return (UtilityDifferenceRPMatrix<String, String>) field.get(main);
	}

	/** Adds an object to an aspect in the "Add object" window. */
	static void addObject(Container window, String aspect, String object) {
		find(window, JComboBox.class, null).setSelectedItem(aspect);
		find(window, JTextField.class, null).setText(object);
		button(window, "Add").doClick();
	}

	/**
	 * The concert example entered through the main menu's windows: objects, relations,
	 * proportions, then the difference relations' and proportions' closures applied as their
	 * "Apply closure" does.
	 */
	static EudoxosMainPanel concert() throws Exception {
		EudoxosMainPanel main = new EudoxosMainPanel();
		main.addObject();
		JFrame add = window("EUDOXOS - Add object");
		String[][] objects = { { "T", "T+" }, { "T", "T-" }, { "B", "VG" }, { "B", "G" }, { "B", "IG" },
				{ "K", "K+" }, { "K", "K-" } };
		for (String[] o : objects)
			addObject(add, o[0], o[1]);

		main.showObjectRelations();
		edit(table(window("EUDOXOS - Object relations in aspect T")), "[T-]T", "[T+]T", ">");
		JTable b = table(window("EUDOXOS - Object relations in aspect B"));
		edit(b, "[VG]B", "[G]B", ">");
		edit(b, "[G]B", "[IG]B", ">");
		edit(b, "[VG]B", "[IG]B", ">");
		edit(table(window("EUDOXOS - Object relations in aspect K")), "[K+]K", "[K-]K", ">");

		main.showDiffProportions();
		JTable p = table(window("EUDOXOS - Difference proportions"));
		edit(p, "<[VG]B,[IG]B>", "<[G]B,[IG]B>", "7/6");
		edit(p, "<[G]B,[IG]B>", "<[K+]K,[K-]K>", "3");
		edit(p, "<[K+]K,[K-]K>", "<[VG]B,[G]B>", "2");
		edit(p, "<[VG]B,[G]B>", "<[T-]T,[T+]T>", "5");

		UtilityDifferenceRPMatrix<String, String> udp = matrix(main);
		assertTrue(udp.isEmpty(udp.addDiffRelations(udp.getObjectSet(), udp.getRPClosure())));
		assertTrue(udp.isEmpty(udp.addDiffProportions(udp.getObjectSet(), udp.getRPClosure())));
		return main;
	}

	/**
	 * Presses the button and closes the dialog that it opens from another thread, so that the test
	 * does not wait on it; returns the dialog's title, or null if none opened.
	 */
	static String dialogTitle(AbstractButton button) throws InterruptedException {
		final String[] title = { null };
		Thread closer = new Thread(() -> {
			while (title[0] == null) {
				for (Window w : Window.getWindows())
					if (w instanceof Dialog && w.isShowing()) {
						title[0] = ((Dialog) w).getTitle();
						EventQueue.invokeLater(w::dispose);
					}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		closer.start();
		button.doClick();
		closer.interrupt();
		closer.join();
		return title[0];
	}

	static void disposeAll() {
		for (Window w : Window.getWindows())
			w.dispose();
	}
}
