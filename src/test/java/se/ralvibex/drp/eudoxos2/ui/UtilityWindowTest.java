/*
 * Enters the concert example through the windows that Gui.concert opens, presses "Calculate object
 * utility" from either the main menu or the proportions window, and reads the utility window's
 * table. It checks the row count, the extreme values, the order each sort press gives, and the
 * utility row in one aspect's relations window. Windows are found by title, so every window is
 * disposed after each test.
 */
package se.ralvibex.drp.eudoxos2.ui;

import static org.junit.Assert.assertEquals;
import static se.ralvibex.drp.eudoxos2.ui.Gui.button;
import static se.ralvibex.drp.eudoxos2.ui.Gui.cell;
import static se.ralvibex.drp.eudoxos2.ui.Gui.table;
import static se.ralvibex.drp.eudoxos2.ui.Gui.window;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

/**
 * Calculate object utility on the concert example. Each test has a time-out: a
 * "Missing difference proportions" dialog in place of the utility window would otherwise wait for
 * ever.
 */
public class UtilityWindowTest {

	@After
	public void tearDown() {
		// Leftover windows would otherwise be found by title in the next test.
		Gui.disposeAll();
	}

	/**
	 * Reads column 1, the utility, of each row in the order shown; column 0 holds the object
	 * combination.
	 */
	private static List<Double> utilities(JTable table) {
		List<Double> utilities = new LinkedList<Double>();
		for (int r = 0; r < table.getRowCount(); r++)
			utilities.add((Double) table.getValueAt(r, 1));
		return utilities;
	}

	@Test(timeout = 20000)
	public void testMainMenuOpensUtilityWindow() throws Exception {
		EudoxosMainPanel main = Gui.concert();
		button(main, "Calculate object utility").doClick();

		List<Double> utilities = utilities(table(window("EUDOXOS - Object utility measure")));
		// 2 objects in T times 3 in B times 2 in K gives 12 combinations.
		assertEquals(12, utilities.size());
		assertEquals(46.0, Collections.max(utilities), 1e-9);
		assertEquals(0.0, Collections.min(utilities), 1e-9);
	}

	@Test(timeout = 20000)
	public void testProportionsWindowOpensUtilityWindowAndSorts() throws Exception {
		Gui.concert();
		button(window("EUDOXOS - Difference proportions"), "Calculate object utility").doClick();

		JTable table = table(window("EUDOXOS - Object utility measure"));
		// The first press puts the lowest utility first and the second press the highest, as the
		// checks after each press show.
		button(window("EUDOXOS - Object utility measure"), "Sort by utility").doClick();
		assertEquals(0.0, (Double) table.getValueAt(0, 1), 1e-9);
		button(window("EUDOXOS - Object utility measure"), "Sort by utility").doClick();
		assertEquals(46.0, (Double) table.getValueAt(0, 1), 1e-9);
		assertEquals("[[VG]B, [K+]K, [T-]T]", table.getValueAt(0, 0).toString());

		// The relations windows' utility row shows each object's utility once all is complete.
		JTable b = table(window("EUDOXOS - Object relations in aspect B"));
		// With T-~T+ = 1: VG~G = 5, K+~K- = 2 * 5 = 10, G~IG = 3 * 10 = 30 and VG~IG = 7/6 * 30 =
		// 35, so VG = 35, G = 30 and IG = 0; the top row is 35 + 10 + 1 = 46.
		assertEquals(35.0, (Double) cell(b, "Utility:", "[VG]B"), 1e-9);
		assertEquals(30.0, (Double) cell(b, "Utility:", "[G]B"), 1e-9);
		assertEquals(0.0, (Double) cell(b, "Utility:", "[IG]B"), 1e-9);
	}
}
