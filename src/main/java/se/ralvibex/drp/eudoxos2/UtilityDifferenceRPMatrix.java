package se.ralvibex.drp.eudoxos2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Relations between differences of consequences that share an aspect. consequences keeps the
 * sorted consequences per aspect in aspect order; an aspect appears only once it has a
 * consequence.
 */
public class UtilityDifferenceRPMatrix<C extends Comparable<C>, A extends Comparable<A>> extends
		RPMatrix<Diff<C, A>> {
	/** Consequences */
	protected Map<A, Set<C>> consequences;

	/**
	 * epsilon goes to the superclass; the other constructors use DEFAULT_EPSILON.
	 */
	public UtilityDifferenceRPMatrix(double epsilon) {
		super(epsilon);
		this.consequences = new TreeMap<A, Set<C>>();
	}

	public UtilityDifferenceRPMatrix() {
		this(DEFAULT_EPSILON);
	}

	/**
	 * Consequences come from the object set of rpMatrix and its S pairs become CS pairs; the
	 * collision map from addDiffRelations is not inspected here.
	 */
	public UtilityDifferenceRPMatrix(A aspect, RPMatrix<C> rpMatrix) {
		this(DEFAULT_EPSILON);

		for (C c : rpMatrix.getObjectSet()) {
			addConsequence(c, aspect);
		}

		addDiffRelations(aspect, rpMatrix);
	}

	/**
	 * Returns the internal map itself, so changes through it change this matrix.
	 */
	public Map<A, Set<C>> getAllConsequences() {
		return consequences;
	}

	/**
	 * Null for an aspect that has no consequences.
	 */
	public Set<C> getConsequences(A aspect) {
		return getAllConsequences().get(aspect);
	}

	/**
	 * Adds a consequence for an aspect. The consequence is connected with all
	 * consequences for the aspect.
	 * 
	 * @param consequence
	 *            the consequence
	 * @param aspect
	 *            the aspect
	 */
	public void addConsequence(C consequence, A aspect) {
		addConsequence(new CA<C, A>(consequence, aspect));
	}

	/**
	 * Rejects a consequence already present for the same aspect with RuntimeException before
	 * anything changes; the same value may appear under different aspects. Observers receive the
	 * added pair.
	 */
	public void addConsequence(CA<C, A> ca) {
		System.out.println("Adding consequence " + ca.consequence + " for aspect " + ca.aspect);

		// add consequence
		Set<C> row = consequences.get(ca.aspect);
		if (row == null) {
			row = new TreeSet<C>();
			consequences.put(ca.aspect, row);
		}
		if (row.contains(ca.consequence)) {
			throw new RuntimeException("Consequence " + ca.consequence + " in aspect " + ca.aspect
					+ " already added to this matrix.");
		}
		// The row must hold the consequence before addDiffs, which pairs it with everything in the
		// row.
		row.add(ca.consequence);

		// add all new differences for the consequence
		addDiffs(ca);

		setChanged();
		notifyObservers(ca);
	}

	/**
	 * For the k-th consequence of an aspect this adds one zero diff and 2(k-1) diffs to the
	 * earlier ones, so n consequences give n squared diffs, n of them zero; three give nine.
	 */
	private void addDiffs(CA<C, A> ca) {
		// add differences to all other consequences of the aspect including the
		// zero
		addToObjectSet(new Diff<C, A>(ca, ca));
		// The new consequence is already in its row, hence the equals check to skip it.
		for (Iterator<C> it = getConsequences(ca.aspect).iterator(); it.hasNext();) {
			CA<C, A> ca1 = new CA<C, A>(it.next(), ca.aspect);
			if (!ca1.consequence.equals(ca.consequence)) {
				addToObjectSet(new Diff<C, A>(ca, ca1));
				addToObjectSet(new Diff<C, A>(ca1, ca));
			}
		}

		// Collision occurred when closing the differences with respect to the
		// zero differences
		Map<Diff<C, A>, Map<Diff<C, A>, RP>> collisions = new HashMap<Diff<C, A>, Map<Diff<C, A>, RP>>();

		// relate all zero differences to each other
		zeroDiffClosure(matrixRows, collisions);
		// The zero closure writes straight into matrixRows. A collision throws after the
		// consequence and its diffs were recorded; they stay in place.
		if (!isEmpty(collisions))
			throw new RuntimeException("Collision occured on zero diff closure operation");
	}

	public Set<Diff<C, A>> getDiffs(A aspect) {
		Set<Diff<C, A>> diffs = new TreeSet<Diff<C, A>>();

		for (Iterator<Diff<C, A>> it = getObjectSet().iterator(); it.hasNext();) {
			Diff<C, A> diff = it.next();
			if (diff.getFrom().aspect.equals(aspect)) {
				diffs.add(diff);
			}
		}

		return diffs;
	}

	/**
	 * The live key set of consequences, in aspect order.
	 */
	public Set<A> getAspects() {
		return consequences.keySet();
	}

	private Map<A, Set<Diff<C, A>>> getPosDiffMap(Map<Diff<C, A>, Map<Diff<C, A>, RP>> mRows) {
		Map<A, Set<Diff<C, A>>> posDiffMap = new TreeMap<A, Set<Diff<C, A>>>();

		for (Diff<C, A> ab : getObjectSet()) {
			// A diff counts as positive when its from-consequence is CS to its to-consequence in
			// mRows.
			if (CS(mRows, ab.getFrom(), ab.getTo())) {
				Set<Diff<C, A>> diffs = posDiffMap.get(ab.getFrom().aspect);
				if (diffs == null) {
					diffs = new TreeSet<Diff<C, A>>();
					posDiffMap.put(ab.getFrom().aspect, diffs);
				}
				diffs.add(ab);
			}
		}

		return posDiffMap;
	}

	public Set<Diff<C, A>> getPosDiffs() {
		return getPosDiffs(matrixRows);
	}

	public Set<Diff<C, A>> getPosDiffs(Map<Diff<C, A>, Map<Diff<C, A>, RP>> mRows) {
		Set<Diff<C, A>> posDiffs = new TreeSet<Diff<C, A>>();
		Map<A, Set<Diff<C, A>>> posDiffMap = getPosDiffMap(mRows);
		for (Iterator<A> ait = posDiffMap.keySet().iterator(); ait.hasNext();) {
			A aspect = ait.next();
			for (Iterator<Diff<C, A>> dit = posDiffMap.get(aspect).iterator(); dit.hasNext();) {
				Diff<C, A> d = dit.next();
				posDiffs.add(d);
			}
		}
		return posDiffs;
	}

	/**
	 * Returns the positive diffs that are related to the aspect.
	 * 
	 * @param mRows
	 *            the matrix of differences
	 * @param aspect
	 *            the aspect to match
	 * @return a set of the positive diffs
	 */
	private Set<Diff<C, A>> getPosDiffs(Map<Diff<C, A>, Map<Diff<C, A>, RP>> mRows, A aspect) {
		// Null for an aspect with no positive diff, since getPosDiffMap creates entries only when
		// one is found.
		return getPosDiffMap(mRows).get(aspect);
	}

	public Set<Diff<C, A>> getNonZeroDiffs() {
		return getNonZeroDiffs(matrixRows);
	}

	/**
	 * Extracts the non-zero diffs from the object set.
	 * 
	 * @param matrixRows
	 *            a difference matrix
	 * @return a set of the non-zero diffs
	 */
	private Set<Diff<C, A>> getNonZeroDiffs(Map<Diff<C, A>, Map<Diff<C, A>, RP>> matrixRows) {
		Set<Diff<C, A>> nonZeroDiffs = new TreeSet<Diff<C, A>>();
		for (Diff<C, A> diff : getObjectSet()) {
			if (!diff.isZeroDiff()) {
				nonZeroDiffs.add(diff);
			}
		}

		return nonZeroDiffs;
	}

	private Map<A, Set<Diff<C, A>>> getZeroDiffs() {
		Map<A, Set<Diff<C, A>>> zeroDiffs = new TreeMap<A, Set<Diff<C, A>>>();

		for (Diff<C, A> diff : getObjectSet()) {
			if (diff.isZeroDiff()) {
				Set<Diff<C, A>> diffs = zeroDiffs.get(diff.getFrom().aspect);
				if (diffs == null) {
					diffs = new TreeSet<Diff<C, A>>();
					zeroDiffs.put(diff.getFrom().aspect, diffs);
				}
				diffs.add(diff);
			}
		}

		return zeroDiffs;
	}

	private Set<Diff<C, A>> getZeroDiffs(A aspect) {
		return getZeroDiffs().get(aspect);
	}

	/**
	 * Adds ca1 S ca2 as a transaction: the pair and its closure are tried on a copy of rpClosure,
	 * and only if both come through without collisions is the pair written to matrixRows and the
	 * copy made the new rpClosure. On collision neither map changes and observers are not told.
	 * Throws for different aspects or an unknown consequence; an aspect with no consequences fails
	 * with NullPointerException at the lookup.
	 */
	public Map<Diff<C, A>, Map<Diff<C, A>, RP>> setCS(CA<C, A> ca1, CA<C, A> ca2) {
		System.out.println("Adding " + ca1 + " S " + ca2);

		if (!ca1.aspect.equals(ca2.aspect)) {
			throw new RuntimeException(ca1 + " and " + ca2 + ": different aspects");
		}

		if (!consequences.get(ca1.aspect).contains(ca1.consequence)) {
			throw new RuntimeException(ca1 + ": no such consequence");
		}

		if (!consequences.get(ca2.aspect).contains(ca2.consequence)) {
			throw new RuntimeException(ca2 + ": no such consequence");
		}

		// Returns null, not an empty map, when the pair already holds in matrixRows; callers meet
		// both.
		if (CS(matrixRows, ca1, ca2))
			return null;

		// Collision occurred when closing the differences with respect to the
		// specified differences
		Map<Diff<C, A>, Map<Diff<C, A>, RP>> collisions = new HashMap<Diff<C, A>, Map<Diff<C, A>, RP>>();

		// Facilitates easier removal of failed relations
		Map<Diff<C, A>, Map<Diff<C, A>, RP>> clone = clone(rpClosure);

		setCS(clone, collisions, ca1, ca2);
		if (!isEmpty(collisions)) {
			return collisions;
		}

		computeRPClosure(clone, collisions);
		if (!isEmpty(collisions)) {
			return collisions;
		}

		// Only the base pair goes into matrixRows; the derived relations reach rpClosure through
		// the copy.
		setCS(matrixRows, collisions, ca1, ca2);

		rpClosure = clone;

		setChanged();
		notifyObservers(collisions);

		return collisions;
	}

	/**
	 * Encodes ca1 S ca2 as ca1~ca2 S z and z S ca2~ca1 for every zero diff z of the aspect.
	 * Returns after the first loop if it collided, so the second half is then not applied. Zero
	 * diffs are taken from the object set, not from mRows.
	 */
	private Map<Diff<C, A>, Map<Diff<C, A>, RP>> setCS(Map<Diff<C, A>, Map<Diff<C, A>, RP>> mRows,
			Map<Diff<C, A>, Map<Diff<C, A>, RP>> collisions, CA<C, A> ca1, CA<C, A> ca2) {

		// Manage ca1~0 and ca2~0
		Diff<C, A> ca1ca2 = new Diff<C, A>(ca1, ca2);
		Set<Diff<C, A>> zeroDiffs = getZeroDiffs(ca1.aspect);
		for (Iterator<Diff<C, A>> it = zeroDiffs.iterator(); it.hasNext();) {
			setS(mRows, collisions, ca1ca2, it.next());
		}
		if (!isEmpty(collisions)) {
			return collisions;
		}
		Diff<C, A> ca2ca1 = new Diff<C, A>(ca2, ca1);
		for (Iterator<Diff<C, A>> it = zeroDiffs.iterator(); it.hasNext();) {
			setS(mRows, collisions, it.next(), ca2ca1);
		}
		if (!isEmpty(collisions)) {
			return collisions;
		}
		return collisions;
	}

	/**
	 * Clears the R relations between the differences of two consequences and
	 * the zero differences of their aspect.
	 * 
	 * @param ca1
	 *            the first consequence
	 * @param ca2
	 *            the second consequence
	 * @throws RuntimeException
	 *             if the consequences have different aspects
	 */
	public void clearCR(CA<C, A> ca1, CA<C, A> ca2) throws RuntimeException {
		if (!ca1.aspect.equals(ca2.aspect)) {
			throw new RuntimeException(ca1 + " and " + ca2 + ": different aspects");
		}

		Diff<C, A> ca1ca2 = new Diff<C, A>(ca1, ca2);
		Diff<C, A> ca2ca1 = new Diff<C, A>(ca2, ca1);

		// Manage ca1~0 and ca2~0
		Set<Diff<C, A>> zeroDiffs = getZeroDiffs(ca1.aspect);
		for (Iterator<Diff<C, A>> it = zeroDiffs.iterator(); it.hasNext();) {
			Diff<C, A> zero = it.next();
			clearR(ca1ca2, zero);
			clearR(zero, ca2ca1);
		}
	}

	public boolean CR(CA<C, A> ca1, CA<C, A> ca2) {
		return CR(matrixRows, ca1, ca2);
	}

	public boolean CR(Map<Diff<C, A>, Map<Diff<C, A>, RP>> mRows, CA<C, A> ca1, CA<C, A> ca2) {
		if (!ca1.aspect.equals(ca2.aspect)) {
			throw new RuntimeException(ca1 + " and " + ca2 + ": different aspects");
		}

		// Equal pairs count as R without a lookup. Otherwise the zero diff of ca1 itself is
		// consulted, against which setCS, clearCR, the closure and the importer set ca1~ca2.
		if (ca1.equals(ca2))
			return true;

		Diff<C, A> ca1ca2 = new Diff<C, A>(ca1, ca2);
		Diff<C, A> zero = new Diff<C, A>(ca1, ca1);

		return R(mRows, ca1ca2, zero);
	}

	public boolean CS(CA<C, A> ca1, CA<C, A> ca2) {
		return CS(matrixRows, ca1, ca2);
	}

	private boolean CS(Map<Diff<C, A>, Map<Diff<C, A>, RP>> mRows, CA<C, A> ca1, CA<C, A> ca2) {
		if (!ca1.aspect.equals(ca2.aspect)) {
			throw new RuntimeException(ca1 + " and " + ca2 + ": different aspects");
		}

		Diff<C, A> ca1ca2 = new Diff<C, A>(ca1, ca2);
		// The zero diff of ca1 is consulted here as well; unlike CR, equal pairs are looked up.
		Diff<C, A> zero = new Diff<C, A>(ca1, ca1);

		return S(mRows, ca1ca2, zero);
	}

	/**
	 * Extracts the consequence relations of an aspect from the difference
	 * relations.
	 * 
	 * @return the consequence relational system generated by the differences
	 */
	public RPMatrix<C> getCR(A aspect) {
		RPMatrix<C> rpm = new RPMatrix<C>();

		for (C c : consequences.get(aspect)) {
			rpm.addToObjectSet(c);
		}

		// S takes precedence over R for a pair; pairs with neither stay unset. Relations are read
		// from matrixRows, not rpClosure.
		for (C c1 : consequences.get(aspect)) {
			for (C c2 : consequences.get(aspect)) {
				CA<C, A> ca1 = new CA<C, A>(c1, aspect);
				CA<C, A> ca2 = new CA<C, A>(c2, aspect);

				if (CS(ca1, ca2)) {
					rpm.setS(c1, c2);
				} else if (CR(ca1, ca2)) {
					rpm.setR(c1, c2);
				}
			}
		}

		return rpm;
	}

	/**
	 * Closure runs in three stages, each skipped once collisions is non-empty: zero diffs first,
	 * then the difference rules over every triple ab, cd, ef of diffs from all aspects, then the
	 * inherited closure. With D the sum over aspects of n squared diffs, the nested loops make D
	 * cubed passes; three aspects of three consequences give D = 27 and 19683 passes.
	 */
	@Override
	protected void computeRPClosure(Map<Diff<C, A>, Map<Diff<C, A>, RP>> mRows,
			Map<Diff<C, A>, Map<Diff<C, A>, RP>> collisions) {
		zeroDiffClosure(mRows, collisions);
		if (!isEmpty(collisions)) {
			return;
		}

		for (A a1 : consequences.keySet()) {
			for (Iterator<C> it = consequences.get(a1).iterator(); it.hasNext();) {
				CA<C, A> a = new CA<C, A>(it.next(), a1);
				for (Iterator<C> it2 = consequences.get(a1).iterator(); it2.hasNext();) {
					CA<C, A> b = new CA<C, A>(it2.next(), a1);
					Diff<C, A> ab = new Diff<C, A>(a, b);
					for (A a2 : consequences.keySet()) {
						for (Iterator<C> it3 = consequences.get(a2).iterator(); it3.hasNext();) {
							CA<C, A> c = new CA<C, A>(it3.next(), a2);
							for (Iterator<C> it4 = consequences.get(a2).iterator(); it4.hasNext();) {
								CA<C, A> d = new CA<C, A>(it4.next(), a2);
								Diff<C, A> cd = new Diff<C, A>(c, d);
								for (A a3 : consequences.keySet()) {
									for (Iterator<C> it5 = consequences.get(a3).iterator(); it5
										.hasNext();) {
										CA<C, A> e = new CA<C, A>(it5.next(), a3);
										for (Iterator<C> it6 = consequences.get(a3).iterator(); it6
											.hasNext();) {
											CA<C, A> f = new CA<C, A>(it6.next(), a3);
											Diff<C, A> ef = new Diff<C, A>(e, f);
											// This check depends only on ab and cd, so it is
											// repeated D times for each pair.
											checkDiffRCondition(mRows, collisions, ab, cd);
											checkDiffPCondition(mRows, collisions, ab, cd, ef);
										}
									}
								}
							}
						}
					}
				}
			}
		}

		if (!isEmpty(collisions)) {
			return;
		}

		super.computeRPClosure(mRows, collisions);
	}

	/**
	 * Relates all zero differences to each other with R.
	 */
	private void zeroDiffClosure(Map<Diff<C, A>, Map<Diff<C, A>, RP>> mRows,
			Map<Diff<C, A>, Map<Diff<C, A>, RP>> collisions) {
		Map<A, Set<Diff<C, A>>> zeroDiffs = getZeroDiffs();

		for (Iterator<Set<Diff<C, A>>> it1 = zeroDiffs.values().iterator(); it1.hasNext();) {
			Set<Diff<C, A>> c1 = it1.next();
			for (Iterator<Diff<C, A>> it2 = c1.iterator(); it2.hasNext();) {
				Diff<C, A> z1 = it2.next();

				for (Iterator<Set<Diff<C, A>>> it3 = zeroDiffs.values().iterator(); it3.hasNext();) {
					Set<Diff<C, A>> c2 = it3.next();
					for (Iterator<Diff<C, A>> it4 = c2.iterator(); it4.hasNext();) {
						Diff<C, A> z2 = it4.next();
						setR(mRows, collisions, z1, z2);
					}
				}
			}
		}
	}

	/**
	 * Checks the R condition for a pair of differences.
	 */
	private void checkDiffRCondition(Map<Diff<C, A>, Map<Diff<C, A>, RP>> mRows,
			Map<Diff<C, A>, Map<Diff<C, A>, RP>> collisions, Diff<C, A> ab, Diff<C, A> cd) {
		CA<C, A> a = ab.getFrom();
		CA<C, A> b = ab.getTo();
		CA<C, A> c = cd.getFrom();
		CA<C, A> d = cd.getTo();

		if (S(mRows, ab, cd)) {
			// a~b S c~d =>
			// a~c S b~d and
			// d~c S b~a
			if (b.aspect.equals(c.aspect)) {
				setS(mRows, collisions, new Diff<C, A>(a, c), new Diff<C, A>(b, d));
			}
			// d~c and b~a each stay within one aspect, so this half of the rule needs no aspect
			// check.
			setS(mRows, collisions, new Diff<C, A>(d, c), new Diff<C, A>(b, a));
		} else if (R(mRows, ab, cd)) {
			// a~b R c~d =>
			// a~c R b~d and
			// d~c R b~a
			if (b.aspect.equals(c.aspect)) {
				setR(mRows, collisions, new Diff<C, A>(a, c), new Diff<C, A>(b, d));
			}
			setR(mRows, collisions, new Diff<C, A>(d, c), new Diff<C, A>(b, a));
		}
	}

	private void checkDiffPCondition(Map<Diff<C, A>, Map<Diff<C, A>, RP>> mRows,
			Map<Diff<C, A>, Map<Diff<C, A>, RP>> collisions, Diff<C, A> ab, Diff<C, A> cd, Diff<C, A> xy) {

		// Only chained diffs count: the end of ab must be the start of cd, as a~b with b~d gives
		// a~d.
		if (!ab.getTo().equals(cd.getFrom())) {
			return;
		}

		// a~b + b~d = a~d, so the proportion of a~d to x~y is the sum of the
		// proportions of a~b and b~d to x~y
		if (!xy.isZeroDiff() && hasProportion(mRows, ab, xy) && hasProportion(mRows, cd, xy)) {
			Diff<C, A> ad = new Diff<C, A>(ab.getFrom(), cd.getTo());
			// Worked example: P(a~b, x~y) = 0.5 and P(b~d, x~y) = 0.75 give 1.25, so a~d S x~y and
			// the proportions 1.25 and 0.8 are stored. x~y must be non-zero and both parts need a
			// proportion to it. A sum of exactly 0 makes 1. / p_ad_xy positive Infinity under Java
			// double rules.
			double p_ad_xy = getP(mRows, ab, xy) + getP(mRows, cd, xy);

			if (gt(p_ad_xy, 1)) {
				setS(mRows, collisions, ad, xy);
			} else if (lt(p_ad_xy, 1)) {
				setS(mRows, collisions, xy, ad);
			} else {
				setQ(mRows, collisions, ad, xy);
			}

			// collisions accumulates over the whole closure, so once any collision is recorded no
			// further proportions are stored in that run.
			if (isEmpty(collisions)) {
				setP(mRows, collisions, ad, xy, p_ad_xy);
				setP(mRows, collisions, xy, ad, 1. / p_ad_xy);
			}
		}
	}

	/**
	 * Constructs an RP matrix restricted to the positive differences of a
	 * difference matrix.
	 * 
	 * @param mRows
	 *            the matrix of differences
	 */
	public Map<Diff<C, A>, Map<Diff<C, A>, RP>> getPosDiffRPMatrix(Map<Diff<C, A>, Map<Diff<C, A>, RP>> mRows) {
		// Holds only the positive diffs of mRows; every ordered pair gets a fresh RP built from
		// its R and P in mRows.
		Map<Diff<C, A>, Map<Diff<C, A>, RP>> pdRows = new HashMap<Diff<C, A>, Map<Diff<C, A>, RP>>();
		Set<Diff<C, A>> posDiffs = getPosDiffs(mRows);

		for (Iterator<Diff<C, A>> it1 = posDiffs.iterator(); it1.hasNext();) {
			Diff<C, A> d1 = it1.next();
			for (Iterator<Diff<C, A>> it2 = posDiffs.iterator(); it2.hasNext();) {
				Diff<C, A> d2 = it2.next();
				setRP(pdRows, d1, d2, new RP(getR(mRows, d1, d2), getP(mRows, d1, d2)));
			}
		}

		return pdRows;
	}

	public Map<Diff<C, A>, Map<Diff<C, A>, RP>> addDiffRelations(A aspect, RPMatrix<C> rpMatrix) {
		System.out.println("rpMatrix: " + rpMatrix.toStringR());

		Map<Diff<C, A>, Map<Diff<C, A>, RP>> collisions = new HashMap<Diff<C, A>, Map<Diff<C, A>, RP>>();

		// Facilitates easier removal of failed relations
		Map<Diff<C, A>, Map<Diff<C, A>, RP>> clone = clone(rpClosure);

		for (C c1 : rpMatrix.getObjectSet()) {
			for (C c2 : rpMatrix.getObjectSet()) {
				if (rpMatrix.S(c1, c2)) {
					// The private setCS does not stop between pairs, so collisions from several
					// pairs can be reported together. The aspect must already have consequences,
					// otherwise getZeroDiffs yields null.
					setCS(clone, collisions, new CA<C, A>(c1, aspect), new CA<C, A>(c2, aspect));
				}
			}
		}
		if (!isEmpty(collisions)) {
			return collisions;
		}

		computeRPClosure(clone, collisions);
		if (!isEmpty(collisions)) {
			return collisions;
		}

		for (C c1 : rpMatrix.getObjectSet()) {
			for (C c2 : rpMatrix.getObjectSet()) {
				if (rpMatrix.S(c1, c2)) {
					setCS(matrixRows, collisions, new CA<C, A>(c1, aspect), new CA<C, A>(c2, aspect));
				}
			}
		}

		rpClosure = clone;

		setChanged();
		notifyObservers(collisions);

		return collisions;
	}

	public Map<Diff<C, A>, Map<Diff<C, A>, RP>> addDiffRelations(Set<Diff<C, A>> diffSet,
			Map<Diff<C, A>, Map<Diff<C, A>, RP>> mRows) {

		Map<Diff<C, A>, Map<Diff<C, A>, RP>> collisions = new HashMap<Diff<C, A>, Map<Diff<C, A>, RP>>();

		// Facilitates easier removal of failed relations
		Map<Diff<C, A>, Map<Diff<C, A>, RP>> clone = clone(rpClosure);

		for (Diff<C, A> ab : diffSet) {
			for (Diff<C, A> cd : diffSet) {
				// S takes precedence over R; relations are read from mRows, which may be another
				// matrix than this one.
				if (S(mRows, ab, cd)) {
					setS(clone, collisions, ab, cd);
				} else if (R(mRows, ab, cd)) {
					setR(clone, collisions, ab, cd);
				}
			}
		}
		if (!isEmpty(collisions)) {
			return collisions;
		}

		computeRPClosure(clone, collisions);
		if (!isEmpty(collisions)) {
			return collisions;
		}

		for (Diff<C, A> ab : diffSet) {
			for (Diff<C, A> cd : diffSet) {
				if (S(mRows, ab, cd)) {
					setS(matrixRows, collisions, ab, cd);
				} else if (R(mRows, ab, cd)) {
					setR(matrixRows, collisions, ab, cd);
				}
			}
		}

		rpClosure = clone;

		setChanged();
		notifyObservers(collisions);

		return collisions;
	}

	/**
	 * Adds the proportions between the differences of a set, as given by a
	 * difference matrix.
	 * 
	 * @param mRows
	 *            a map-row structure
	 * @return the collisions resulting from the operation
	 */
	public Map<Diff<C, A>, Map<Diff<C, A>, RP>> addDiffProportions(Set<Diff<C, A>> diffSet,
			Map<Diff<C, A>, Map<Diff<C, A>, RP>> mRows) {
		Map<Diff<C, A>, Map<Diff<C, A>, RP>> collisions = new HashMap<Diff<C, A>, Map<Diff<C, A>, RP>>();

		// Facilitates easier removal of failed relations
		Map<Diff<C, A>, Map<Diff<C, A>, RP>> clone = clone(rpClosure);

		// add proportions to this one
		for (Diff<C, A> ab : diffSet) {
			for (Diff<C, A> cd : diffSet) {
				// Only pairs that have a proportion in mRows are copied.
				if (hasProportion(mRows, ab, cd)) {
					setP(clone, collisions, ab, cd, getProportion(mRows, ab, cd));
				}
			}
		}

		if (!isEmpty(collisions)) {
			return collisions;
		}

		computeRPClosure(clone, collisions);
		if (!isEmpty(collisions)) {
			return collisions;
		}

		for (Diff<C, A> ab : diffSet) {
			for (Diff<C, A> cd : diffSet) {
				if (hasProportion(mRows, ab, cd)) {
					setP(matrixRows, collisions, ab, cd, getProportion(mRows, ab, cd));
				}
			}
		}

		rpClosure = clone;

		setChanged();
		notifyObservers(collisions);

		return collisions;
	}

	/**
	 * Derives the utility measure for the consequences of an aspect from the
	 * proportions in the matrix.
	 * 
	 * @return a map from consequences to utility measures
	 */
	public Map<C, Double> getUtilityMeasure(A aspect, Map<Diff<C, A>, Map<Diff<C, A>, RP>> mRows) {
		return constructUtilityMeasures(mRows).get(aspect);
	}

	/**
	 * Derives the utility measure for consequences from the proportions in the
	 * matrix. The smallest consequence of each aspect gets 0, and every other
	 * consequence gets the proportion of its difference to that smallest
	 * consequence relative to the smallest positive difference.
	 * 
	 * @return a map from aspects to maps from consequences to utility measures
	 */
	public Map<A, Map<C, Double>> constructUtilityMeasures(Map<Diff<C, A>, Map<Diff<C, A>, RP>> mRows) {
		Map<A, Map<C, Double>> utilityMeasures = new TreeMap<A, Map<C, Double>>();

		// Every measure is a multiple of this unit: if P(c~smallest, unit) is 27.0 / 1.0, c gets
		// 27.0.
		Diff<C, A> unit = findSmallestPositiveDifference(mRows);

		for (A aspect : getAspects()) {
			Map<C, Double> measures = new TreeMap<C, Double>();
			C smallest = findSmallestConsequence(aspect);

			for (C c : getConsequences(aspect)) {
				if (c.equals(smallest)) {
					measures.put(c, 0.0);
				} else {
					// The diff runs from c down to the smallest consequence; the smallest itself
					// gets 0.0 without a lookup.
					Diff<C, A> diff = new Diff<C, A>(c, smallest, aspect);
					measures.put(c, getP(mRows, diff, unit));
				}
			}

			utilityMeasures.put(aspect, measures);

		}

		return utilityMeasures;
	}

	/**
	 * The utility of an aggregate is the sum of its consequences' measures, as 4.0, 0.0 and 27.0
	 * sum to 31.0.
	 */
	public Map<List<CA<C, A>>, Double> getAggregatedUtility(Map<Diff<C, A>, Map<Diff<C, A>, RP>> mRows) {
		Map<List<CA<C, A>>, Double> aggregatedUtilityMap = new HashMap<List<CA<C, A>>, Double>();

		Map<A, Map<C, Double>> utilityMeasures = constructUtilityMeasures(mRows);

		for (List<CA<C, A>> aggregate : getAggregates()) {
			double utility = 0.0;
			for (Iterator<CA<C, A>> it = aggregate.iterator(); it.hasNext();) {
				CA<C, A> ca = it.next();
				utility += utilityMeasures.get(ca.aspect).get(ca.consequence);
			}
			aggregatedUtilityMap.put(aggregate, utility);
		}

		return aggregatedUtilityMap;
	}

	/**
	 * Finds the locally smallest positive difference in a partial order
	 * difference matrix.
	 * 
	 * @return the locally smallest positive difference
	 */
	private Diff<C, A> findSmallestPositiveDifference(Map<Diff<C, A>, Map<Diff<C, A>, RP>> mRows) {
		Set<Diff<C, A>> posDiffs = getPosDiffs(mRows);
		return equivalenceClasses(mRows, posDiffs).get(0).first();
	}

	private C findSmallestConsequence(A aspect) {
		RPMatrix<C> rpm = getCR(aspect);
		List<TreeSet<C>> eqClasses = rpm.equivalenceClasses(rpm.getRPClosure());
		return eqClasses.get(0).first();
	}

	/**
	 * @return a list of all aggregates, where each aggregate is a list holding
	 *         one consequence of every aspect
	 */
	public List<List<CA<C, A>>> getAggregates() {
		List<CA<C, A>[]> caLists = new LinkedList<CA<C, A>[]>();
		for (A aspect : consequences.keySet()) {
			Iterator<C> iter = consequences.get(aspect).iterator();
			CA<C, A>[] caList = new CA[consequences.get(aspect).size()];
			for (int i = 0; i < caList.length; i++) {
				caList[i] = new CA<C, A>(iter.next(), aspect);
			}
			caLists.add(caList);
		}

		List<List<CA<C, A>>> aggregates = new LinkedList<List<CA<C, A>>>();
		aggregates.add(new LinkedList<CA<C, A>>());
		// Starts from one empty list and extends it aspect by aspect, so the result size is the
		// product of the consequence counts; main's 3, 2 and 3 give 18. Aspects follow TreeMap key
		// order and consequences TreeSet order.
		return getAggregates(caLists, aggregates, 0);
	}

	private List<List<CA<C, A>>> getAggregates(List<CA<C, A>[]> caLists, List<List<CA<C, A>>> result, int depth) {
		// Requires at least one aspect: with none, depth 0 never equals -1 and caLists.get(0)
		// throws IndexOutOfBoundsException. Recursion depth equals the number of aspects.
		if (depth == caLists.size() - 1) { // Last depth
			List<List<CA<C, A>>> newResult = new LinkedList<List<CA<C, A>>>();

			for (List<CA<C, A>> caList : result) {
				for (int i = 0; i < caLists.get(depth).length; i++) {
					List<CA<C, A>> clone = new LinkedList<CA<C, A>>(caList);
					clone.add(caLists.get(depth)[i]);
					newResult.add(clone);
				}
			}

			return newResult;
		} else {
			List<List<CA<C, A>>> newResult = new LinkedList<List<CA<C, A>>>();

			for (List<CA<C, A>> caList : result) {
				for (int i = 0; i < caLists.get(depth).length; i++) {
					List<CA<C, A>> clone = new LinkedList<CA<C, A>>(caList);
					clone.add(caLists.get(depth)[i]);
					newResult.add(clone);
				}
			}

			return getAggregates(caLists, newResult, depth + 1);
		}
	}

	/**
	 * Checks if every pair of positive diffs is related by R in at least one
	 * direction.
	 */
	public boolean isPositiveRTotal() {
		return isPositiveRTotal(matrixRows);
	}

	/**
	 * d1 equal to d2 is included, so each positive diff must also be R-related to itself.
	 */
	private boolean isPositiveRTotal(Map<Diff<C, A>, Map<Diff<C, A>, RP>> mRows) {
		Map<A, Set<Diff<C, A>>> posDiffs = getPosDiffMap(mRows);
		for (Iterator<Set<Diff<C, A>>> it1 = posDiffs.values().iterator(); it1.hasNext();) {
			Set<Diff<C, A>> ds1 = it1.next();
			for (Iterator<Diff<C, A>> i1 = ds1.iterator(); i1.hasNext();) {
				Diff<C, A> d1 = i1.next();
				for (Iterator<Set<Diff<C, A>>> it2 = posDiffs.values().iterator(); it2.hasNext();) {
					Set<Diff<C, A>> ds2 = it2.next();
					for (Iterator<Diff<C, A>> i2 = ds2.iterator(); i2.hasNext();) {
						Diff<C, A> d2 = i2.next();
						if (!(hasR(mRows, d1, d2) || hasR(mRows, d2, d1))) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Checks if every pair of positive diffs has a proportion.
	 */
	public boolean isPositivePTotal() {
		return isPositivePTotal(matrixRows);
	}

	/**
	 * Every ordered pair is visited, so both directions of each pair need a proportion.
	 */
	private boolean isPositivePTotal(Map<Diff<C, A>, Map<Diff<C, A>, RP>> mRows) {
		Map<A, Set<Diff<C, A>>> posDiffs = getPosDiffMap(mRows);
		for (Iterator<Set<Diff<C, A>>> it1 = posDiffs.values().iterator(); it1.hasNext();) {
			Set<Diff<C, A>> ds1 = it1.next();
			for (Iterator<Diff<C, A>> i1 = ds1.iterator(); i1.hasNext();) {
				Diff<C, A> d1 = i1.next();
				for (Iterator<Set<Diff<C, A>>> it2 = posDiffs.values().iterator(); it2.hasNext();) {
					Set<Diff<C, A>> ds2 = it2.next();
					for (Iterator<Diff<C, A>> i2 = ds2.iterator(); i2.hasNext();) {
						Diff<C, A> d2 = i2.next();
						if (!hasProportion(mRows, d1, d2)) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Returns a string representing the positive difference partial order
	 * relation.
	 */
	public String toStringPos(Map<Diff<C, A>, Map<Diff<C, A>, RP>> mRows) {
		StringBuffer sBuf = new StringBuffer();
		sBuf.append("\t\t");

		// positive objects grouped by aspect
		Map<A, Set<Diff<C, A>>> posDiffs = getPosDiffMap(mRows);

		for (Iterator<Set<Diff<C, A>>> it1 = posDiffs.values().iterator(); it1.hasNext();) {
			Set<Diff<C, A>> objects = it1.next();
			for (Iterator<Diff<C, A>> it = objects.iterator(); it.hasNext();) {
				sBuf.append(it.next());
				sBuf.append("\t");
			}
		}

		sBuf.append("\n\n");

		for (Iterator<Set<Diff<C, A>>> it3 = posDiffs.values().iterator(); it3.hasNext();) {
			Set<Diff<C, A>> ds1 = it3.next();
			for (Iterator<Diff<C, A>> i = ds1.iterator(); i.hasNext();) {
				Diff<C, A> i1 = i.next();
				sBuf.append(i1 + "\t\t");
				for (Iterator<Set<Diff<C, A>>> it2 = posDiffs.values().iterator(); it2.hasNext();) {
					Set<Diff<C, A>> ds2 = it2.next();
					for (Iterator<Diff<C, A>> j = ds2.iterator(); j.hasNext();) {
						Diff<C, A> j2 = j.next();
						// Rows and columns walk posDiffs in the same order, so each cell lines up
						// with the header; "-" marks a pair without an entry.
						RP rp = getRP(mRows, i1, j2);
						sBuf.append(rp == null ? "-" : rp);
						sBuf.append("\t");
					}
				}
				sBuf.append("\n");
			}
		}

		return sBuf.toString();
	}

	/**
	 * Returns a string representing the positive difference partial order
	 * relation.
	 */
	public String toStringPos() {
		return toStringPos(matrixRows);
	}

	public static void main(String[] args) {
		UtilityDifferenceRPMatrix<Integer, Integer> dpMatrix = new UtilityDifferenceRPMatrix<Integer, Integer>();

		// We first add consequences; the first number is the consequence, the
		// second is the aspect
		CA<Integer, Integer> ca6_1 = new CA<Integer, Integer>(6, 1);
		dpMatrix.addConsequence(ca6_1);
		CA<Integer, Integer> ca5_1 = new CA<Integer, Integer>(5, 1);
		dpMatrix.addConsequence(ca5_1);

		CA<Integer, Integer> ca0_2 = new CA<Integer, Integer>(0, 2);
		dpMatrix.addConsequence(ca0_2);
		CA<Integer, Integer> ca0_1 = new CA<Integer, Integer>(0, 1);
		dpMatrix.addConsequence(ca0_1);
		CA<Integer, Integer> cam1_2 = new CA<Integer, Integer>(-1, 2);
		dpMatrix.addConsequence(cam1_2);

		CA<Integer, Integer> ca0_3 = new CA<Integer, Integer>(0, 3);
		dpMatrix.addConsequence(ca0_3);
		CA<Integer, Integer> cam1_3 = new CA<Integer, Integer>(-1, 3);
		dpMatrix.addConsequence(cam1_3);
		CA<Integer, Integer> cam5_3 = new CA<Integer, Integer>(-5, 3);
		dpMatrix.addConsequence(cam5_3);

		// showing all the consequences
		System.out.println(dpMatrix.getAllConsequences());

		// Then we add S relations between some consequences
		// aspect 1: 6 S 5, 5 S 0 and 6 S 0
		System.out.println(dpMatrix.isEmpty(dpMatrix.setCS(ca6_1, ca5_1)));
		System.out.println(dpMatrix.isEmpty(dpMatrix.setCS(ca5_1, ca0_1)));
		System.out.println(dpMatrix.isEmpty(dpMatrix.setCS(ca6_1, ca0_1)));

		// aspect 2: 0 S -1
		System.out.println(dpMatrix.isEmpty(dpMatrix.setCS(ca0_2, cam1_2)));

		// aspect 3: 0 S -1, -1 S -5 and 0 S -5
		System.out.println(dpMatrix.isEmpty(dpMatrix.setCS(ca0_3, cam1_3)));
		System.out.println(dpMatrix.isEmpty(dpMatrix.setCS(cam1_3, cam5_3)));
		System.out.println(dpMatrix.isEmpty(dpMatrix.setCS(ca0_3, cam5_3)));

		// we construct a difference order
		Diff<Integer, Integer> d_ca6_1_ca0_1 = new Diff<Integer, Integer>(ca6_1.consequence, ca0_1.consequence,
			ca6_1.aspect);
		Diff<Integer, Integer> d_ca5_1_ca0_1 = new Diff<Integer, Integer>(ca5_1.consequence, ca0_1.consequence,
			ca6_1.aspect);
		// The diff order mirrors the chosen values below: 74 > 70 > 27 > 25 > 4 > 2 > 1.
		System.out.println(dpMatrix.isEmpty(dpMatrix.setS(d_ca6_1_ca0_1, d_ca5_1_ca0_1)));

		Diff<Integer, Integer> d_ca0_3_cam5_3 = new Diff<Integer, Integer>(ca0_3.consequence, cam5_3.consequence,
			ca0_3.aspect);
		System.out.println(dpMatrix.isEmpty(dpMatrix.setS(d_ca5_1_ca0_1, d_ca0_3_cam5_3)));

		Diff<Integer, Integer> d_cam1_3_cam5_3 = new Diff<Integer, Integer>(cam1_3.consequence, cam5_3.consequence,
			cam1_3.aspect);
		System.out.println(dpMatrix.isEmpty(dpMatrix.setS(d_ca0_3_cam5_3, d_cam1_3_cam5_3)));

		Diff<Integer, Integer> d_ca6_1_ca5_1 = new Diff<Integer, Integer>(ca6_1.consequence, ca5_1.consequence,
			ca6_1.aspect);
		System.out.println(dpMatrix.isEmpty(dpMatrix.setS(d_cam1_3_cam5_3, d_ca6_1_ca5_1)));

		Diff<Integer, Integer> d_ca0_3_cam1_3 = new Diff<Integer, Integer>(ca0_3.consequence, cam1_3.consequence,
			ca0_3.aspect);
		System.out.println(dpMatrix.isEmpty(dpMatrix.setS(d_ca6_1_ca5_1, d_ca0_3_cam1_3)));

		Diff<Integer, Integer> d_ca0_2_cam1_2 = new Diff<Integer, Integer>(ca0_2.consequence, cam1_2.consequence,
			ca0_2.aspect);
		System.out.println(dpMatrix.isEmpty(dpMatrix.setS(d_ca0_3_cam1_3, d_ca0_2_cam1_2)));

		System.out.println(dpMatrix.toStringR());
		System.out.println(dpMatrix.toStringR(dpMatrix.getRPClosure()));

		// We can add some proportions between the differences
		double v_60_1 = 74.0; // arbitrarily chosen values
		double v_50_1 = 70.0;
		double v_65_1 = 4.0;
		double v_0m1_2 = 1.0;
		double v_0m1_3 = 2.0;
		double v_m1m5_3 = 25.0;
		double v_0m5_3 = 27.0;
		// Each proportion is the quotient of the two chosen values, as 74 / 70 ≈ 1.057 for 6~0
		// against 5~0 in aspect 1; the six links chain diffs of all three aspects.
		dpMatrix.setProportion(d_ca6_1_ca0_1, d_ca5_1_ca0_1, v_60_1 / v_50_1);
		dpMatrix.setProportion(d_ca5_1_ca0_1, d_ca0_3_cam5_3, v_50_1 / v_0m5_3);
		dpMatrix.setProportion(d_ca0_3_cam5_3, d_cam1_3_cam5_3, v_0m5_3 / v_m1m5_3);
		dpMatrix.setProportion(d_cam1_3_cam5_3, d_ca6_1_ca5_1, v_m1m5_3 / v_65_1);
		dpMatrix.setProportion(d_ca6_1_ca5_1, d_ca0_3_cam1_3, v_65_1 / v_0m1_3);
		dpMatrix.setProportion(d_ca0_3_cam1_3, d_ca0_2_cam1_2, v_0m1_3 / v_0m1_2);

		Map<Integer, Map<Integer, RP>> tCCR1 = dpMatrix.getCR(1).getRPClosure();
		System.out.println(dpMatrix.getCR(1).equivalenceClasses(tCCR1));
		Map<Integer, Map<Integer, RP>> tCCR2 = dpMatrix.getCR(2).getRPClosure();
		System.out.println(dpMatrix.getCR(2).equivalenceClasses(tCCR2));
		Map<Integer, Map<Integer, RP>> tCCR3 = dpMatrix.getCR(3).getRPClosure();
		System.out.println(dpMatrix.getCR(3).equivalenceClasses(tCCR3));

		System.out.println(dpMatrix.toStringPos());
		Map<Diff<Integer, Integer>, Map<Diff<Integer, Integer>, RP>> rpC = dpMatrix.getRPClosure();
		System.out.println(dpMatrix.toStringPos(rpC));

		List<List<CA<Integer, Integer>>> aggregates = dpMatrix.getAggregates();
		System.out.println(aggregates + ": " + aggregates.size());

		Map<List<CA<Integer, Integer>>, Double> aggregatedUtility = dpMatrix.getAggregatedUtility(rpC);
		System.out.println(aggregatedUtility + ": " + aggregatedUtility.size());
	}
}
