/*
 * Checks that adding consequences to a UtilityDifferenceRPMatrix grows each aspect's consequence
 * set and the matrix's set of differences by the expected amounts. setUp rebuilds twelve Diff
 * objects before every test, one for each direction of every pair among consequences 1 to 4 under
 * aspect 1. The test starts from an empty matrix, adds consequences to aspects 1 and 2 in mixed
 * order, and after each step checks the per-aspect counts and the total number of differences.
 */
package se.ralvibex.drp.eudoxos2.test;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import se.ralvibex.drp.eudoxos2.Diff;
import se.ralvibex.drp.eudoxos2.UtilityDifferenceRPMatrix;

public class DifferenceProportionMatrixTest {
  @SuppressWarnings("unused")
  private static final double EPSILON = 1e-6d;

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

  @SuppressWarnings("unused")
  private final double P12_1 = 2;

  @SuppressWarnings("unused")
  private final double P23_1 = 3;

  @SuppressWarnings("unused")
  private final double P34_1 = 1;

  @SuppressWarnings("unused")
  private final double P123_1 = 6;

  @SuppressWarnings("unused")
  private final double P234_1 = 3;

  @SuppressWarnings("unused")
  private final double P1234_1 = 6;

  @BeforeClass
  public static void setUpBeforeClass() throws Exception {
  }

  @AfterClass
  public static void tearDownAfterClass() throws Exception {
  }

  @Before
  public void setUp() throws Exception {
    // Arguments are from, to and aspect, so d12_1 goes from consequence 1 to 2 under aspect 1, and
    // d21_1 is the same pair reversed.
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

  @Test
  public void testAddConsequences() {
    UtilityDifferenceRPMatrix<Integer, Integer> diffProportionMatrix = new UtilityDifferenceRPMatrix<Integer, Integer>();

    // Check empty
    Assert.assertEquals(0, diffProportionMatrix.getAllConsequences().size());
    Assert.assertEquals(0, diffProportionMatrix.getObjectSet().size());
    Assert.assertFalse(diffProportionMatrix.getObjectSet().contains(d12_1));
    // addConsequence takes the consequence first and the aspect second; getConsequences(a) counts
    // the consequences added to aspect a.
    diffProportionMatrix.addConsequence(1, 1);

    // Check consequences
    Assert.assertEquals(1, diffProportionMatrix.getConsequences(1).size());
    // The k-th consequence of an aspect adds 2k-1 differences to the object set, so n
    // consequences of an aspect make n² differences.
    Assert.assertEquals(1, diffProportionMatrix.getObjectSet().size());
    diffProportionMatrix.addConsequence(2, 1);
    Assert.assertEquals(2, diffProportionMatrix.getConsequences(1).size());
    Assert.assertEquals(4, diffProportionMatrix.getObjectSet().size());
    // The matrix builds its own Diff objects, so this match relies on Diff equality being by
    // value, through compareTo on both CA ends, not by identity.
    Assert.assertTrue(diffProportionMatrix.getObjectSet().contains(d12_1));
    // A new aspect starts its own group and leaves the count for aspect 1 unchanged.
    diffProportionMatrix.addConsequence(1, 2);
    Assert.assertEquals(2, diffProportionMatrix.getConsequences(1).size());
    Assert.assertEquals(1, diffProportionMatrix.getConsequences(2).size());
    // Aspect 1 with two consequences gives 4 differences and aspect 2 with one gives 1, so the
    // total of 5 shows that no differences are formed between the two aspects.
    Assert.assertEquals(5, diffProportionMatrix.getObjectSet().size());
    diffProportionMatrix.addConsequence(3, 1);
    Assert.assertEquals(3, diffProportionMatrix.getConsequences(1).size());
    Assert.assertEquals(1, diffProportionMatrix.getConsequences(2).size());
    // The third consequence of aspect 1 adds 2·3−1 = 5 differences: 9 for aspect 1 plus 1 for
    // aspect 2 gives 10.
    Assert.assertEquals(10, diffProportionMatrix.getObjectSet().size());
    diffProportionMatrix.addConsequence(2, 2);
    Assert.assertEquals(3, diffProportionMatrix.getConsequences(1).size());
    Assert.assertEquals(2, diffProportionMatrix.getConsequences(2).size());
    // The second consequence of aspect 2 adds 3, giving 9 + 4 = 13.
    Assert.assertEquals(13, diffProportionMatrix.getObjectSet().size());
  }

}
