/*
 * Exercises RPMatrix from a single main that runs six independent scenarios in sequence. Each
 * scenario builds a fresh matrix over the objects 1 to 4, or over CA wrappers of them. It adds
 * relation pairs with setR or setS and proportions with setProportion, printing the matrix after
 * each step. The scenarios then print the closure from getRPClosure through toString or toStringR,
 * and print any non-empty collision map a setter returns. Only the double constants are shared
 * between scenarios, and nothing checks the output automatically, so results must be read from the
 * console.
 */
import java.util.Map;

import se.ralvibex.drp.eudoxos2.CA;
import se.ralvibex.drp.eudoxos2.RP;
import se.ralvibex.drp.eudoxos2.RPMatrix;

public class TestProportionMatrix {
	/**
	 * Proportion values passed to setProportion; the digits in each name give the objects the
	 * value is meant to span.
	 */
	private static final double P12 = 1.5;
	private static final double P23 = 2.0;
	private static final double P34 = 1.0;
	private static final double P123 = 3.0;
	private static final double P234 = 2.0;
	private static final double P1234 = 3.0;

	public static void main(String[] args) {
		// Each call builds its own matrix, so the order here only affects the order of console
		// output.
		testTransitiveClosureR();
		testTransitiveClosureP();
		testNotConsistentPR();
		testNotConsistentRP();
		testEqClasses();
		testExport();
	}

	/** transitive closure on relation */
	private static void testTransitiveClosureR() {
		System.out.println("--- testTransitiveClosureR ---");
		RPMatrix<Integer> proportionMatrix = new RPMatrix<>();
		proportionMatrix.addToObjectSet(1);
		proportionMatrix.addToObjectSet(2);
		proportionMatrix.addToObjectSet(3);
		proportionMatrix.addToObjectSet(4);
		System.out.println(proportionMatrix);
		// The three pairs set here chain 3 to 1, 1 to 2 and 2 to 4, so 3 reaches 4 only through
		// two intermediate objects, giving the closure below a two-step path to work on.
		proportionMatrix.setS(1,2);
		System.out.println(proportionMatrix);
		proportionMatrix.setR(3,1);
		System.out.println(proportionMatrix);
		proportionMatrix.setR(2, 4);
		System.out.println(proportionMatrix);
		Map<Integer, Map<Integer, RP>> tC = proportionMatrix.getRPClosure();
		// Printed with toStringR, whereas the other scenarios print their closures with toString.
		System.out.println(proportionMatrix.toStringR(tC));
	}

	/** transitive closure on proportion */
	private static void testTransitiveClosureP() {
		System.out.println("--- testTransitiveClosureP ---");
		RPMatrix<Integer> proportionMatrix = new RPMatrix<>();
		proportionMatrix.addToObjectSet(1);
		proportionMatrix.addToObjectSet(2);
		proportionMatrix.addToObjectSet(3);
		proportionMatrix.addToObjectSet(4);
		System.out.println(proportionMatrix);
		// Each relation pair is followed by a proportion on the objects it links, here 1 to 2 with
		// 1.5.
		proportionMatrix.setR(1,2);
		proportionMatrix.setProportion(1, 2, P12);
		System.out.println(proportionMatrix);
		proportionMatrix.setR(1,3);
		// The relation was set as 1,3 but the proportion is given on 3,1 with the reciprocal 1/3.0
		// ≈ 0.333, so setProportion is exercised on the reversed pair.
		proportionMatrix.setProportion(3, 1, 1/P123);
		System.out.println(proportionMatrix);
		proportionMatrix.setR(2, 4);
		proportionMatrix.setProportion(2, 4, P23);
		System.out.println(proportionMatrix);
		Map<Integer, Map<Integer, RP>> tC = proportionMatrix.getRPClosure();
		System.out.println(proportionMatrix.toString(tC));
	}
	
	/** export in toString..*/
	private static void testExport() {
		System.out.println("--- testExport ---");
		RPMatrix<CA<String, String>> proportionMatrix = new RPMatrix<>();
		proportionMatrix.addToObjectSet(new CA<>("1","1"));
		proportionMatrix.addToObjectSet(new CA<>("2","1"));
		proportionMatrix.addToObjectSet(new CA<>("3","1"));
		proportionMatrix.addToObjectSet(new CA<>("4","1"));
		System.out.println(proportionMatrix);
		// Every call creates fresh CA instances instead of reusing the four added above, so
		// whether these pairs address the added objects depends on how CA compares instances.
		proportionMatrix.setS(new CA<>("1","1"), new CA<>("2","1"));
		proportionMatrix.setProportion(new CA<>("1","1"), new CA<>("2","1"), P12);
		System.out.println(proportionMatrix);
		proportionMatrix.setS(new CA<>("1","1"), new CA<>("3","1"));
		// Proportion 1/3.0 ≈ 0.333 on the pair 1,3, given in the same order as the setS call
		// before it.
		proportionMatrix.setProportion(new CA<>("1","1"), new CA<>("3","1"), 1/P123);
		System.out.println(proportionMatrix);
		proportionMatrix.setS(new CA<>("2","1"), new CA<>("4","1"));
		proportionMatrix.setProportion(new CA<>("2","1"), new CA<>("4","1"), P234);
		System.out.println(proportionMatrix);
	}


