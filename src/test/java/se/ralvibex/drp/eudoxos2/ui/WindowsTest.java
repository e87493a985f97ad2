/*
 * Builds each window of the main menu on one matrix holding the objects x, y and z in aspect A,
 * then edits its table or list as a person would through Gui. Each test checks the matrix after
 * the edits and the cells the window shows back. Edits go straight into the table model, and the
 * asserted matrix changes show that the windows write through to the matrix they were given.
 * Buttons whose closures run behind a dialog are replaced by the matrix calls those buttons make,
 * and all windows are disposed after each test.
 */
package se.ralvibex.drp.eudoxos2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static se.ralvibex.drp.eudoxos2.ui.Gui.button;
import static se.ralvibex.drp.eudoxos2.ui.Gui.cell;
import static se.ralvibex.drp.eudoxos2.ui.Gui.edit;
import static se.ralvibex.drp.eudoxos2.ui.Gui.find;
import static se.ralvibex.drp.eudoxos2.ui.Gui.table;

import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import se.ralvibex.drp.eudoxos2.CA;
import se.ralvibex.drp.eudoxos2.Diff;
import se.ralvibex.drp.eudoxos2.RPMatrix;
import se.ralvibex.drp.eudoxos2.UtilityDifferenceRPMatrix;

/**
 * The main menu's windows, each built on the matrix as the main menu hands
 * it on, on the objects x, y and z of aspect A. The closures' "Apply" runs behind a dialog, so
 * those tests make the calls that it makes.
 */
public class WindowsTest {
	/**
	 * Rebuilt in setUp with three unrelated objects and no differences compared.
	 */
	private UtilityDifferenceRPMatrix<String, String> udp;
	private final CA<String, String> x = new CA<String, String>("x", "A");
	private final CA<String, String> y = new CA<String, String>("y", "A");
	private final CA<String, String> z = new CA<String, String>("z", "A");

	@Before
	public void setUp() {
		udp = new UtilityDifferenceRPMatrix<String, String>();
		for (CA<String, String> ca : Arrays.asList(x, y, z))
			udp.addConsequence(ca);
	}

	@After
	public void tearDown() {
		Gui.disposeAll();
	}

	/**
	 * Short form used to build the differences whose labels appear in the tables.
	 */
	private static Diff<String, String> d(CA<String, String> from, CA<String, String> to) {
		return new Diff<String, String>(from, to);
	}

	@Test
	public void testAddObject() throws Exception {
		// Uses the matrix that the main panel creates rather than udp, read back through
		// Gui.matrix.
		EudoxosMainPanel main = new EudoxosMainPanel();
		main.addObject();
		JFrame add = Gui.window("EUDOXOS - Add object");
		Gui.addObject(add, "A", "x");
		// An empty name adds nothing: the matrix ends with x in A and x in B only.
		Gui.addObject(add, "A", "");
		Gui.addObject(add, "B", "x");

		assertEquals("{A=[x], B=[x]}", Gui.matrix(main).getAllConsequences().toString());
		JList<?> list = find(add, JList.class, null);
		// The window's list shows the 2 added objects, the first as [x]A.
		assertEquals(2, list.getModel().getSize());
		assertEquals("[x]A", list.getModel().getElementAt(0).toString());
	}

	@Test
	public void testObjectRelations() {
		ObjectRelationsPanel panel = new ObjectRelationsPanel("A", udp);
		JTable table = table(panel);
		edit(table, "[x]A", "[y]A", ">");
		edit(table, "[x]A", "[z]A", ">");
		// "<" in row y, column z records z over y, so CS(z, y) holds.
		edit(table, "[y]A", "[z]A", "<");
		assertTrue(udp.CS(x, y) && udp.CS(x, z) && udp.CS(z, y));
		// The mirror cell shows the reverse symbol of the entry typed in row x, column y.
		assertEquals("<", cell(table, "[y]A", "[x]A"));

		// a new object that sorts first leaves the relations in place
		find(panel, JTextField.class, null).setText("w");
		// w sorts before x; existing cells keep their values and the new pair is blank.
		button(panel, "Add").doClick();
		assertEquals(">", cell(table, "[x]A", "[y]A"));
		assertEquals("", cell(table, "[w]A", "[x]A"));

		// A blank entry removes the relation.
		edit(table, "[x]A", "[y]A", "");
		assertFalse(udp.CS(x, y));
		assertEquals("", cell(table, "[x]A", "[y]A"));
	}

	@Test
	public void testRankingCandidate() {
		ObjectRelationsPanel panel = new ObjectRelationsPanel("A", udp);
		@SuppressWarnings("unchecked")
		DefaultListModel<CA<String, String>> ranking = (DefaultListModel<CA<String, String>>) find(panel, JList.class, null)
				.getModel();
		// the order that dragging leaves: x above z above y
		ranking.clear();
		ranking.addElement(x);
		ranking.addElement(z);
		ranking.addElement(y);
		button(panel, "Apply").doClick();

		// Apply also sets the non-adjacent pair x over y, not just the neighbours.
		assertTrue(udp.CS(x, z) && udp.CS(z, y) && udp.CS(x, y));
		assertEquals(">", cell(table(panel), "[z]A", "[y]A"));
	}

