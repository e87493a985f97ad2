/*
 * Checks RPMatrix<Integer> by calling its setters and reading back the relations R, S and Q, the
 * stored proportions and the derived closure. Each test builds a fresh matrix, adds objects with
 * addToObjectSet, and then calls setR, setS or setProportion. Every setter returns a nested map
 * keyed by the two objects. The tests treat an empty map as acceptance, and a non-empty map as a
 * rejected change that they then find was not stored. getRPClosure returns the same nested-map
 * shape, and isPTotal, toString and equivalenceClasses take that map as input.
 */
package se.ralvibex.drp.eudoxos2.test;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import se.ralvibex.drp.eudoxos2.Diff;
import se.ralvibex.drp.eudoxos2.RP;
import se.ralvibex.drp.eudoxos2.RPMatrix;

public class ProportionMatrixTest {

	/**
	 * Tolerance for every double comparison, since values such as 1.0 / 6.0 are not exact in
	 * binary floating point.
	 */
	private final static double EPSILON = 0.000001;
	
	/**
	 * Each name gives its two endpoints in order, so d12_1 goes from 1 to 2 and d21_1 goes the
	 * other way; setUp builds all of them with third argument 1.
	 */
	private Diff d12_1; 
	private Diff d21_1; 
	private Diff d13_1; 
	private Diff d31_1; 
	private Diff d14_1; 
	private Diff d41_1; 
	
	private Diff d23_1; 
	private Diff d32_1; 
	private Diff d24_1; 
	private Diff d42_1; 
	
	private Diff d34_1; 
	private Diff d43_1; 
	
	/**
	 * Proportions along the chain 1, 2, 3, 4; the products below give the values across several
	 * steps.
	 */
	private final double P12_1 = 2.0;
	private final double P23_1 = 3.0;
	private final double P34_1 = 1.0;
	
	/**
	 * P123_1 = 2.0 * 3.0 = 6.0, P234_1 = 3.0 * 1.0 = 3.0 and P1234_1 = 6.0; the tests write these
	 * numbers as literals.
	 */
	private final double P123_1 = P12_1 * P23_1;
	private final double P234_1 = P23_1 * P34_1;
	private final double P1234_1 = P12_1 * P23_1 * P34_1;
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
		// JUnit runs this before each test, so every test gets new Diff instances, covering both
		// directions of all six pairs of objects 1 to 4.
		d12_1 = new Diff<Integer, Integer>(1, 2, 1);
		d21_1 = new Diff<Integer, Integer>(2, 1, 1);
		
		d13_1 = new Diff<Integer, Integer>(1, 3, 1);
		d31_1 = new Diff<Integer, Integer>(3, 1, 1);
		
		d14_1 = new Diff<Integer, Integer>(1, 4, 1);
		d41_1 = new Diff<Integer, Integer>(4, 1, 1);
		
		d23_1 = new Diff<Integer, Integer>(2, 3, 1);
		d32_1 = new Diff<Integer, Integer>(3, 2, 1);
		
