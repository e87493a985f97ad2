/*
 * Builds a UtilityDifferenceRPMatrix over three consequences, c1 to c3, under two aspects, 1 and
 * 2, and walks it from per-aspect relations to aggregated utility. setCS orders consequences
 * within each aspect, and getCR(aspect) returns that aspect's matrix, whose relation, closure and
 * equivalence classes are printed. Diff objects then carry proportions between differences,
 * including one that spans both aspects. The closure of the whole matrix then feeds
 * equivalenceClasses and getAggregatedUtility, and getAggregates is printed alongside.
 */
import java.util.List;
import java.util.Map;

import se.ralvibex.drp.eudoxos2.CA;
import se.ralvibex.drp.eudoxos2.Diff;
import se.ralvibex.drp.eudoxos2.RP;
import se.ralvibex.drp.eudoxos2.UtilityDifferenceRPMatrix;

public class TestUtilityDifferenceProportions {
	
	/* utility values type 1 */
	private static final double D21_1 = 0.5;
	private static final double D23_1 = 0.2;
	private static final double D31_1 = 0.3;
	/* utility values type 2 */
	private static final double D12_2 = 0.4;
	private static final double D13_2 = 0.6;
	private static final double D23_2 = 0.2;
	/* proportions type 1 */
	private static final double P21_1_23_1 = D21_1/D23_1;
	private static final double P21_1_31_1 = D21_1/D31_1;
	/* proportions type 2 */
	private static final double P12_2_23_2 = D12_2/D23_2;
	private static final double P13_2_23_2 = D13_2/D23_2;
	private static final double P23_1_23_2 = 0.75;
	/* objects */
	private static final Diff<Integer, Integer> d12_1 = new Diff<>(1, 2, 1);
	private static final Diff<Integer, Integer> d13_1 = new Diff<>(1, 3, 1);
	private static final Diff<Integer, Integer> d23_1 = new Diff<>(2, 3, 1);
	private static final Diff<Integer, Integer> d21_1 = new Diff<>(2, 1, 1);
	private static final Diff<Integer, Integer> d31_1 = new Diff<>(3, 1, 1);
	private static final Diff<Integer, Integer> d32_1 = new Diff<>(3, 2, 1);
	private static final Diff<Integer, Integer> d12_2 = new Diff<>(1, 2, 2);
	private static final Diff<Integer, Integer> d13_2 = new Diff<>(1, 3, 2);
	private static final Diff<Integer, Integer> d23_2 = new Diff<>(2, 3, 2);
	private static final Diff<Integer, Integer> d21_2 = new Diff<>(2, 1, 2);
	private static final Diff<Integer, Integer> d31_2 = new Diff<>(3, 1, 2);
	private static final Diff<Integer, Integer> d32_2 = new Diff<>(3, 2, 2);

	public static void main(String[] args) {
		aggregateUtilityMeasure();
	}
	
