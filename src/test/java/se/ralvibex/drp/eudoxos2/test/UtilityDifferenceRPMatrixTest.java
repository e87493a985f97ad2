/*
 * Checks the difference matrix on one small example that is rebuilt before each test. The tests
 * cover objects added into an existing aspect, refused changes that must leave all state as it
 * was, the relations and proportions the closure derives, the order in which the two closures must
 * be applied, duplicate objects, utility measures and their sums, and a save and load round trip.
 * Each setter returns a result that udp.isEmpty reports as empty when the change was accepted and
 * not empty when it collided.
 */
package se.ralvibex.drp.eudoxos2.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import se.ralvibex.drp.eudoxos2.CA;
import se.ralvibex.drp.eudoxos2.DelimitedTextFileUDPExporter;
import se.ralvibex.drp.eudoxos2.DelimitedTextFileUDPImporter;
import se.ralvibex.drp.eudoxos2.Diff;
import se.ralvibex.drp.eudoxos2.RP;
import se.ralvibex.drp.eudoxos2.UtilityDifferenceRPMatrix;

/**
 * The rules of the difference matrix, on a small example: a > b > c in aspect A and x > y in
 * aspect X, with a~b = 2 x~y and b~c = 3 x~y.
 */
public class UtilityDifferenceRPMatrixTest {
	/**
	 * Tolerance for derived proportions such as 2/3, which are not exact in binary.
	 */
	private static final double EPSILON = 1e-6;

	private UtilityDifferenceRPMatrix<String, String> udp;
	private final CA<String, String> a = new CA<String, String>("a", "A");
	private final CA<String, String> b = new CA<String, String>("b", "A");
	private final CA<String, String> c = new CA<String, String>("c", "A");
	private final CA<String, String> x = new CA<String, String>("x", "X");
	private final CA<String, String> y = new CA<String, String>("y", "X");
	private final Diff<String, String> ab = new Diff<String, String>(a, b);
	private final Diff<String, String> bc = new Diff<String, String>(b, c);
	private final Diff<String, String> ac = new Diff<String, String>(a, c);
	private final Diff<String, String> xy = new Diff<String, String>(x, y);

	@Before
	public void setUp() {
		udp = new UtilityDifferenceRPMatrix<String, String>();
		for (CA<String, String> ca : List.of(a, b, c, x, y))
			udp.addConsequence(ca);
		// Each call must be accepted so that every test starts from the same consistent state; the
		// relations come before the proportions that use their differences.
		assertTrue(udp.isEmpty(udp.setCS(a, b)));
		assertTrue(udp.isEmpty(udp.setCS(b, c)));
		assertTrue(udp.isEmpty(udp.setCS(x, y)));
		assertTrue(udp.isEmpty(udp.setS(ab, xy)));
		assertTrue(udp.isEmpty(udp.setProportion(ab, xy, 2.0)));
		assertTrue(udp.isEmpty(udp.setS(bc, xy)));
		assertTrue(udp.isEmpty(udp.setProportion(bc, xy, 3.0)));
	}

	@Test
	public void testRelationsSurviveConsequenceThatSortsFirst() {
		// "0" sorts before "a", so this checks that the existing relations still refer to the
		// right objects after the insertion.
		udp.addConsequence("0", "A");
		assertTrue(udp.CS(a, b));
		assertTrue(udp.CR(a, b));
		assertTrue(udp.getCR("A").S("a", "b"));
		assertTrue(udp.getCR("A").S("b", "c"));
	}

	@Test
	public void testCollisionLeavesMatrixUnchanged() {
		// Text snapshots taken before the refused changes, compared again afterwards.
		String rows = udp.toString();
		String closure = udp.toString(udp.getRPClosure());

		// c over a contradicts a over c, which follows from a over b over c, so it is refused.
		assertFalse(udp.isEmpty(udp.setCS(c, a)));
		// The closure holds a~c : x~y = 2 + 3, so 4 collides.
		assertFalse(udp.isEmpty(udp.setProportion(ac, xy, 4.0)));

		// Neither refused change was stored, and the printed rows and closure match the snapshots
		// exactly.
		assertFalse(udp.CS(c, a));
		assertFalse(udp.hasProportion(ac, xy));
		assertEquals(rows, udp.toString());
		assertEquals(closure, udp.toString(udp.getRPClosure()));
	}