		d24_1 = new Diff<Integer, Integer>(2, 4, 1);
		d42_1 = new Diff<Integer, Integer>(4, 2, 1);
		
		
		d34_1 = new Diff<Integer, Integer>(3, 4, 1);
		d43_1 = new Diff<Integer, Integer>(4, 3, 1);
	}

	@After
	public void tearDown() throws Exception {
	}

	/**
	 * The second addToObjectSet(1) leaves the object that is already in the set alone: it throws
	 * nothing and the set still holds one object.
	 */
	@Test
	public void testObjectSet() {
		RPMatrix<Integer> proportionMatrix = new RPMatrix<Integer>();
		// A new matrix starts with an empty object set.
		assertEquals(0, proportionMatrix.getObjectSet().size());
		
		assertFalse(proportionMatrix.getObjectSet().contains(1));
		
		proportionMatrix.addToObjectSet(1);
		assertEquals(1, proportionMatrix.getObjectSet().size());
		
		assertTrue(proportionMatrix.getObjectSet().contains(1));
		
		proportionMatrix.addToObjectSet(1);
		assertEquals(1, proportionMatrix.getObjectSet().size());
	}

	/**
	 * The applied closure stores no entry for the pairs it left open, such as 1 and 3, and removing
	 * 3 keeps the relations of the other objects.
	 */
	@Test
	public void testRemoveFromObjectSetKeepsOtherRows() {
		RPMatrix<Integer> proportionMatrix = new RPMatrix<Integer>();
		proportionMatrix.addToObjectSet(1);
		proportionMatrix.addToObjectSet(2);
		proportionMatrix.addToObjectSet(3);
		// The empty collision map shows that 1 S 2 was accepted before the closure replaces the
		// stored relations.
		assertTrue(proportionMatrix.setS(1, 2).isEmpty());
		proportionMatrix.replaceWithRPClosure();

		proportionMatrix.removeFromObjectSet(3);
		assertFalse(proportionMatrix.getObjectSet().contains(3));
		assertTrue(proportionMatrix.S(1, 2));
	}

	@Test
	public void testConsistentRelations() {
		RPMatrix<Integer> proportionMatrix = new RPMatrix<Integer>();
		proportionMatrix.addToObjectSet(1);
		
		// Adding an object already relates it to itself, with no setR call.
		assertTrue(proportionMatrix.R(1, 1));
		
		proportionMatrix.addToObjectSet(2);
		assertTrue(proportionMatrix.R(2, 2));
		
		// An empty map means the relation was stored, as the next assertion confirms.
		Map<Integer, Map<Integer,RP>> collisions = proportionMatrix.setR(1, 2);
		assertTrue(collisions.isEmpty());
		
		assertTrue(proportionMatrix.R(1, 2));
		
		proportionMatrix.addToObjectSet(3);
		assertTrue(proportionMatrix.R(3, 3));
		
		collisions = proportionMatrix.setR(2, 3);
		assertTrue(collisions.isEmpty());
		
		assertTrue(proportionMatrix.R(2, 3));
		
		// 1 R 3 agrees with the chain 1 R 2 R 3, so no collision arises.
		collisions = proportionMatrix.setR(1, 3);
		assertTrue(collisions.isEmpty());
		
		assertTrue(proportionMatrix.R(1, 3));
	}
	
	@Test
	public void testConsistentProportions() {
		RPMatrix<Integer> proportionMatrix = new RPMatrix<Integer>();
		proportionMatrix.addToObjectSet(1);
		// Each object's proportion to itself is 1.0 as soon as it is added.
		assertEquals(1.0, proportionMatrix.getProportion(1, 1), EPSILON);
		
		proportionMatrix.addToObjectSet(2);
		assertEquals(1.0, proportionMatrix.getProportion(2, 2), EPSILON);
		
		proportionMatrix.addToObjectSet(3);
		assertEquals(1.0, proportionMatrix.getProportion(3, 3), EPSILON);
		
		Map<Integer, Map<Integer,RP>> collisions = proportionMatrix.setR(1, 2);
		assertTrue(collisions.isEmpty());
		assertTrue(proportionMatrix.R(1, 2));
		
		// With only 1 R 2 set, the proportion is rejected; the steps below show that it is
		// accepted once S holds.
		collisions = proportionMatrix.setProportion(1, 2, 2.0);
		assertFalse(collisions.isEmpty());
		assertFalse(proportionMatrix.hasProportion(1, 2));
		
		collisions = proportionMatrix.setS(1, 2);
		assertTrue(collisions.isEmpty());
		
		collisions = proportionMatrix.setProportion(1, 2, 2.0);
		assertTrue(collisions.isEmpty());
		assertTrue(proportionMatrix.hasProportion(1, 2));
		assertEquals(2.0, proportionMatrix.getProportion(1, 2), EPSILON);
		
		collisions = proportionMatrix.setS(2, 3);
		assertTrue(collisions.isEmpty());
		
		// S(2, 3) also makes R(2, 3) true but leaves R(3, 2) false, so S runs one way.
		assertTrue(proportionMatrix.R(2, 3));
		assertFalse(proportionMatrix.R(3, 2));
		
		assertTrue(proportionMatrix.S(2, 3));
		
		collisions = proportionMatrix.setProportion(2, 3, 3.0);
		assertTrue(collisions.isEmpty());
		assertEquals(3.0, proportionMatrix.getProportion(2, 3), EPSILON);
		
		// R(1, 3) agrees with 1 S 2 S 3 and is accepted.
		collisions = proportionMatrix.setR(1, 3);
		assertTrue(collisions.isEmpty());
		assertTrue(proportionMatrix.R(1, 3));
		
		// The RP closure already holds 1 S 3 with 6.0 = P123_1 (from 1→2 = 2.0 and 2→3 = 3.0), and
		// setProportion checks against the closure, so 6.0 is accepted here before setS(1, 3).
		collisions = proportionMatrix.setProportion(1, 3, 6.0);
		assertTrue(collisions.isEmpty());
		assertEquals(6.0, proportionMatrix.getProportion(1, 3), EPSILON);
		
		// Raising 1 R 3 to 1 S 3 causes no collision; 6.0 is then set again and checked through
		// hasProportion.
		collisions = proportionMatrix.setS(1, 3);
		assertTrue(collisions.isEmpty());
		assertTrue(proportionMatrix.R(1, 3));
		assertFalse(proportionMatrix.R(3, 1));
		
		collisions = proportionMatrix.setProportion(1, 3, 6.0);
		assertTrue(collisions.isEmpty());
		assertTrue(proportionMatrix.hasProportion(1, 3));
		assertEquals(6.0, proportionMatrix.getProportion(1, 3), EPSILON);
		
	}
	
	@Test
	public void testUndefinedRelation() {
		RPMatrix<Integer> proportionMatrix = new RPMatrix<Integer>();
		proportionMatrix.addToObjectSet(1);
		proportionMatrix.addToObjectSet(2);
		
		// No relation between 1 and 2 is set, so the proportion is rejected and the collision map
		// holds an entry at [1][2].
		Map<Integer, Map<Integer,RP>> collisions = proportionMatrix.setProportion(1, 2, 2.0);
		assertFalse(collisions.isEmpty());
		assertNotNull(collisions.get(1).get(2));
		
		
		
	}
	
	@Test
	public void testInconsistentRelation() {
		RPMatrix<Integer> proportionMatrix = new RPMatrix<Integer>();
		proportionMatrix.addToObjectSet(1);
		proportionMatrix.addToObjectSet(2);
		proportionMatrix.addToObjectSet(3);
		proportionMatrix.addToObjectSet(4);
		
		// 1 S 2 and 3 S 1 together give the chain 3, 1, 2.
		Map<Integer, Map<Integer,RP>> collisions = proportionMatrix.setS(1, 2);
		assertTrue(collisions.isEmpty());
		assertTrue(proportionMatrix.R(1, 2));
		
		collisions = proportionMatrix.setS(3, 1);
		assertTrue(collisions.isEmpty());
		assertTrue(proportionMatrix.R(3, 1));
		
		// 2 R 3 runs against the chain 3 S 1 S 2, so it collides and is not stored; the reverse, 3
		// R 2, follows the chain and is accepted.
		collisions = proportionMatrix.setR(2, 3);
		assertFalse(collisions.isEmpty());
		assertFalse(proportionMatrix.R(2, 3));
		
		collisions = proportionMatrix.setR(3, 2);
		assertTrue(collisions.isEmpty());
		assertTrue(proportionMatrix.R(3, 2));
	}
	
	@Test
	public void testInconsistentProportion1() {
		RPMatrix<Integer> proportionMatrix = new RPMatrix<Integer>();
		proportionMatrix.addToObjectSet(1);
		proportionMatrix.addToObjectSet(2);
		proportionMatrix.addToObjectSet(3);
		proportionMatrix.addToObjectSet(4);
		
		Map<Integer, Map<Integer,RP>> collisions = proportionMatrix.setS(1, 2);
		assertTrue(collisions.isEmpty());
		assertTrue(proportionMatrix.R(1, 2));
		assertFalse(proportionMatrix.R(2, 1));
		
		collisions = proportionMatrix.setProportion(1, 2, 2.0);
		assertTrue(collisions.isEmpty());
		assertEquals(2.0, proportionMatrix.getProportion(1, 2), EPSILON);
		
		collisions = proportionMatrix.setS(1, 3);
		assertTrue(collisions.isEmpty());
		assertTrue(proportionMatrix.R(1, 3));
		assertFalse(proportionMatrix.R(3, 1));
				
		// The proportion is given from 3 to 1 as 1/6, the reciprocal of 6.0 from 1 to 3.
		collisions = proportionMatrix.setProportion(3, 1, 1.0 / 6.0);
		assertTrue(collisions.isEmpty());
		assertEquals(1.0 / 6.0 , proportionMatrix.getProportion(3, 1), EPSILON);
		
		// With 1→2 = 2.0 and 1→3 = 6.0, the value 2→3 works out to 6.0 / 2.0 = 3.0 > 1, so 3 R 2
		// collides while 2 R 3 and 2 S 3 are accepted.
		collisions = proportionMatrix.setR(3, 2);
		assertFalse(collisions.isEmpty());
		assertFalse(proportionMatrix.R(3, 2));
		
		collisions = proportionMatrix.setR(2, 3);
		assertTrue(collisions.isEmpty());
		assertTrue(proportionMatrix.R(2, 3));
		
		collisions = proportionMatrix.setS(2, 3);
		assertTrue(collisions.isEmpty());
		assertTrue(proportionMatrix.S(2, 3));
		assertFalse(proportionMatrix.S(3, 2));
		
		// 1.0 disagrees with the 3.0 derived above and is rejected; its reciprocal 1.0 / 3.0, set
		// from 3 to 2, is accepted.
		collisions = proportionMatrix.setProportion(2, 3, 1.0);
		assertFalse(collisions.isEmpty());
		assertFalse(proportionMatrix.hasProportion(2, 3));
		
		collisions = proportionMatrix.setProportion(3, 2, 1.0 / 3.0);
		assertTrue(collisions.isEmpty());
		assertTrue(proportionMatrix.hasProportion(3, 2));
		assertEquals(1.0 / 3.0 , proportionMatrix.getProportion(3, 2), EPSILON);
	}
	
	@Test
	public void testInconsistentProportion2() {
		RPMatrix<Integer> proportionMatrix = new RPMatrix<Integer>();
		proportionMatrix.addToObjectSet(1);
		proportionMatrix.addToObjectSet(2);
		proportionMatrix.addToObjectSet(3);
		proportionMatrix.addToObjectSet(4);
		
		Map<Integer, Map<Integer,RP>> collisions = proportionMatrix.setS(1, 2);
		assertTrue(collisions.isEmpty());
		assertTrue(proportionMatrix.R(1, 2));
		assertFalse(proportionMatrix.R(2, 1));
		
		collisions = proportionMatrix.setProportion(1, 2, 2.0);
		assertTrue(collisions.isEmpty());
		assertEquals(2.0, proportionMatrix.getProportion(1, 2), EPSILON);
		
		// Setting R both ways between 1 and 3 makes Q hold in both directions.
		collisions = proportionMatrix.setR(3, 1);
		assertTrue(collisions.isEmpty());
		assertTrue(proportionMatrix.R(3, 1));
		
		collisions = proportionMatrix.setR(1, 3);
		assertTrue(collisions.isEmpty());
		assertTrue(proportionMatrix.Q(1, 3));
		assertTrue(proportionMatrix.Q(3, 1));
		
		// Under Q, 6.0 collides and 1.0 is stored for 1 to 3.
		collisions = proportionMatrix.setProportion(1, 3, 6.0);
		assertFalse(collisions.isEmpty());
		assertFalse(proportionMatrix.hasProportion(1, 3));
		
		collisions = proportionMatrix.setProportion(1, 3, 1.0);
		assertTrue(collisions.isEmpty());
		assertTrue(proportionMatrix.hasProportion(1, 3));
		assertEquals(1.0, proportionMatrix.getProportion(1, 3), EPSILON);
	}
	
	@Test
	public void testTransitiveClosure() {
		RPMatrix<Integer> proportionMatrix = new RPMatrix<Integer>();
		proportionMatrix.addToObjectSet(1);
		proportionMatrix.addToObjectSet(2);
		proportionMatrix.addToObjectSet(3);
		proportionMatrix.addToObjectSet(4);
		
		// Given values are 1→2 = 2.0, 1→3 = 6.0 and 2→4 = 3.0; the closure must derive every other
		// pair from these.
		Map<Integer, Map<Integer,RP>> collisions = proportionMatrix.setS(1, 2);
		assertTrue(collisions.isEmpty());
		collisions = proportionMatrix.setProportion(1, 2, 2.0);
		assertTrue(collisions.isEmpty());
		
		collisions = proportionMatrix.setS(1, 3);
		assertTrue(collisions.isEmpty());
		collisions = proportionMatrix.setProportion(1, 3, 6.0);
		assertTrue(collisions.isEmpty());
		
		collisions = proportionMatrix.setS(2, 4);
		assertTrue(collisions.isEmpty());
		collisions = proportionMatrix.setProportion(2, 4, 3.0);
		assertTrue(collisions.isEmpty());
		
		// Prints the stored matrix and then the closure; nothing is asserted on the text.
		System.out.println(proportionMatrix);
		
		Map<Integer, Map<Integer,RP>>  tC = proportionMatrix.getRPClosure();
		System.out.println(proportionMatrix.toString(tC));
		
		assertTrue(proportionMatrix.isPTotal(tC));
		
		// tC maps a first object to a second object to an RP, and the assertions read its R and
		// proportion fields.
		assertTrue(tC.get(1).get(2).R);
		assertFalse(tC.get(2).get(1).R);
		
		assertTrue(tC.get(1).get(3).R);
		assertFalse(tC.get(3).get(1).R);
		
		assertTrue(tC.get(1).get(4).R);
		assertFalse(tC.get(4).get(1).R);
		
		assertTrue(tC.get(2).get(3).R);
		assertFalse(tC.get(3).get(2).R);
		
		assertTrue(tC.get(2).get(4).R);
		assertFalse(tC.get(4).get(2).R);
		
		// 1→3 = 6.0 and 1→4 = 2.0 * 3.0 = 6.0, so 3 and 4 stand in proportion 6.0 / 6.0 = 1.0 and
		// are related both ways.
		assertTrue(tC.get(4).get(3).R);
		assertTrue(tC.get(3).get(4).R);
		
		// 2→3 = 6.0 / 2.0 = 3.0, with the reciprocal 1/3 in the other direction.
		assertEquals(3.0, tC.get(2).get(3).proportion, EPSILON);
		assertEquals(1.0 / 3.0, tC.get(3).get(2).proportion, EPSILON);
		
		assertEquals(1.0, tC.get(3).get(4).proportion, EPSILON);
		assertEquals(1.0, tC.get(4).get(3).proportion, EPSILON);
		
		// 1→4 is reached through 2 as 2.0 * 3.0 = 6.0.
		assertEquals(6.0, tC.get(1).get(4).proportion, EPSILON);
		assertEquals(1.0 / 6.0, tC.get(4).get(1).proportion, EPSILON);
	}
	
	@Test
	public void testEqClasses() {
		RPMatrix<Integer> proportionMatrix = new RPMatrix<Integer>();
		proportionMatrix.addToObjectSet(1);
		proportionMatrix.addToObjectSet(2);
		proportionMatrix.addToObjectSet(3);
		proportionMatrix.addToObjectSet(4);
		
		// 1 R 2, 2 R 4 and 4 R 1 form a cycle, while 3 relates only outward, to 1 and 4.
		Map<Integer, Map<Integer,RP>> collisions = proportionMatrix.setR(1, 2);
		assertTrue(collisions.isEmpty());
		assertTrue(proportionMatrix.R(1, 2));
		
		collisions = proportionMatrix.setR(3, 1);
		assertTrue(collisions.isEmpty());
		assertTrue(proportionMatrix.R(3, 1));
		
		collisions = proportionMatrix.setR(2, 4);
		assertTrue(collisions.isEmpty());
		assertTrue(proportionMatrix.R(2, 4));
		
		collisions = proportionMatrix.setR(3, 4);
		assertTrue(collisions.isEmpty());
		assertTrue(proportionMatrix.R(3, 4));
		
		collisions = proportionMatrix.setR(4, 1);
		// No direct assertion follows; the cycle is checked through the classes below.
		assertTrue(collisions.isEmpty());
		
		
		Map<Integer, Map<Integer,RP>>  tC = proportionMatrix.getRPClosure();
		
		List<TreeSet<Integer>> eqClasses = proportionMatrix.equivalenceClasses(tC);
		
		// The cycle gives the class {1, 2, 4}, and 3 stands alone, so there are two classes.
		assertEquals(2, eqClasses.size());
		
	}
	
	
}
