/*
 * Runs five console programs through their main methods with System.out redirected into an
 * in-memory buffer, then checks that given substrings, or a given last line, appear in what was
 * printed. The @Before hook installs the capturing stream and the @After hook puts back the saved
 * one, so each test reads only its own program's output and later output reaches the real console.
 */
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import se.ralvibex.drp.eudoxos2.UtilityDifferenceRPMatrix;

/**
 * The five console programs, each run through its main with the output captured.
 */
public class ConsoleProgramsTest {
	/**
	 * Read when the instance is built, before captureOutput swaps streams; JUnit 4 builds a fresh
	 * instance for each test, so this is the stream in place at that moment.
	 */
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@Before
	public void captureOutput() {
		// Autoflush is on so that everything main prints is already in the buffer when the
		// assertions read it.
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restoreOutput() {
		System.setOut(stdout);
	}

	private void assertPrinted(String expected) {
		// A plain substring match over everything printed so far, so neither order nor the
		// surrounding text is checked.
		assertTrue("printed no " + expected, out.toString().contains(expected));
	}

	@Test
	public void testKonsertproblemet() {
		Konsertproblemet.main(new String[0]);
		assertPrinted("[[VG]B, [K+]K, [T-]T]=46.0");
		assertPrinted("[[IG]B, [K-]K, [T+]T]=0.0");
		// The last printed line must end in ": 12".
		assertTrue(out.toString().trim().endsWith(": 12"));
	}

	@Test
	public void testSavagesOmelett() {
		// fail runs only if main returns normally; the AssertionError it throws is not a
		// NullPointerException, so it escapes the catch and fails the test.
		try {
			SavagesOmelett.main(new String[0]);
			fail("the inconsistent example ends in a NullPointerException");
		} catch (NullPointerException expected) {
		}
		assertPrinted("[[6]1, [0]2, [0]3]=102.0");
		assertPrinted("}: 18");
		// the rejected proportion 70 / 5.5 in its collision
		assertPrinted("| 12.73");
	}

	@Test
	public void testTestProportionMatrix() {
		TestProportionMatrix.main(new String[0]);
		// Each named section must print its header, which shows that main reached every one of
		// them.
		for (String test : new String[] { "testTransitiveClosureR", "testTransitiveClosureP", "testNotConsistentPR",
				"testNotConsistentRP", "testEqClasses", "testExport" })
			assertPrinted("--- " + test + " ---");
		assertPrinted("[1]1\t\tR\t| 1\tR\t| 1.5");
	}

	@Test
	public void testTestUtilityDifferenceProportions() {
		TestUtilityDifferenceProportions.main(new String[0]);
		assertPrinted("[[c1]1, [c2]2]=7.0");
		assertTrue(out.toString().trim().endsWith(": 9"));
	}

	@Test
	public void testUtilityDifferenceRPMatrix() {
		UtilityDifferenceRPMatrix.main(new String[0]);
		assertPrinted("[[6]1, [0]2, [0]3]=102.0");
		assertTrue(out.toString().trim().endsWith(": 18"));
	}
}