	@Test
	public void testClosureDerivesRelationsAndProportions() {
		Map<Diff<String, String>, Map<Diff<String, String>, RP>> closure = udp.getRPClosure();
		// additive for chained differences: a~c = a~b + b~c
		assertEquals(5.0, udp.getProportion(closure, ac, xy), EPSILON);
		assertTrue(udp.S(closure, ac, xy));
		// multiplicative through a middle difference: a~b : b~c = 2 * (1 / 3)
		assertEquals(2.0 / 3.0, udp.getProportion(closure, ab, bc), EPSILON);
		// b~c : x~y = 3 exceeds a~b : x~y = 2, so b~c is the larger difference.
		assertTrue(udp.S(closure, bc, ab));
		// a S b and b S c give a S c; the equivalence classes run from the smallest
		assertTrue(udp.CR(closure, a, c));
		// The reverse order must not be derived.
		assertFalse(udp.CR(closure, c, a));
		assertEquals("[[c], [b], [a]]", udp.getCR("A").equivalenceClasses(udp.getCR("A").getRPClosure()).toString());
	}

	@Test
	public void testProportionsNeedTheirRelations() {
		// The proportions' closure collides until the relations' closure has been applied.
		assertFalse(udp.isEmpty(udp.addDiffProportions(udp.getObjectSet(), udp.getRPClosure())));
		// Once the relations' closure is merged, the same proportions' closure merges without
		// collision.
		assertTrue(udp.isEmpty(udp.addDiffRelations(udp.getObjectSet(), udp.getRPClosure())));
		assertTrue(udp.isEmpty(udp.addDiffProportions(udp.getObjectSet(), udp.getRPClosure())));
		assertTrue(udp.isPositivePTotal());
	}

	@Test
	public void testDuplicateConsequenceIsRefused() {
		// The count before the refused add, used to show that the failure added no differences.
		int diffs = udp.getObjectSet().size();
		try {
			udp.addConsequence("a", "A");
			fail("a is already in aspect A");
		} catch (RuntimeException expected) {
		}
		assertEquals(diffs, udp.getObjectSet().size());
		// Aspect A still holds only a, b and c.
		assertEquals(3, udp.getConsequences("A").size());

		// The same name in another aspect is a separate object, so X now holds x, y and a.
		udp.addConsequence("a", "X");
		assertEquals(3, udp.getConsequences("X").size());
	}

	@Test
	public void testUtilityMeasuresAndAggregates() {
		// Both closures are applied in the order that testProportionsNeedTheirRelations requires.
		udp.addDiffRelations(udp.getObjectSet(), udp.getRPClosure());
		udp.addDiffProportions(udp.getObjectSet(), udp.getRPClosure());

		// x~y is the smallest positive difference, the unit; the smallest objects get 0.
		Map<String, Map<String, Double>> measures = udp.constructUtilityMeasures(udp.cloneRPMatrix());
		// With x~y = 1: c = 0, b = b~c = 3, a = b + a~b = 3 + 2 = 5; in X, y = 0 and x = 1.
		assertEquals("{A={a=5.0, b=3.0, c=0.0}, X={x=1.0, y=0.0}}", measures.toString());

		Map<List<CA<String, String>>, Double> aggregated = udp.getAggregatedUtility(udp.cloneRPMatrix());
		// One object from each aspect: 3 in A times 2 in X gives 6 combinations.
		assertEquals(6, aggregated.size());
		// a + x = 5 + 1 = 6.
		assertEquals(6.0, aggregated.get(List.of(a, x)), EPSILON);
		// b + y = 3 + 0 = 3.
		assertEquals(3.0, aggregated.get(List.of(b, y)), EPSILON);
	}

	@Test
	public void testSaveAndLoad() throws Exception {
		udp.addDiffRelations(udp.getObjectSet(), udp.getRPClosure());
		udp.addDiffProportions(udp.getObjectSet(), udp.getRPClosure());
		// The temporary file is deleted when the JVM exits.
		File file = File.createTempFile("eudoxos", ".udpm");
		file.deleteOnExit();

		// one row per aspect and per difference
		assertEquals(2 + 13, new DelimitedTextFileUDPExporter<String, String>(",").exportUDPMatrix(file.getPath(), udp));
		// A fresh matrix that only the importer fills.
		UtilityDifferenceRPMatrix<String, String> loaded = new UtilityDifferenceRPMatrix<String, String>();
		new DelimitedTextFileUDPImporter(",").importIntoUDPMatrix(file.getPath(), loaded);

		// The round trip must keep the objects, the stored rows, the derived closure, a stored
		// proportion and the aggregated utilities.
		assertEquals(udp.getAllConsequences(), loaded.getAllConsequences());
		assertEquals(udp.toString(), loaded.toString());
		assertEquals(udp.toString(udp.getRPClosure()), loaded.toString(loaded.getRPClosure()));
		assertEquals(2.0, loaded.getProportion(ab, xy), EPSILON);
		assertEquals(udp.getAggregatedUtility(udp.cloneRPMatrix()), loaded.getAggregatedUtility(loaded.cloneRPMatrix()));
	}
}
