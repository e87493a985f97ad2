/*
 * Runs two cases on separate UtilityDifferenceRPMatrix instances holding eight integer-keyed CA
 * objects under the values 1, 2 and 3. Both cases add the same consequences, give the same setCS
 * pairs and the same setS chain of Diff values, and then assign ratios between Diff pairs with
 * setProportion. The cases differ only in the number used for the 6-to-5 difference and in one
 * extra setProportion call in savageInconsistent. After the ratios, each case prints per-group
 * closures and equivalence classes, the full closure, the aggregates and the aggregated utilities.
 */
import java.util.List;
import java.util.Map;

import se.ralvibex.drp.eudoxos2.CA;
import se.ralvibex.drp.eudoxos2.Diff;
import se.ralvibex.drp.eudoxos2.RP;
import se.ralvibex.drp.eudoxos2.UtilityDifferenceRPMatrix;

public class SavagesOmelett 
{
	private static void savage()
	{
		System.out.println("--- Savages omelett ---");

		UtilityDifferenceRPMatrix<Integer,Integer> dpMatrix = new UtilityDifferenceRPMatrix<Integer,Integer>();
		
		// A consequence (CA) of having an undamaged egg
		// (or dish) to eat selecting acts 1, 2 and 3
		CA<Integer, Integer> ca6_1 = new CA<Integer,Integer>(6,1);
		dpMatrix.addConsequence(ca6_1);
		
		CA<Integer, Integer> ca5_1 = new CA<Integer,Integer>(5,1);
		dpMatrix.addConsequence(ca5_1);
		
		CA<Integer, Integer> ca0_2 = new CA<Integer,Integer>(0,2);
		dpMatrix.addConsequence(ca0_2);
				
		// CA objects are added in mixed group order, so the groups come from the second
		// constructor argument and not from the order of the calls.
		CA<Integer, Integer> ca0_1 = new CA<Integer,Integer>(0,1);
		dpMatrix.addConsequence(ca0_1);
		
		CA<Integer, Integer> cam1_2 = new CA<Integer,Integer>(-1,2);
		dpMatrix.addConsequence(cam1_2);
		
		CA<Integer, Integer> ca0_3 = new CA<Integer,Integer>(0,3);
		dpMatrix.addConsequence(ca0_3);
		
		CA<Integer, Integer> cam1_3 = new CA<Integer,Integer>(-1,3);
		dpMatrix.addConsequence(cam1_3);
		
		CA<Integer, Integer> cam5_3 = new CA<Integer,Integer>(-5,3);
		dpMatrix.addConsequence(cam5_3);
		
		System.out.println(dpMatrix.getAllConsequences());
		
		// The consequences with the same aspect can be equivalence classed
		dpMatrix.setCS(ca6_1, ca5_1);
		// Group 1 gets all three pairs of 6, 5 and 0, including 6 with 0 directly.
		dpMatrix.setCS(ca5_1, ca0_1);
		dpMatrix.setCS(ca6_1, ca0_1);
		
		// Group 2 has only two consequences, so one pair covers it.
		dpMatrix.setCS(ca0_2, cam1_2);
		
		dpMatrix.setCS(ca0_3, cam1_3);
		dpMatrix.setCS(cam1_3, cam5_3);
		dpMatrix.setCS(ca0_3, cam5_3);
		
		// getCR is called with the same integers 1, 2 and 3 that were given as the second CA
		// argument.
		System.out.println(dpMatrix.getCR(1).toStringR());
		System.out.println(dpMatrix.getCR(2).toStringR());
		System.out.println(dpMatrix.getCR(3).toStringR());
				
		Diff<Integer,Integer> d_ca6_1_ca0_1 = new Diff<Integer,Integer>(ca6_1.consequence, ca0_1.consequence, ca6_1.aspect);
		// This Diff takes ca6_1.aspect rather than ca5_1.aspect. Both were built with 1, so the
		// value is the same.
		Diff<Integer,Integer> d_ca5_1_ca0_1 = new Diff<Integer,Integer>(ca5_1.consequence, ca0_1.consequence, ca6_1.aspect);
		
		// In the setS calls, the second Diff of each call is the first Diff of the next. The chain
		// runs 6-0 (1), 5-0 (1), 0 to -5 (3), -1 to -5 (3), 6-5 (1), 0 to -1 (3) and 0 to -1 (2).
		dpMatrix.setS(d_ca6_1_ca0_1, d_ca5_1_ca0_1);
		
		Diff<Integer,Integer> d_ca0_3_cam5_3 = new Diff<Integer,Integer>(ca0_3.consequence, cam5_3.consequence, ca0_3.aspect);
		
		dpMatrix.setS(d_ca5_1_ca0_1, d_ca0_3_cam5_3);
		
		Diff<Integer,Integer> d_cam1_3_cam5_3 = new Diff<Integer,Integer>(cam1_3.consequence, cam5_3.consequence, cam1_3.aspect);
		
		dpMatrix.setS(d_ca0_3_cam5_3, d_cam1_3_cam5_3);
		
		Diff<Integer,Integer> d_ca6_1_ca5_1 = new Diff<Integer,Integer>(ca6_1.consequence, ca5_1.consequence, ca6_1.aspect);
			
		dpMatrix.setS(d_cam1_3_cam5_3, d_ca6_1_ca5_1);
		
		Diff<Integer,Integer> d_ca0_3_cam1_3 = new Diff<Integer,Integer>(ca0_3.consequence, cam1_3.consequence, ca0_3.aspect);
		
		dpMatrix.setS(d_ca6_1_ca5_1, d_ca0_3_cam1_3);
		
		Diff<Integer,Integer> d_ca0_2_cam1_2 = new Diff<Integer,Integer>(ca0_2.consequence, cam1_2.consequence, ca0_2.aspect);
			
		dpMatrix.setS(d_ca0_3_cam1_3, d_ca0_2_cam1_2);
		
		System.out.println(dpMatrix.toStringR());
		System.out.println(dpMatrix.toStringR(dpMatrix.getRPClosure()));

		// The numbers are chosen so that 74 - 70 = 4 = utility65_1 and 27 - 25 = 2 = utility0m1_3.
		// This matches the pairs of differences that share an endpoint.
		double utility60_1 = 74;
		double utility50_1 = 70;
		double utility65_1 = 4;
		
		double utility0m1_2 = 1;
		
		double utility0m1_3 = 2;
		double utilitym1m5_3 = 25;
		double utility0m5_3 = 27;
		
		// Each ratio divides the numbers for the two Diff values in the order they are passed. For
		// example, 74 / 70 is about 1.057.
		Map<Diff<Integer,Integer>, Map<Diff<Integer,Integer>, RP>> collisions = 
				dpMatrix.setProportion(d_ca6_1_ca0_1, d_ca5_1_ca0_1, utility60_1/utility50_1);
		
		// The remaining ratios are 70 / 27 ≈ 2.593, 27 / 25 = 1.08, 25 / 4 = 6.25, 4 / 2 = 2.0 and
		// 2 / 1 = 2.0. Each later call overwrites collisions without printing it.
		collisions = dpMatrix.setProportion(d_ca5_1_ca0_1, d_ca0_3_cam5_3, utility50_1/utility0m5_3);
		collisions = dpMatrix.setProportion(d_ca0_3_cam5_3, d_cam1_3_cam5_3, utility0m5_3/utilitym1m5_3);
		collisions = dpMatrix.setProportion(d_cam1_3_cam5_3, d_ca6_1_ca5_1, utilitym1m5_3/utility65_1);
		collisions = dpMatrix.setProportion(d_ca6_1_ca5_1, d_ca0_3_cam1_3, utility65_1/utility0m1_3);
		
		collisions = dpMatrix.setProportion(d_ca0_3_cam1_3, d_ca0_2_cam1_2, utility0m1_3/utility0m1_2);
		
		Map<Integer, Map<Integer, RP>> tCCR = dpMatrix.getCR(1).getRPClosure();
		System.out.println(dpMatrix.getCR(1).equivalenceClasses(tCCR));
		
		tCCR = dpMatrix.getCR(2).getRPClosure();
		System.out.println(dpMatrix.getCR(2).equivalenceClasses(tCCR));
		
		tCCR = dpMatrix.getCR(3).getRPClosure();
		System.out.println(dpMatrix.getCR(3).equivalenceClasses(tCCR));
		
		System.out.println(dpMatrix.toString());
		
		// tC is computed once after all ratios are set, and the same map is printed and passed to
		// getAggregatedUtility.
		Map<Diff<Integer,Integer>, Map<Diff<Integer,Integer>, RP>> tC = dpMatrix.getRPClosure();
		System.out.println(dpMatrix.toString(tC));
		
		List<List<CA<Integer, Integer>>> aggregates = dpMatrix.getAggregates();
		System.out.println(aggregates + ": " + aggregates.size());
		
		Map<List<CA<Integer, Integer>>, Double> aggregatedUtility = dpMatrix.getAggregatedUtility(tC);
		
		System.out.println(aggregatedUtility + ": " + aggregatedUtility.size());
	}