	/** inconsistency: proportion relation to not relation */
	private static void testNotConsistentPR() {
		System.out.println("--- testNotConsistentPR ---");
		RPMatrix<Integer> proportionMatrix = new RPMatrix<Integer>();
		proportionMatrix.addToObjectSet(1);
		proportionMatrix.addToObjectSet(2);
		proportionMatrix.addToObjectSet(3);
		proportionMatrix.addToObjectSet(4);
		// Starts from 1,2 with proportion 1.5, then adds the relation 3,1 with no proportion yet.
		proportionMatrix.setR(1,2);
		proportionMatrix.setProportion(1, 2, P12);
		System.out.println(proportionMatrix);
		proportionMatrix.setR(3,1);
		System.out.println(proportionMatrix);
		// not consistent
		proportionMatrix.setProportion(3, 1, P123);
		System.out.println(proportionMatrix);
		Map<Integer, Map<Integer, RP>> tC = proportionMatrix.getRPClosure();
		System.out.println(proportionMatrix.toString(tC));
		// inconsistent
		Map<Integer, Map<Integer, RP>> collisions = proportionMatrix.setR(2,3);
		// Adding 2,3 closes the cycle 1,2 then 2,3 then 3,1. setR returns the collisions in the
		// same nested map type as the closure, and the map is printed only when non-empty.
		if (!collisions.isEmpty()) {
			System.out.println("Collisions:\n" + proportionMatrix.toString(collisions));
		}
		System.out.println(proportionMatrix);
	}
	
	/** inconsistency: not relation to proportion */
	private static void testNotConsistentRP() {
		System.out.println("--- testNotConsistentRP ---");
		RPMatrix<Integer> proportionMatrix = new RPMatrix<Integer>();
		proportionMatrix.addToObjectSet(1);
		proportionMatrix.addToObjectSet(2);
		proportionMatrix.addToObjectSet(3);
		proportionMatrix.addToObjectSet(4);
		// Sets 1,2 with 1.5 and 3,1 before trying the opposite direction 1,3 below.
		proportionMatrix.setR(1,2);
		proportionMatrix.setProportion(1, 2, P12);
		System.out.println(proportionMatrix);
		proportionMatrix.setR(3,1);
		System.out.println(proportionMatrix);
		// inconsistent
		Map<Integer, Map<Integer, RP>> collisions = proportionMatrix.setR(1,3);
		if (!collisions.isEmpty()) {
			System.out.println("Collisions:\n" + proportionMatrix.toString(collisions));
		}
		System.out.println(proportionMatrix);
		// The proportion 3.0 is then set on the same 1,3 pair; setProportion also returns a
		// collision map, checked the same way.
		collisions = proportionMatrix.setProportion(1, 3, P123);
		if (!collisions.isEmpty()) {
			System.out.println("Collisions:\n" + proportionMatrix.toString(collisions));
		}
		System.out.println(proportionMatrix);
	}

	/** equivalence classes on relation */	
	private static void testEqClasses() {
		System.out.println("--- testEqClasses ---");
		RPMatrix<Integer> proportionMatrix = new RPMatrix<Integer>();
		proportionMatrix.addToObjectSet(1);
		proportionMatrix.addToObjectSet(2);
		proportionMatrix.addToObjectSet(3);
		proportionMatrix.addToObjectSet(4);
		// The five pairs 1,2; 3,1; 2,4; 3,4; 4,1 contain the cycle 1,2 then 2,4 then 4,1, and 3
		// points into that cycle through both 1 and 4.
		proportionMatrix.setR(1,2);
		System.out.println(proportionMatrix);	
		proportionMatrix.setR(3,1);
		System.out.println(proportionMatrix);
		proportionMatrix.setR(2,4);
		System.out.println(proportionMatrix);	
		proportionMatrix.setR(3,4);
		System.out.println(proportionMatrix);	
		proportionMatrix.setR(4,1);
		System.out.println(proportionMatrix);		
		// equivalenceClasses is printed twice: once without arguments on the matrix as set, and
		// once on the closure tC, so the two results can be compared.
		System.out.println(proportionMatrix.equivalenceClasses());
		Map<Integer, Map<Integer, RP>> tC = proportionMatrix.getRPClosure();
		System.out.println(proportionMatrix.toString(tC));	
		System.out.println(proportionMatrix.equivalenceClasses(tC));
	}
	
}