	private static void aggregateUtilityMeasure() {
		System.out.println("--- From utility difference proportions to aggregate proportion and utility measure ---");

		// Six CA objects are added, pairing each consequence name with aspect 1 and again with
		// aspect 2, so c1 under aspect 1 and c1 under aspect 2 are distinct objects.
		UtilityDifferenceRPMatrix<String, Integer> dpMatrix = new UtilityDifferenceRPMatrix<>();
		CA<String, Integer> ca1 = new CA<String, Integer>("c1", 1);
		dpMatrix.addConsequence(ca1);
		CA<String, Integer> ca2 = new CA<String, Integer>("c2", 1);
		dpMatrix.addConsequence(ca2);
		CA<String, Integer> ca12 = new CA<String, Integer>("c1", 2);
		dpMatrix.addConsequence(ca12);
		CA<String, Integer> ca22 = new CA<String, Integer>("c2", 2);
		dpMatrix.addConsequence(ca22);
		CA<String, Integer> ca3 = new CA<String, Integer>("c3", 1);
		dpMatrix.addConsequence(ca3);
		CA<String, Integer> ca32 = new CA<String, Integer>("c3", 2);
		dpMatrix.addConsequence(ca32);

		System.out.println(dpMatrix.getAllConsequences());

		// relation
		dpMatrix.setCS(ca1, ca2);
		dpMatrix.setCS(ca2, ca3);
		dpMatrix.setCS(ca1, ca3);
		dpMatrix.setCS(ca22, ca12);
		dpMatrix.setCS(ca22, ca32);
		dpMatrix.setCS(ca32, ca12);
		// Aspect 1 orders c1 before c2, c2 before c3 and c1 before c3, while aspect 2 sets c2,c1,
		// c2,c3 and c3,c1. getCR takes the aspect number, so each print shows only that aspect's
		// pairs.
		System.out.println(dpMatrix.getCR(1).toStringR());
		System.out.println(dpMatrix.getCR(1).equivalenceClasses());
		System.out.println(dpMatrix.getCR(2).toStringR());
		System.out.println(dpMatrix.getCR(2).equivalenceClasses());
		// proportions
		Diff<String, Integer> d_ca1_1_ca2_1 = new Diff<>(ca1.consequence, ca2.consequence, ca1.aspect);
		Diff<String, Integer> d_ca2_1_ca3_1 = new Diff<>(ca2.consequence, ca3.consequence, ca2.aspect);
		// Every setProportion is preceded by setS on the same two diffs in the same order.
		dpMatrix.setS(d_ca2_1_ca3_1, d_ca1_1_ca2_1);
		dpMatrix.setProportion(d_ca2_1_ca3_1, d_ca1_1_ca2_1, 2.0);
		Diff<String, Integer> d_ca1_1_ca3_1 = new Diff<>(ca1.consequence, ca3.consequence, ca1.aspect);
		dpMatrix.setS(d_ca1_1_ca3_1, d_ca2_1_ca3_1);
		dpMatrix.setProportion(d_ca1_1_ca3_1, d_ca2_1_ca3_1, 1.5);
		Diff<String, Integer> d_ca2_2_ca3_2 = new Diff<>(ca22.consequence, ca32.consequence, ca22.aspect);
		// This pair links aspect 1 to aspect 2 with proportion 2.0; every other proportion here
		// stays within one aspect.
		dpMatrix.setS(d_ca2_1_ca3_1, d_ca2_2_ca3_2);
		dpMatrix.setProportion(d_ca2_1_ca3_1, d_ca2_2_ca3_2, 2.0);
		Diff<String, Integer> d_ca2_2_ca1_2 = new Diff<>(ca22.consequence, ca12.consequence, ca22.aspect);
		dpMatrix.setS(d_ca2_2_ca1_2, d_ca2_2_ca3_2);
		dpMatrix.setProportion(d_ca2_2_ca1_2, d_ca2_2_ca3_2, 4.0);
		Diff<String, Integer> d_ca3_2_ca1_2 = new Diff<>(ca32.consequence, ca12.consequence, ca32.aspect);
		dpMatrix.setS(d_ca3_2_ca1_2, d_ca2_2_ca3_2);
		dpMatrix.setProportion(d_ca3_2_ca1_2, d_ca2_2_ca3_2, 3.0);
		
		// Closures are taken per aspect first, then for the whole difference matrix below.
		Map<String, Map<String, RP>> tCCR1 = dpMatrix.getCR(1).getRPClosure();
		System.out.println(dpMatrix.getCR(1).equivalenceClasses(tCCR1));
		Map<String, Map<String, RP>> tCCR2 = dpMatrix.getCR(2).getRPClosure();
		System.out.println(dpMatrix.getCR(2).equivalenceClasses(tCCR2));
		System.out.println(dpMatrix.toString());
		Map<Diff<String, Integer>, Map<Diff<String, Integer>, RP>> tC = dpMatrix.getRPClosure();
		System.out.println(dpMatrix.toString(tC));
		System.out.println(dpMatrix.equivalenceClasses(tC));
		List<List<CA<String, Integer>>> aggregates = dpMatrix.getAggregates();
		System.out.println(aggregates + ": " + aggregates.size());
		// getAggregatedUtility receives the closure tC rather than the matrix alone. Its map is
		// keyed by the same list type that getAggregates returns, and both sizes are printed.
		Map<List<CA<String, Integer>>, Double> aggregatedUtility = dpMatrix.getAggregatedUtility(tC);
		System.out.println(aggregatedUtility + ": " + aggregatedUtility.size());
	}

}
