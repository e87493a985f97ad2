/*
 * Builds one UtilityDifferenceRPMatrix over seven CA objects under the strings T, B and K and
 * prints each stage. It records orderings between CA objects, then between Diff values, and then
 * assigns ratios. Closures, equivalence classes, aggregates and aggregated utilities are read only
 * after all of this input is in. All state lives in the one matrix local to konsertproblemet.
 */
import java.util.List;
import java.util.Map;

import se.ralvibex.drp.eudoxos2.CA;
import se.ralvibex.drp.eudoxos2.Diff;
import se.ralvibex.drp.eudoxos2.RP;
import se.ralvibex.drp.eudoxos2.UtilityDifferenceRPMatrix;

public class Konsertproblemet 
{
	private static void konsertproblemet()
	{
		System.out.println("--- Konsertproblemet ---");

		UtilityDifferenceRPMatrix<String, String> dpMatrix = new UtilityDifferenceRPMatrix<String, String>();
		
		CA<String, String> caTP_T = new CA<String, String>("T+", "T");
		dpMatrix.addConsequence(caTP_T);
		
		CA<String, String> caTM_T = new CA<String, String>("T-", "T");
		dpMatrix.addConsequence(caTM_T);
		
		CA<String, String> caVG_B = new CA<String, String>("VG", "B");
		dpMatrix.addConsequence(caVG_B);
				
		CA<String, String> caG_B = new CA<String, String>("G", "B");
		dpMatrix.addConsequence(caG_B);
		
		CA<String, String> caIG_B = new CA<String, String>("IG", "B");
		dpMatrix.addConsequence(caIG_B);
		
		CA<String, String> caKP_K = new CA<String, String>("K+", "K");
		dpMatrix.addConsequence(caKP_K);
		
		CA<String, String> caKM_K = new CA<String, String>("K-", "K");
		dpMatrix.addConsequence(caKM_K);

		System.out.println(dpMatrix.getAllConsequences());
		
		// Each setCS call pairs two CA objects built with the same second string. The B group
		// gives all three pairs of VG, G and IG, including VG with IG directly.
		dpMatrix.setCS(caTM_T, caTP_T);
		
		dpMatrix.setCS(caVG_B, caG_B);
		dpMatrix.setCS(caG_B, caIG_B);
		dpMatrix.setCS(caVG_B, caIG_B);
		
		dpMatrix.setCS(caKP_K, caKM_K);
		
		// getCR is called with the same strings T, B and K that were passed when building the CA
		// objects.
		System.out.println(dpMatrix.getCR("T").toStringR());
		System.out.println(dpMatrix.getCR("B").toStringR());
		System.out.println(dpMatrix.getCR("K").toStringR());
		
		// Each Diff takes the consequence fields of two CA objects and the aspect of the first. In
		// the setS calls, the second Diff of one call is the first Diff of the next: VG-IG, G-IG,
		// K+-K-, VG-G, T- to T+.
		Diff<String, String> d_caVG_B_IG_B = new Diff<String, String>(caVG_B.consequence, caIG_B.consequence, caVG_B.aspect);
		Diff<String, String> d_caG_B_caIG_B = new Diff<String, String>(caG_B.consequence, caIG_B.consequence, caG_B.aspect);
		dpMatrix.setS(d_caVG_B_IG_B, d_caG_B_caIG_B);
		
		Diff<String, String> d_caKP_K_caKM_K = new Diff<String, String>(caKP_K.consequence, caKM_K.consequence, caKP_K.aspect);
		dpMatrix.setS(d_caG_B_caIG_B, d_caKP_K_caKM_K);
		
		Diff<String, String> d_caVG_B_caG_B = new Diff<String, String>(caVG_B.consequence, caG_B.consequence, caVG_B.aspect);
		dpMatrix.setS(d_caKP_K_caKM_K, d_caVG_B_caG_B);
		
		Diff<String, String> d_caTM_T_caTP_T = new Diff<String, String>(caTM_T.consequence, caTP_T.consequence, caTM_T.aspect);
		dpMatrix.setS(d_caVG_B_caG_B, d_caTM_T_caTP_T);
		
		System.out.println(dpMatrix.toStringR());
		System.out.println(dpMatrix.toStringR(dpMatrix.getRPClosure()));
		
		// The .0 divisor forces floating-point division, since 7 / 6 would give the int 1. Here 7
		// / 6.0 is about 1.1667, and the others give 3.0, 2.0 and 5.0.
		double ratio1 = 7 / 6.0;
		double ratio2 = 21 / 7.0;
		double ratio3 = 42 / 21.0;
		double ratio4 = 15 / 3.0;
		
		// The Diff pairs follow the same chain as the setS calls. The returned map is printed only
		// when it is non-empty.
		Map<Diff<String, String>, Map<Diff<String, String>, RP>> collisions = 
				dpMatrix.setProportion(d_caVG_B_IG_B, d_caG_B_caIG_B, ratio1);
		
		if(!collisions.isEmpty())
			System.out.println(dpMatrix.toString(collisions));
		
		collisions = dpMatrix.setProportion(d_caG_B_caIG_B, d_caKP_K_caKM_K, ratio2);
		
		if(!collisions.isEmpty())
			System.out.println(dpMatrix.toString(collisions));
		
		collisions = dpMatrix.setProportion(d_caKP_K_caKM_K, d_caVG_B_caG_B, ratio3);
		
		if(!collisions.isEmpty())
			System.out.println(dpMatrix.toString(collisions));
		
		collisions = dpMatrix.setProportion(d_caVG_B_caG_B, d_caTM_T_caTP_T, ratio4);

		if(!collisions.isEmpty())
			System.out.println(dpMatrix.toString(collisions));
		
		Map<String, Map<String, RP>> tCCR = dpMatrix.getCR("T").getRPClosure();
		System.out.println(dpMatrix.getCR("T").equivalenceClasses(tCCR));
		
		tCCR = dpMatrix.getCR("B").getRPClosure();
		System.out.println(dpMatrix.getCR("B").equivalenceClasses(tCCR));
		
		tCCR = dpMatrix.getCR("K").getRPClosure();
		System.out.println(dpMatrix.getCR("K").equivalenceClasses(tCCR));
		
		System.out.println(dpMatrix.toString());
		
		// tC is computed once, after every setProportion call, and the same map is both printed
		// and passed to getAggregatedUtility.
		Map<Diff<String, String>, Map<Diff<String, String>, RP>> tC = dpMatrix.getRPClosure();
		System.out.println(dpMatrix.toString(tC));
		
		List<List<CA<String, String>>> aggregates = dpMatrix.getAggregates();
		System.out.println(aggregates + ": " + aggregates.size());
		
		Map<List<CA<String, String>>, Double> aggregatedUtility = dpMatrix.getAggregatedUtility(tC);
		
		System.out.println(aggregatedUtility + ": " + aggregatedUtility.size());
	}
	
	public static void main(String[] args) 
	{
		konsertproblemet();
	}
}