	/**
	 * Repeats savage step for step with two changes: 5.5 for the 6-to-5 difference, and one extra
	 * setProportion call. The section header labels the case as inconsistent.
	 */
	private static void savageInconsistent()
	{
		System.out.println("--- Savages omelett (inkonsistent) ---");

		UtilityDifferenceRPMatrix<Integer,Integer> dpMatrix = new UtilityDifferenceRPMatrix<Integer,Integer>();
		
		// A consequence (CA) of having an undamaged egg
		// (or dish) to eat selecting acts 1, 2 and 3
		CA<Integer, Integer> ca6_1 = new CA<Integer,Integer>(6,1);
		dpMatrix.addConsequence(ca6_1);
		
		CA<Integer, Integer> ca5_1 = new CA<Integer,Integer>(5,1);
		dpMatrix.addConsequence(ca5_1);
		
		CA<Integer, Integer> ca0_2 = new CA<Integer,Integer>(0,2);
		dpMatrix.addConsequence(ca0_2);
				
		CA<Integer, Integer> ca0_1 = new CA<Integer,Integer>(0,1);
		dpMatrix.addConsequence(ca0_1);
		
		CA<Integer, Integer> cam1_2 = new CA<Integer,Integer>(-1,2);
		dpMatrix.addConsequence(cam1_2);
		
		CA<Integer, Integer> ca0_3 = new CA<Integer,Integer>(0,3);
		dpMatrix.addConsequence(ca0_3);
		
		CA<Integer, Integer> cam1_3 = new CA<Integer,Integer>(-1,3);
		dpMatrix.addConsequence(cam1_3);
		
		CA<Integer, Integer> cam5_3 = new CA<Integer,Integer>(-5,3);
		dpMatrix.addConsequence(cam5_3);
		
		System.out.println(dpMatrix.getAllConsequences());

		dpMatrix.setCS(ca6_1, ca5_1);
		dpMatrix.setCS(ca5_1, ca0_1);
		dpMatrix.setCS(ca6_1, ca0_1);
		
		dpMatrix.setCS(ca0_2, cam1_2);
		
		dpMatrix.setCS(ca0_3, cam1_3);
		dpMatrix.setCS(cam1_3, cam5_3);
		dpMatrix.setCS(ca0_3, cam5_3);
		
		System.out.println(dpMatrix.getCR(1).toStringR());
		System.out.println(dpMatrix.getCR(2).toStringR());
		System.out.println(dpMatrix.getCR(3).toStringR());
				
		Diff<Integer,Integer> d_ca6_1_ca0_1 = new Diff<Integer,Integer>(ca6_1.consequence, ca0_1.consequence, ca6_1.aspect);
		Diff<Integer,Integer> d_ca5_1_ca0_1 = new Diff<Integer,Integer>(ca5_1.consequence, ca0_1.consequence, ca6_1.aspect);
		
		dpMatrix.setS(d_ca6_1_ca0_1, d_ca5_1_ca0_1);
		
		Diff<Integer,Integer> d_ca0_3_cam5_3 = new Diff<Integer,Integer>(ca0_3.consequence, cam5_3.consequence, ca0_3.aspect);
		
		dpMatrix.setS(d_ca5_1_ca0_1, d_ca0_3_cam5_3);
		
		Diff<Integer,Integer> d_cam1_3_cam5_3 = new Diff<Integer,Integer>(cam1_3.consequence, cam5_3.consequence, cam1_3.aspect);
		
		dpMatrix.setS(d_ca0_3_cam5_3, d_cam1_3_cam5_3);
		
		Diff<Integer,Integer> d_ca6_1_ca5_1 = new Diff<Integer,Integer>(ca6_1.consequence, ca5_1.consequence, ca6_1.aspect);
			
		dpMatrix.setS(d_cam1_3_cam5_3, d_ca6_1_ca5_1);
		
		Diff<Integer,Integer> d_ca0_3_cam1_3 = new Diff<Integer,Integer>(ca0_3.consequence, cam1_3.consequence, ca0_3.aspect);
		
		dpMatrix.setS(d_ca6_1_ca5_1, d_ca0_3_cam1_3);
		
		Diff<Integer,Integer> d_ca0_2_cam1_2 = new Diff<Integer,Integer>(ca0_2.consequence, cam1_2.consequence, ca0_2.aspect);
			
		dpMatrix.setS(d_ca0_3_cam1_3, d_ca0_2_cam1_2);
		
		System.out.println(dpMatrix.toStringR());
		System.out.println(dpMatrix.toStringR(dpMatrix.getRPClosure()));

		double utility60_1 = 74;
		double utility50_1 = 70;
		// 5.5 no longer equals 74 - 70 = 4, so the 6-to-5 difference disagrees with the 6-0 and
		// 5-0 numbers set earlier.
		double utility65_1 = 5.5;
		
		double utility0m1_2 = 1;
		
		double utility0m1_3 = 2;
		double utilitym1m5_3 = 25;
		double utility0m5_3 = 27;
		
		Map<Diff<Integer,Integer>, Map<Diff<Integer,Integer>, RP>> collisions = 
				dpMatrix.setProportion(d_ca6_1_ca0_1, d_ca5_1_ca0_1, utility60_1/utility50_1);
		// Unlike in savage, every returned map is printed here, whether or not it is empty.
		System.out.println(dpMatrix.toString(collisions));

		// This pairs 5-0 with 6-5, a pair not linked by any setS call, with the ratio 70 / 5.5 ≈
		// 12.73.
		collisions = dpMatrix.setProportion(d_ca5_1_ca0_1, d_ca6_1_ca5_1, utility50_1/utility65_1);
			
		System.out.println(dpMatrix.toString(collisions));

		collisions = dpMatrix.setProportion(d_ca5_1_ca0_1, d_ca0_3_cam5_3, utility50_1/utility0m5_3);
		
		System.out.println(dpMatrix.toString(collisions));

		collisions = dpMatrix.setProportion(d_ca0_3_cam5_3, d_cam1_3_cam5_3, utility0m5_3/utilitym1m5_3);
		
		System.out.println(dpMatrix.toString(collisions));

		// With 5.5, this ratio becomes 25 / 5.5 ≈ 4.545 instead of 6.25, and the next one becomes
		// 5.5 / 2 = 2.75 instead of 2.0.
		collisions = dpMatrix.setProportion(d_cam1_3_cam5_3, d_ca6_1_ca5_1, utilitym1m5_3/utility65_1);
	
		System.out.println(dpMatrix.toString(collisions));

		collisions = dpMatrix.setProportion(d_ca6_1_ca5_1, d_ca0_3_cam1_3, utility65_1/utility0m1_3);
		
		System.out.println(dpMatrix.toString(collisions));

		collisions = dpMatrix.setProportion(d_ca0_3_cam1_3, d_ca0_2_cam1_2, utility0m1_3/utility0m1_2);
		
		System.out.println(dpMatrix.toString(collisions));
		
		// Each group's closure is kept under its own name and passed back to the same getCR result
		// it came from.
		Map<Integer, Map<Integer, RP>> tCCR1 = dpMatrix.getCR(1).getRPClosure();
		System.out.println(dpMatrix.getCR(1).equivalenceClasses(tCCR1));
		
		Map<Integer, Map<Integer, RP>> tCCR2 = dpMatrix.getCR(2).getRPClosure();
		System.out.println(dpMatrix.getCR(2).equivalenceClasses(tCCR2));
		
		Map<Integer, Map<Integer, RP>> tCCR3 = dpMatrix.getCR(3).getRPClosure();
		System.out.println(dpMatrix.getCR(3).equivalenceClasses(tCCR3));
		
		System.out.println(dpMatrix.toString());
		
		Map<Diff<Integer,Integer>, Map<Diff<Integer,Integer>, RP>> tC = dpMatrix.getRPClosure();
		System.out.println(dpMatrix.toString(tC));

		List<List<CA<Integer, Integer>>> aggregates = dpMatrix.getAggregates();
		System.out.println(aggregates + ": " + aggregates.size());
		
		Map<List<CA<Integer, Integer>>, Double> aggregatedUtility = dpMatrix.getAggregatedUtility(tC);
		
		System.out.println(aggregatedUtility + ": " + aggregatedUtility.size());
	}
	
	public static void main(String[] args) 
	{
		// The two cases build separate matrices, so nothing set in savage carries into
		// savageInconsistent.
		savage();
		savageInconsistent();
	}
}