	@Test
	public void testRelationsWindowClosures() {
		ObjectRelationsPanel panel = new ObjectRelationsPanel("A", udp);
		edit(table(panel), "[x]A", "[y]A", ">");
		edit(table(panel), "[y]A", "[z]A", ">");
		// x over z is not shown before the closure is applied.
		assertEquals("", cell(table(panel), "[x]A", "[z]A"));

		// Show closure, Apply closure
		RPMatrix<String> closure = udp.getCR("A");
		// The aspect's relation matrix is closed in place, then merged into udp.
		closure.replaceWithRPClosure();
		assertTrue(udp.isEmpty(udp.addDiffRelations("A", closure)));
		assertEquals(">", cell(table(panel), "[x]A", "[z]A"));

		// Diff closure, Apply diff closure
		UtilityDifferenceRPMatrix<String, String> diffs = new UtilityDifferenceRPMatrix<String, String>("A", udp.getCR("A"));
		assertFalse(udp.S(d(x, z), d(x, y)));
		assertTrue(udp.isEmpty(udp.addDiffRelations(diffs.getObjectSet(), diffs.getRPClosure())));
		assertTrue(udp.S(d(x, z), d(x, y)));
	}

	@Test
	public void testDifferenceRelations() {
		udp.setCS(x, y);
		udp.setCS(y, z);
		DiffRelationsPanel panel = new DiffRelationsPanel(udp);
		JTable table = table(panel);
		// x~y is set over y~z, and the mirror cell then shows "<".
		edit(table, "<[x]A,[y]A>", "<[y]A,[z]A>", ">");
		assertTrue(udp.S(d(x, y), d(y, z)));
		assertEquals("<", cell(table, "<[y]A,[z]A>", "<[x]A,[y]A>"));
		// The blank first clears the ">" entry, then "=" records equality, which Q reports.
		edit(table, "<[x]A,[y]A>", "<[y]A,[z]A>", "");
		edit(table, "<[x]A,[y]A>", "<[y]A,[z]A>", "=");
		assertTrue(udp.Q(d(x, y), d(y, z)));
		assertEquals("=", cell(table, "<[x]A,[y]A>", "<[y]A,[z]A>"));

		// Show closure, Apply closure
		assertFalse(udp.S(d(x, z), d(y, z)));
		// From x~y = y~z the closure gives x~z over y~z, because x~z spans both.
		assertTrue(udp.isEmpty(udp.addDiffRelations(udp.getObjectSet(), udp.getRPClosure())));
		assertTrue(udp.S(d(x, z), d(y, z)));
		assertEquals(">", cell(table, "<[x]A,[z]A>", "<[y]A,[z]A>"));
	}

	@Test
	public void testOrderingCandidate() {
		udp.setCS(x, y);
		udp.setCS(y, z);
		udp.setS(d(x, y), d(y, z));
		DiffRelationsPanel panel = new DiffRelationsPanel(udp);
		assertFalse(udp.S(d(x, z), d(x, y)));

		// Apply with no edits in the table merges the ordering candidate, which puts x~z over x~y.
		button(panel, "Apply").doClick();
		assertTrue(udp.S(d(x, z), d(x, y)));
		assertEquals(">", cell(table(panel), "<[x]A,[z]A>", "<[x]A,[y]A>"));
	}

	/**
	 * With x > y alone the candidate orders z~x above x~z, while x~z is above zero: that collides,
	 * and nothing of the candidate is merged.
	 */
	@Test(timeout = 20000)
	public void testOrderingCandidateCollision() throws Exception {
		udp.setCS(x, y);
		String before = udp.toString();
		DiffRelationsPanel panel = new DiffRelationsPanel(udp);

		// dialogTitle closes the dialog from another thread so the click returns; the title is
		// checked as spelled.
		assertEquals("Collision occured", Gui.dialogTitle(button(panel, "Apply")));
		// The matrix text is unchanged, so no part of the candidate was kept.
		assertEquals(before, udp.toString());
	}

	@Test
	public void testDifferenceProportions() {
		udp.setCS(x, y);
		udp.setCS(y, z);
		udp.setCS(x, z);
		DiffProportionsPanel panel = new DiffProportionsPanel(udp);
		JTable table = table(panel);
		// The fraction "7/6" is stored as the number 7/6 and shown back as a Double.
		edit(table, "<[x]A,[z]A>", "<[y]A,[z]A>", "7/6");
		assertEquals(7.0 / 6.0, udp.getProportion(d(x, z), d(y, z)), 1e-9);
		assertEquals(7.0 / 6.0, (Double) cell(table, "<[x]A,[z]A>", "<[y]A,[z]A>"), 1e-9);
		edit(table, "<[x]A,[z]A>", "<[y]A,[z]A>", "");
		assertFalse(udp.hasProportion(d(x, z), d(y, z)));
		assertEquals("", cell(table, "<[x]A,[z]A>", "<[y]A,[z]A>"));

		// x~z = x~y + y~z: the closure holds it, marked "*", until it is applied
		edit(table, "<[x]A,[y]A>", "<[y]A,[z]A>", "1/6");
		assertEquals("*", cell(table, "<[x]A,[z]A>", "<[y]A,[z]A>"));
		assertTrue(udp.isEmpty(udp.addDiffRelations(udp.getObjectSet(), udp.getRPClosure())));
		assertTrue(udp.isEmpty(udp.addDiffProportions(udp.getObjectSet(), udp.getRPClosure())));
		// After both closures are applied, the cell shows the stored value in place of "*".
		assertEquals(7.0 / 6.0, (Double) cell(table, "<[x]A,[z]A>", "<[y]A,[z]A>"), 1e-9);
	}
}
