package se.ralvibex.drp.eudoxos2;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A <code>RPMatrix</code> is a matrix of relations and proportions.
 */
public class RPMatrix<T> extends Observable {

	/**
	 * Absolute tolerance used by eq, gt and lt.
	 */
	protected static final double DEFAULT_EPSILON = 0.000001;

	/** The tolerance used when comparing doubles. */
	protected double epsilon;
	/** The objects that are matrixed by this RP matrix. */
	protected Set<T> objects;
	/**
	 * A matrix row contains all the elements defining the relationship of the first object in the row with the objects
	 * in the columns of the matrix
	 */
	protected Map<T, Map<T, RP>> matrixRows;
	/**
	 * The RP-closure of an RP matrix.
	 */
	protected Map<T, Map<T, RP>> rpClosure;

	public RPMatrix(double epsilon) {
		this.epsilon = epsilon;
		objects = new TreeSet<T>();
		matrixRows = new HashMap<T, Map<T, RP>>();
		rpClosure = new HashMap<T, Map<T, RP>>();
	}

	public RPMatrix() {
		this(DEFAULT_EPSILON);
	}

	public double getEpsilon() {
		return epsilon;
	}

	/**
	 * A new epsilon only affects later comparisons. Stored proportions and the closure are not
	 * recomputed.
	 */
	public void setEpsilon(double epsilon) {
		this.epsilon = epsilon;
	}

	public boolean containsObject(T object) {
		return objects.contains(object);
	}

	/**
	 * Adds <code>object</code> to this relation. A null relation to all objects is initialized.
	 * 
	 * @param object
	 */
	public void addToObjectSet(T object) {
		System.out.println("Adding " + object + " to object set");
		if (object == null)
			throw new NullPointerException("Null objects are not allowed.");

		if (objects.add(object)) {
			// only need to do this if object wasn't in the set earlier
			for (T t : objects) {
				// The loop runs after the add, so it also writes the diagonal entry (object,
				// object), which getR and getP ignore. objects is a TreeSet, so T needs a natural
				// ordering or the add fails.
				setRP(matrixRows, object, t, new RP(null, null));
				setRP(matrixRows, t, object, new RP(null, null));
			}

			setChanged();
			notifyObservers(object);
		}
	}

	/**
	 * Removes <code>object</code> from this relation. Only allowed if object has no relation.
	 * 
	 * @param object
	 *            the object to remove.
	 */
	public void removeFromObjectSet(T object) {
		if (object == null)
			throw new NullPointerException("Null objects are not allowed.");
		// Only R values block removal. Proportions alone do not, and they are discarded with the
		// entries removed below.
		if (hasRelation(object))
			throw new RuntimeException("Relation already set for " + object);

		for (T t : objects) {
			removeRP(matrixRows, object, t);
			removeRP(matrixRows, t, object);
		}

		if (objects.remove(object)) {
			// recompute RP closure without object after removal
			Map<T, Map<T, RP>> clone = clone(matrixRows);
			Map<T, Map<T, RP>> collisions = new HashMap<T, Map<T, RP>>();
			computeRPClosure(clone, collisions);
			if (!isEmpty(collisions))
				throw new RuntimeException("Error: collision occured after remove: " + toString(collisions));
			else {
				rpClosure = clone;
				setChanged();
				notifyObservers(object);
			}

		} else
			throw new RuntimeException("Object set does not contain " + object);
	}

	/**
	 * @param object
	 * @return <code>true</code> if <code>object</code> has a non <code>null</code> relation (relations, not
	 *         proportions) with any other object in the object set. Otherwise <code>false</code>.
	 */
	private boolean hasRelation(T object) {
		if (objects.contains(object)) {
			for (T o : objects) {
				if (!o.equals(object) && (hasR(o, object) || hasR(object, o))) {
					return true;
				}
			}
			return false;
		} else
			return false;
	}

	/**
	 * @return the set of objects in this RP relation.
	 */
	public Set<T> getObjectSet() {
		// The returned set is live. Adding to it directly skips the matrix setup in addToObjectSet
		// and the observer notification.
		return objects;
	}

	/**
	 * Returns the actual RP matrix, which is a live representation that will get modified as matrix relations and
	 * proportions are set. Better use {@link #cloneRPMatrix()}.
	 * 
	 * @return the matrix rows for this relation.
	 */
	public Map<T, Map<T, RP>> getRPMatrix() {
		return matrixRows;
	}

	/**
	 * Returns a clone of the matrix rows for this relation.
	 * 
	 * @return a clone of the matrix rows for this relation.
	 */
	public Map<T, Map<T, RP>> cloneRPMatrix() {
		return clone(matrixRows);
	}

	/**
	 * @return a map from each object <code>i</code> to the objects <code>j</code> for which no R relation from
	 *         <code>i</code> to <code>j</code> is set.
	 */
	public Map<T, Set<T>> getUndefinedRelations() {
		Map<T, Set<T>> undefined = new TreeMap<T, Set<T>>();
		for (T i : getObjectSet())
			for (T j : getObjectSet())
				if (!hasR(i, j)) {
					Set<T> row = undefined.get(i);
					if (row == null) {
						row = new TreeSet<T>();
						undefined.put(i, row);
					}
					row.add(j);
				}

		return undefined;
	}

	/**
	 * @return a map from each object <code>i</code> to the objects <code>j</code> for which no proportion from
	 *         <code>i</code> to <code>j</code> is set.
	 */
	public Map<T, Set<T>> getUndefinedProportions() {
		Map<T, Set<T>> undefined = new TreeMap<T, Set<T>>();
		for (T i : getObjectSet())
			for (T j : getObjectSet())
				if (!hasProportion(i, j)) {
					Set<T> row = undefined.get(i);
					if (row == null) {
						row = new TreeSet<T>();
						undefined.put(i, row);
					}
					row.add(j);
				}

		return undefined;
	}

	/**
	 * Gets the R value of <code>i</code> and <code>j</code>. Returns <code>null</code> if no entry exists in
	 * <code>mRows</code>.
	 * 
	 * @param mRows
	 *            specifies the matrix rows for which to get the relations between <code>i</code> and <code>j</code>.
	 * @param i
	 *            an object
	 * @param j
	 *            another object
	 * @return A non <code>null</code> Boolean if there is a relation between <code>i</code> and <code>j</code>,
	 *         <code>null</code> otherwise.
	 */
	protected Boolean getR(Map<T, Map<T, RP>> mRows, T i, T j) {
		// Every object is related to itself, even with no stored row, so i R i never has to be
		// stored. i must not be null.
		if (i.equals(j)) {
			return true;
		}
		Map<T, RP> row = mRows.get(i);
		if (row == null)
			return null;
		else {
			RP rp = row.get(j);
			if (rp == null)
				return null;
			else
				return rp.R;
		}
	}

	/**
	 * @param i
	 *            an object in this RP matrix.
	 * @param j
	 *            any object in this RP matrix
	 * @return <code>true</code> if and only if there has been set a R relation between <code>i</code> and <code>j</code>
	 *         .
	 */
	public boolean hasR(T i, T j) {
		return hasR(matrixRows, i, j);
	}

	/**
	 * @param mRows
	 *            specifies the rows of a RP matrix.
	 * @param i
	 *            an object
	 * @param j
	 *            another object
	 * @return <code>true</code> if and only if there has been set a R relation between <code>i</code> and <code>j</code>
	 *         in <code>mRows</code>.
	 */
	public boolean hasR(Map<T, Map<T, RP>> mRows, T i, T j) {
		if (getR(mRows, i, j) != null)
			return true;
		else
			return false;
	}

	/**
	 * Clears the RP values from the RP matrix for the pair defined by <code>i</code> and <code>j</code>.
	 * 
	 * @param i
	 *            an object
	 * @param j
	 *            another object
	 */
	public void clearR(T i, T j) {
		Boolean rij = getR(matrixRows, i, j);
		Boolean rji = getR(matrixRows, j, i);

		if (rij != null || rji != null) {
			// Both entries are replaced by fresh RP objects, so any proportion stored for the pair
			// is dropped along with the relations.
			setRP(matrixRows, i, j, new RP(null, null));
			setRP(matrixRows, j, i, new RP(null, null));

			// recompute the RP closure without the cleared relation
			Map<T, Map<T, RP>> clone = clone(matrixRows);
			Map<T, Map<T, RP>> collisions = new HashMap<T, Map<T, RP>>();
			computeRPClosure(clone, collisions);
			if (!isEmpty(collisions))
				throw new RuntimeException("Error: collision occured after clearR: " + toString(collisions));
			else {
				rpClosure = clone;

				setChanged();
				// Observers receive the empty collision map here, as after a successful setR.
				notifyObservers(collisions);
			}
		}
	}

	/**
	 * @param i
	 *            an object
	 * @param j
	 *            another object
	 * @return <code>true</code> if and only if <code>R(i, j)</code> and <code>R(j, i)</code>.
	 */
	public boolean Q(T i, T j) {
		return Q(matrixRows, i, j);
	}

	public boolean R(T i, T j) {
		return R(matrixRows, i, j);
	}

	/**
	 * @param i
	 *            an object
	 * @param j
	 *            another object
	 * @return <code>true</code> if and only if <code>R(i, j)</code> and not <code>R(j, i)</code>.
	 */
	public boolean S(T i, T j) {
		return S(matrixRows, i, j);
	}

	public boolean Q(Map<T, Map<T, RP>> mRows, T i, T j) {
		if (R(mRows, i, j) && R(mRows, j, i))
			return true;
		else
			return false;
	}

	public boolean R(Map<T, Map<T, RP>> mRows, T i, T j) {
		// Unknown objects throw here, while getR and S just return null or false for them.
		if (!containsObject(i))
			throw new RuntimeException("Object set does not contain " + i + ".");
		if (!containsObject(j))
			throw new RuntimeException("Object set does not contain " + j + ".");

		Boolean r = getR(mRows, i, j);
		return (r == null) ? false : r;
	}

	public boolean S(Map<T, Map<T, RP>> mRows, T i, T j) {
		// Unlike R, this needs R j i to be explicitly false, so an unset reverse relation never
		// makes S true. Object membership is not checked here.
		if (Boolean.TRUE.equals(getR(mRows, i, j)) && Boolean.FALSE.equals(getR(mRows, j, i)))
			return true;
		else
			return false;
	}

	/**
	 * Adds the relation of <code>i</code> and <code>j</code> to the RP matrix.
	 * 
	 * @param i
	 *            an object in the object set of this RP matrix, must not be <code>null</code>.
	 * @param j
	 *            an object in the object set of this RP matrix, must not be <code>null</code>.
	 * @return <code>null</code> if <code>i</code> R <code>j</code> is already set, otherwise the collisions obtained
	 *         when setting the relation (empty if there were none).
	 */
	public Map<T, Map<T, RP>> setR(T i, T j) {
		System.out.println("Adding " + i + " R " + j);
		if (!containsObject(i))
			throw new RuntimeException("Object set does not contain " + i + ".");
		if (!containsObject(j))
			throw new RuntimeException("Object set does not contain " + j + ".");

		if (Boolean.TRUE.equals(getR(matrixRows, i, j))) {
			return null;
		} else {
			// copy and recreate closure
			Map<T, Map<T, RP>> collisions = new HashMap<T, Map<T, RP>>();
			// The change is tried on a copy of the current closure first. matrixRows and rpClosure
			// are only touched after neither the direct setting nor the recomputed closure
			// produced a collision, so a rejected call leaves this matrix unchanged.
			Map<T, Map<T, RP>> clone = clone(rpClosure);

			// compute clone together with original
			setR(clone, collisions, i, j);
			if (!isEmpty(collisions))
				return collisions;

			computeRPClosure(clone, collisions);
			if (!isEmpty(collisions))
				return collisions;

			// no collision, set the clone as rpClosure
			setR(matrixRows, collisions, i, j);
			rpClosure = clone;

			setChanged();
			notifyObservers(collisions);
			return collisions;
		}
	}

	public Map<T, Map<T, RP>> setQ(T i, T j) {
		System.out.println("Adding " + i + " Q " + j);
		Map<T, Map<T, RP>> collisions = setR(i, j);
		// setR returns null when i R j is already set, and isEmpty(null) is true, so in that case
		// the reverse direction is still set.
		if (isEmpty(collisions))
			return setR(j, i);
		else
			return collisions;
	}

	public Map<T, Map<T, RP>> setS(T i, T j) {
		System.out.println("Adding " + i + " S " + j);
		if (!containsObject(i))
			throw new RuntimeException("Object set does not contain " + i + ".");
		if (!containsObject(j))
			throw new RuntimeException("Object set does not contain " + j + ".");

		// Returns null rather than an empty map when i S j already holds in matrixRows.
		if (Boolean.TRUE.equals(getR(matrixRows, i, j)) && Boolean.FALSE.equals(getR(matrixRows, j, i))) {
			return null;
		} else {
			Map<T, Map<T, RP>> collisions = new HashMap<T, Map<T, RP>>();
			Map<T, Map<T, RP>> clone = clone(rpClosure);

			// compute clone together with original
			setS(clone, collisions, i, j);
			if (!isEmpty(collisions))
				return collisions;

			computeRPClosure(clone, collisions);
			if (!isEmpty(collisions))
				return collisions;

			// no collision, set the clone as rpClosure
			setS(matrixRows, collisions, i, j);
			rpClosure = clone;

			setChanged();
			notifyObservers(collisions);
			return collisions;
		}
	}

	/**
	 * Sets i R j, unless R i j is already <code>false</code>, in which case the <code>false</code> R i j is registered
	 * in <code>collisions</code>.
	 * 
	 * @param mRows
	 *            the matrix rows to set R on.
	 * @param collisions
	 *            the collisions to add the contradicting relation to.
	 * @param i
	 *            the subject object to set R between.
	 * @param j
	 *            the object to set R between i and.
	 */
	protected void setR(Map<T, Map<T, RP>> mRows, Map<T, Map<T, RP>> collisions, T i, T j) {
		if (Boolean.FALSE.equals(getR(mRows, i, j))) {
			setRVal(collisions, i, j, false);
		} else {
			setRVal(mRows, i, j, true);
		}
	}

	protected void setQ(Map<T, Map<T, RP>> mRows, Map<T, Map<T, RP>> collisions, T i, T j) {
		setR(mRows, collisions, i, j);

		// only set R j i if setting R i j caused no collisions
		if (isEmpty(collisions)) {
			// Because collisions is shared, an earlier collision anywhere in the same pass also
			// suppresses setting R j i here.
			setR(mRows, collisions, j, i);
		}
	}

	protected void setS(Map<T, Map<T, RP>> mRows, Map<T, Map<T, RP>> collisions, T i, T j) {
		setR(mRows, collisions, i, j);

		// S needs R j i to be explicitly false. An unset value is overwritten with false, while
		// true is a contradiction.
		if (Boolean.TRUE.equals(getR(mRows, j, i))) {
			// set a collision if R j i is already true
			setRVal(collisions, j, i, true);
		} else {
			setRVal(mRows, j, i, false);
		}
	}

	private void setRVal(Map<T, Map<T, RP>> mRows, T i, T j, Boolean r) {
		Map<T, RP> row = mRows.get(i);
		if (row == null) {
			row = new TreeMap<T, RP>();
			mRows.put(i, row);
		}
		RP rp = row.get(j);
		if (rp == null) {
			rp = new RP(null, null);
			row.put(j, rp);
		}
		rp.R = r;
	}

	/**
	 * @param i
	 *            an object
	 * @param j
	 *            another object
	 * @return <code>true</code> if and only if there has been set a proportion relation between object represented by
	 *         row <code>i</code> to the object represented by column <code>j</code>.
	 */
	public boolean hasProportion(T i, T j) {
		return hasProportion(matrixRows, i, j);
	}

	/**
	 * @param mRows
	 *            the matrix rows to search for the proportion between <code>i</code> and <code>j</code>.
	 * @param i
	 *            an object
	 * @param j
	 *            another object
	 * @return <code>true</code> if and only if there has been set a proportion relation between object represented by
	 *         row <code>i</code> to the object represented by column <code>j</code>.
	 */
	public boolean hasProportion(Map<T, Map<T, RP>> mRows, T i, T j) {
		if (getP(mRows, i, j) != null)
			return true;
		else
			return false;
	}

	/**
	 * @param mRows
	 *            the matrix rows to search for the proportion between <code>i</code> and <code>j</code>.
	 * @param i
	 *            an object
	 * @param j
	 *            another object
	 * @return <code>true</code> if a proportion between <code>i</code> and <code>j</code> is set in
	 *         <code>mRows</code> and <code>pij > 0</code>.
	 */
	public boolean hasPositiveProportion(Map<T, Map<T, RP>> mRows, T i, T j) {
		Double pij = getP(mRows, i, j);
		// Comparing with gt against 0 means a proportion no greater than epsilon, e.g. 0.0000005,
		// does not count as positive.
		if (pij != null && gt(pij, 0.0))
			return true;
		else
			return false;
	}

	/**
	 * Returns the rij proportion from the RP matrix, i.e. gets proportion from row <code>i</code> to column <code>j</code>.
	 * 
	 * @param mRows
	 *            the matrix rows to get the proportion from.
	 * @param i
	 *            an object in the object set of this RP matrix.
	 * @param j
	 *            another object in the object set of this RP matrix.
	 * @return the proportion.
	 * @throws RuntimeException
	 *             if there was no proportion between <code>i</code> and <code>j</code>.
	 */
	public double getProportion(Map<T, Map<T, RP>> mRows, T i, T j) {
		if (!containsObject(i))
			throw new RuntimeException("Object set does not contain " + i + ".");
		if (!containsObject(j))
			throw new RuntimeException("Object set does not contain " + j + ".");

		Double dv = getP(mRows, i, j);
		if (dv == null)
			throw new RuntimeException("No proportion set between " + i + " and " + j + ".");
		else
			return dv.doubleValue();
	}

	/**
	 * Gets the rij proportion from the RP matrix, i.e. gets proportion from row <code>i</code> to column
	 * <code>j</code>.
	 * 
	 * @param i
	 *            an object in the object set of this RP matrix.
	 * @param j
	 *            another object in the object set of this RP matrix.
	 * @return the proportion.
	 * @throws RuntimeException
	 *             if there was no proportion between <code>i</code> and <code>j</code>.
	 * @see #getProportion(Map, Object, Object)
	 */
	public double getProportion(T i, T j) {
		return getProportion(matrixRows, i, j);
	}

	/**
	 * Gets the proportion <code>rij</code>, i.e. gets proportion from row <code>i</code> to column <code>j</code>.
	 * 
	 * @param i
	 *            an object in the object set of this RP matrix.
	 * @param j
	 *            another object in the object set of this RP matrix.
	 * @return the proportion, or <code>null</code> if there is no proportion between <code>i</code> and
	 *         <code>j</code>.
	 */
	protected Double getP(Map<T, Map<T, RP>> mRows, T i, T j) {
		// The diagonal proportion is always 1.0, whatever is stored.
		if (i.equals(j)) {
			return 1.0;
		}

		Map<T, RP> row = mRows.get(i);
		if (row == null)
			return null;
		else {
			RP rp = row.get(j);
			if (rp == null)
				return null;
			else
				return rp.proportion;
		}
	}

	/**
	 * Adds the proportion of <code>i</code> and <code>j</code> to the RP matrix.
	 * 
	 * @param i
	 *            an object in the object set of this RP matrix, must not be <code>null</code>.
	 * @param j
	 *            an object in the object set of this RP matrix, must not be <code>null</code>.
	 * @param proportion
	 *            the specified proportion, that must be non-negative.
	 * @return the collisions obtained when setting the proportion (empty if there were none).
	 */
	public Map<T, Map<T, RP>> setProportion(T i, T j, double proportion) {
		System.out.println("Adding " + i + ":" + j + " = " + proportion);
		// Zero is accepted, and its reciprocal in the closure becomes Infinity.
		if (proportion < 0)
			throw new RuntimeException(proportion + ": Negative proportions not allowed");
		if (!containsObject(i))
			throw new RuntimeException("Object set does not contain " + i + ".");
		if (!containsObject(j))
			throw new RuntimeException("Object set does not contain " + j + ".");

		Map<T, Map<T, RP>> collisions = new HashMap<T, Map<T, RP>>();

		// copy and recreate closure
		Map<T, Map<T, RP>> clone = clone(rpClosure);

		// compute clone together with original
		setP(clone, collisions, i, j, proportion);
		if (!isEmpty(collisions))
			return collisions;

		computeRPClosure(clone, collisions);
		if (!isEmpty(collisions))
			return collisions;

		// no collision, set the clone as rpClosure
		setPVal(matrixRows, i, j, proportion);
		rpClosure = clone;

		setChanged();
		notifyObservers(collisions);
		return collisions;
	}

	/**
	 * Adds the proportion of <code>i</code> and <code>j</code> to the cloned matrix <code>mRows</code>.
	 * 
	 * @param mRows
	 *            the matrix rows to set P values on.
	 * @param collisions
	 *            the collisions computed when setting <code>mRows</code>.
	 * @see #setProportion(Object, Object, double)
	 */
	protected void setP(Map<T, Map<T, RP>> mRows, Map<T, Map<T, RP>> collisions, T i, T j, double proportion) {
		Boolean Rij = getR(mRows, i, j);
		Boolean Rji = getR(mRows, j, i);
		// A proportion above 1 is only accepted where i S j already holds in mRows. Below 1 it
		// needs j S i, and about 1 it needs R in both directions. A value within epsilon of 1,
		// e.g. 1.0000005 with the default epsilon, takes the equality branch and is stored as
		// exactly 1.0.
		if (gt(proportion, 1)) {
			// If i S j does not hold, Rij is not true or Rji is not false, so the else branch
			// always records at least one collision. Each record carries the relation as found and
			// the attempted proportion.
			if (S(mRows, i, j)) {
				if (hasProportion(mRows, j, i)) {
					// When pji is already set, the new value must be its reciprocal within
					// epsilon: pji = 4 accepts pij = 0.25. Otherwise the existing pair, 1/pji and
					// pji, is reported as the collision.
					if (eq(proportion, 1 / getP(mRows, j, i))) {
						setPVal(mRows, i, j, proportion);
					} else {
						setPVal(collisions, i, j, 1 / getP(mRows, j, i));
						setPVal(collisions, j, i, getP(mRows, j, i));
					}
				} else {
					setPVal(mRows, i, j, proportion);
				}
			} else {
				// add disproportionate elements to the collision object
				if (!Boolean.TRUE.equals(Rij))
					setRP(collisions, i, j, new RP(Rij, proportion));
				if (!Boolean.FALSE.equals(Rji))
					setRP(collisions, j, i, new RP(Rji, 1 / proportion));
			}
		} else if (lt(proportion, 1)) {
			if (S(mRows, j, i)) {
				if (hasProportion(mRows, j, i)) {
					if (eq(proportion, 1 / getP(mRows, j, i))) {
						setPVal(mRows, i, j, proportion);
					} else {
						setPVal(collisions, i, j, 1 / getP(mRows, j, i));
						setPVal(collisions, j, i, getP(mRows, j, i));
					}
				} else {
					setPVal(mRows, i, j, proportion);
				}
			} else {
				// add disproportionate elements relations to collision obj
				if (!Boolean.TRUE.equals(Rji))
					setRP(collisions, j, i, new RP(Rji, 1 / proportion));
				if (!Boolean.FALSE.equals(Rij))
					setRP(collisions, i, j, new RP(Rij, proportion));
			}
		} else {
			// equality
			if (!Boolean.TRUE.equals(Rij))
				setRP(collisions, i, j, new RP(Rij, 1.0));
			if (!Boolean.TRUE.equals(Rji))
				setRP(collisions, j, i, new RP(Rji, 1.0));

			// only if no collisions add the proportions
			if (isEmpty(collisions)) {
				// Only this branch stores both directions. The others store pij alone and leave
				// pji to the closure.
				setPVal(mRows, i, j, 1.0);
				setPVal(mRows, j, i, 1.0);
			}
		}
	}

	protected void setPVal(Map<T, Map<T, RP>> mRows, T i, T j, double proportion) {
		// Diagonal proportions are never stored, since getP always reports 1.0 there.
		if (!i.equals(j)) {
			Map<T, RP> row = mRows.get(i);
			if (row == null) {
				row = new HashMap<T, RP>();
				mRows.put(i, row);
			}
			RP rp = row.get(j);
			if (rp == null) {
				rp = new RP(null, null);
				row.put(j, rp);
			}
			rp.proportion = proportion;
		}
	}

	/**
	 * Removes the proportion between <code>i</code> and <code>j</code> from the rp matrix.
	 * 
	 * @param i
	 *            an object in the object set of this RP matrix
	 * @param j
	 *            another object in the object set of this RP matrix
	 * @return the removed proportion between <code>i</code> and <code>j</code>. <code>null</code> does however not mean
	 *         that no relation was set between <code>i</code> and <code>j</code>.
	 */
	public Double removeProportion(T i, T j) {
		// d is null for the diagonal, for a missing entry or when no proportion was set. Nothing
		// is then recomputed and observers are not notified.
		Double d = removeP(matrixRows, i, j);
		Map<T, Map<T, RP>> collisions = new HashMap<T, Map<T, RP>>();

		if (d != null) {
			// recompute RP closure without the removed proportion
			Map<T, Map<T, RP>> clone = clone(matrixRows);
			computeRPClosure(clone, collisions);
			if (!isEmpty(collisions))
				throw new RuntimeException("Error: collision occured after removeProportion: " + toString(collisions));
			else {

				rpClosure = clone;

				setChanged();
				notifyObservers(collisions);
			}
		}

		return d;
	}

	/**
	 * Removes the proportion between <code>i</code> and <code>j</code> from the matrix <code>mRows</code>.
	 * 
	 * @param mRows
	 *            the matrix rows to remove the P value from.
	 * @param i
	 *            an object in the object set of the owning RP matrix
	 * @param j
	 *            another object in the object set of the owning RP matrix
	 * @return the removed proportion between <code>i</code> and <code>j</code>. <code>null</code> does however not mean
	 *         that no relation was set between <code>i</code> and <code>j</code>.
	 * @see #removeProportion(Object, Object)
	 */
	protected Double removeP(Map<T, Map<T, RP>> mRows, T i, T j) {
		if (i.equals(j)) {
			// the diagonal can never be removed
			return null;
		}

		Map<T, RP> row = mRows.get(i);
		if (row == null)
			return null;
		else {
			RP rp = row.get(j);
			if (rp == null)
				return null;
			else {
				Double p = rp.proportion;
				rp.proportion = null;
				return p;
			}
		}
	}

	/**
	 * Adds the RP relationship (R, or S + p) to the RP matrix.
	 * 
	 * @param mRows
	 *            the matrix rows to set the RP values on.
	 * @param i
	 *            an object in the object set of this RP matrix.
	 * @param j
	 *            another object in the object set of this RP matrix.
	 * @param rp
	 *            the relation and proportion to add to the matrix.
	 */
	protected void setRP(Map<T, Map<T, RP>> mRows, T i, T j, RP rp) {
		Map<T, RP> row = mRows.get(i);
		if (row == null) {
			row = new TreeMap<T, RP>();
			mRows.put(i, row);
		}

		row.put(j, rp);
	}

	/**
	 * Gets the RP relationship (R, or S + p) from the RP matrix.
	 * 
	 * @param i
	 *            an object in the object set of this RP matrix.
	 * @param j
	 *            another object in the object set of this RP matrix.
	 * @return the RP relationship (R, or S + p) from the RP matrix represented by <code>i</code> to <code>j</code>.
	 */
	protected RP getRP(T i, T j) {
		return getRP(matrixRows, i, j);
	}

	/**
	 * Gets the RP relationship (R, or S + p) from the specified RP matrix.
	 * 
	 * @param mRows
	 *            the matrix rows to search for the getting the RP relationship.
	 * @param i
	 *            an object in the object set of this RP matrix.
	 * @param j
	 *            another object in the object set of this RP matrix.
	 * @return the RP relationship (R, or S + p) from the RP matrix represented by <code>i</code> to <code>j</code>.
	 */
	protected RP getRP(Map<T, Map<T, RP>> mRows, T i, T j) {
		// A new RP(true, 1.0) is built on every call, so changes to the returned diagonal object
		// are not kept.
		if (i.equals(j)) {
			// the diagonal is filled with RP(R:=true, p:=1.0) objects
			return new RP(true, 1.0);
		}

		Map<T, RP> row = mRows.get(i);
		if (row == null)
			return null;
		else
			return row.get(j);
	}

	/**
	 * Removes the RP relationship (R, or S + p) from the RP matrix.
	 * 
	 * @param mRows
	 *            the matrix rows to remove the RP values from.
	 * @param i
	 *            an object in the object set of this RP matrix.
	 * @param j
	 *            another object in the object set of this RP matrix.
	 * @return the removed RP relationship from the matrix.
	 */
	protected RP removeRP(Map<T, Map<T, RP>> mRows, T i, T j) {
		if (i.equals(j)) {
			// the diagonal can never be removed.
			return null;
		}

		Map<T, RP> row = mRows.get(i);
		if (row == null)
			return null;
		else {
			RP removed = row.remove(j);
			if (row.isEmpty()) {
				mRows.remove(i);
			}
			return removed;
		}
	}

	public boolean isEmpty() {
		return isEmpty(matrixRows);
	}

	public boolean isEmpty(Map<T, Map<T, RP>> mRows) {
		// A null map counts as empty, so callers can pass the null returned by setR or setS.
		if (mRows != null && mRows.isEmpty() == false)
			return false;
		else
			return true;
	}

	/**
	 * @return the RP-closure of this RP-matrix.
	 */
	public Map<T, Map<T, RP>> getRPClosure() {
		return rpClosure;
	}

	/**
	 * Replaces the original matrix rows with the rp closure.
	 */
	public void replaceWithRPClosure() {
		// After this call matrixRows and rpClosure are the same map, so writes to matrixRows also
		// reach the closure until a later call assigns a new rpClosure. Observers get an empty
		// map, as for a collision-free change.
		matrixRows = rpClosure;
		setChanged();
		notifyObservers(new TreeMap<T, Map<T, RP>>());
	}

	/**
	 * Returns a deep copy of <code>mRows</code>.
	 * 
	 * @param mRows
	 *            the matrix rows to clone.
	 */
	protected Map<T, Map<T, RP>> clone(Map<T, Map<T, RP>> mRows) {
		Map<T, Map<T, RP>> clone = new HashMap<T, Map<T, RP>>();
		for (Map.Entry<T, Map<T, RP>> row : mRows.entrySet()) {
			// Rows are rebuilt through setRP, so the copy gets new maps. Each RP is replaced by
			// its clone() result, so edits to the copy do not reach the source.
			for (Map.Entry<T, RP> e : row.getValue().entrySet()) {
				// clone relation to avoid sharing RP objects across matrix rows
				T i = row.getKey();
				T j = e.getKey();

				setRP(clone, i, j, e.getValue().clone());
			}
		}
		return clone;
	}

	/**
	 * Sets the reciprocal proportion <code>pji = 1 / pij</code> wherever only <code>pij</code> is set in
	 * <code>mRows</code>.
	 * 
	 * @param mRows
	 */
	protected void initializeRPClosure(Map<T, Map<T, RP>> mRows) {
		for (T i : objects)
			for (T j : objects)
				if (hasProportion(mRows, i, j) && !hasProportion(mRows, j, i)) {
					// Example: pij = 4 stores pji = 0.25. Pairs with both directions set are left
					// as they are.
					double pij = getP(mRows, i, j);
					setPVal(mRows, j, i, 1 / pij);
				}
	}

	/**
	 * Computes the RP-closure of <code>mRows</code> in place by deriving relations and proportions through every
	 * intermediate object.
	 * 
	 * @param mRows
	 *            to compute the RP closure on.
	 * @param collisions
	 *            the matrix rows to register contradictions in.
	 */
	protected void computeRPClosure(Map<T, Map<T, RP>> mRows, Map<T, Map<T, RP>> collisions) {

		// The intermediate k must be the outermost loop, as in Floyd–Warshall: each pair is
		// completed through earlier intermediates before later ones build on it. One pass over all
		// k yields the closure.
		for (T k : objects) {
			for (T i : objects)
				for (T j : objects) {
					/*
					 * For each pair i, j check whether R and P relations can be derived through k.
					 */
					checkRCondition(mRows, collisions, k, i, j);
					checkPCondition(mRows, collisions, k, i, j);
				}
		}
	}

	/**
	 * Refreshes the RP closure on this relation. This is expensive, since it computes the closure from scratch by
	 * visiting all matrix elements of this relation.
	 * 
	 * @return empty collisions if the closure could be computed without contradictions, otherwise a non empty set of
	 *         collisions.
	 */
	public Map<T, Map<T, RP>> refreshRPClosure() {
		Map<T, Map<T, RP>> collisions = new HashMap<T, Map<T, RP>>();
		Map<T, Map<T, RP>> clone = clone(matrixRows);
		// On collisions the previous closure is kept and only the collisions are returned.
		computeRPClosure(clone, collisions);
		if (isEmpty(collisions)) {
			rpClosure = clone;
		}
		return collisions;
	}

	/**
	 * Derives the relation between <code>i</code> and <code>j</code> through <code>k</code>: S if one of the two
	 * steps is S and the other R, otherwise R if both steps are R. Contradictions are placed in
	 * <code>collisions</code>.
	 * 
	 * @param mRows
	 *            the rows to check conditions on.
	 * @param collisions
	 *            the contradicting relations triggered by this R condition.
	 * @param k
	 *            the "inner" part of the relation.
	 * @param i
	 *            the subject of the relation.
	 * @param j
	 *            the object of the relation.
	 */
	protected void checkRCondition(Map<T, Map<T, RP>> mRows, Map<T, Map<T, RP>> collisions, T k, T i, T j) {
		// Composition rule: S then R, or R then S, gives S; R then R gives R. A derived S that
		// meets an existing true j R i is recorded as a collision.
		if ((S(mRows, i, k) && R(mRows, k, j)) || (R(mRows, i, k) && S(mRows, k, j)))
			setS(mRows, collisions, i, j);
		else if (R(mRows, i, k) && R(mRows, k, j))
			setR(mRows, collisions, i, j);
	}

	/**
	 * If proportions <code>pik</code> and <code>pkj</code> are set, derives <code>pij = pik * pkj</code> and the
	 * corresponding relation between <code>i</code> and <code>j</code>. Contradictions are placed in
	 * <code>collisions</code>.
	 * 
	 * @param mRows
	 *            the rows to check conditions on.
	 * @param collisions
	 *            the contradicting relations triggered by this condition.
	 * @param k
	 *            the "inner" part of the relation.
	 * @param i
	 *            the subject of the relation.
	 * @param j
	 *            the object of the relation.
	 */
	protected void checkPCondition(Map<T, Map<T, RP>> mRows, Map<T, Map<T, RP>> collisions, T k, T i, T j) {
		if (hasProportion(mRows, i, k) && hasProportion(mRows, k, j)) {
			// Example: pik = 2 and pkj = 3 give pij = 6, so i S j and pji = 1/6. With k equal to
			// i, pik is the diagonal 1.0, so this also derives pji from a lone pij. A zero factor
			// gives pij = 0, and 1 / pij is then Infinity under double arithmetic, not an
			// exception.
			double pij = getP(mRows, i, k) * getP(mRows, k, j);
			// pij > 1 means i S j, pij < 1 means j S i, otherwise i Q j
			if (gt(pij, 1)) {
				setS(mRows, collisions, i, j);
			} else if (lt(pij, 1)) {
				setS(mRows, collisions, j, i);
			} else {
				setQ(mRows, collisions, i, j);
			}
			// only add the propagated proportions if there are no collisions
			if (isEmpty(collisions)) {
				setP(mRows, collisions, i, j, pij);
				setP(mRows, collisions, j, i, 1 / pij);
			}
		}
	}

	/**
	 * @return <code>true</code> if and only if every pair of objects in {@link #getObjectSet()} has an R relation in
	 *         at least one direction.
	 */
	public boolean isRTotal() {
		return isRTotal(matrixRows);
	}

	/**
	 * @param mRows
	 *            the rows of the relation matrix to check for totality.
	 * @return <code>true</code> if and only if every pair of objects in {@link #getObjectSet()} has an R relation in
	 *         at least one direction in <code>mRows</code>.
	 */
	public boolean isRTotal(Map<T, Map<T, RP>> mRows) {
		for (T t1 : objects) {
			for (T t2 : objects) {
				// Pairs with t1 equal to t2 always pass, because the diagonal counts as R.
				if (!hasR(mRows, t1, t2) && !hasR(mRows, t2, t1))
					return false;
			}
		}
		return true;
	}

	/**
	 * @return <code>true</code> if and only if every pair of objects in {@link #getObjectSet()} has a proportion.
	 */
	public boolean isPTotal() {
		return isPTotal(matrixRows);
	}

	/**
	 * @param mRows
	 *            the rows of the relation matrix to check for totality.
	 * @return <code>true</code> if and only if every pair of objects in {@link #getObjectSet()} has a proportion in
	 *         <code>mRows</code>.
	 */
	public boolean isPTotal(Map<T, Map<T, RP>> mRows) {
		for (T t1 : objects) {
			for (T t2 : objects) {
				// The diagonal always passes, because getP reports 1.0 there.
				if (!hasProportion(mRows, t1, t2))
					return false;
			}
		}
		return true;
	}

	/**
	 * @return <code>true</code> if and only if every pair of objects in {@link #getObjectSet()} has a proportion in
	 *         the RP closure.
	 */
	public boolean isPClosureTotal() {
		// This checks the closure, which may hold derived proportions absent from matrixRows.
		return isPTotal(getRPClosure());
	}

	/**
	 * Calculate equivalency classes based on the {@link #matrixRows}, i.e. a list of set of equivalent objects.
	 * 
	 * @return the list of sorted equivalent sets of objects in this relation.
	 */
	public List<TreeSet<T>> equivalenceClasses() {
		return equivalenceClasses(matrixRows);
	}

	/**
	 * Calculate equivalency classes based on the mRows relation matrix.
	 * 
	 * @param mRows
	 *            the rows of the relation matrix to check for equality.
	 * @return the list of sorted equivalent sets of objects in this relation.
	 */
	public List<TreeSet<T>> equivalenceClasses(Map<T, Map<T, RP>> mRows) {
		return equivalenceClasses(mRows, objects);
	}

	/**
	 * Calculate equivalency classes based on the mRows relation matrix and the objects in objectSet.
	 * 
	 * @param mRows
	 *            the rows of the relation matrix to check for equality.
	 * @param objectSet
	 *            the object set to find equivalence classes in.
	 * @return the list of sorted equivalent sets of objects in this relation.
	 */
	public List<TreeSet<T>> equivalenceClasses(Map<T, Map<T, RP>> mRows, Set<T> objectSet) {
		// initialise
		t_strongComponents = new LinkedList<TreeSet<T>>();
		// The Tarjan state lives in fields and is reset on every call, so nested or concurrent
		// calls on one instance would interfere. Each component is a set of objects that reach one
		// another through R. Components are emitted in reverse topological order of the R graph,
		// and recursion depth can reach the number of objects.
		t_S = new Stack<T>();
		t_indices = new HashMap<T, Integer>();
		t_lowlinks = new HashMap<T, Integer>();
		t_index = 0;

		for (T v : objectSet)
			if (t_indices.get(v) == null)
				strongconnect(v, mRows, objectSet);

		return t_strongComponents;
	}

	private List<TreeSet<T>> t_strongComponents;
	private Stack<T> t_S;
	private Map<T, Integer> t_indices;
	private Map<T, Integer> t_lowlinks;
	private int t_index;

	// Tarjan's strongly connected components over the R relation
	private void strongconnect(T v, Map<T, Map<T, RP>> mRows, Set<T> objectSet) {
		// Set the depth index for v to the smallest unused index
		t_indices.put(v, t_index);
		t_lowlinks.put(v, t_index);
		t_index++;
		t_S.push(v);

		// Consider successors of v
		if (mRows.get(v) != null)
			for (T w : mRows.get(v).keySet()) {
				// Only keys present in row v are visited, and an edge needs R to be true. The
				// diagonal entry counts as R but only lowers v's lowlink to its own index, so it
				// has no effect.
				if (objectSet.contains(w) && R(mRows, v, w)) {
					if (t_indices.get(w) == null) {
						// recurse
						strongconnect(w, mRows, objectSet);
						t_lowlinks.put(v, Math.min(t_lowlinks.get(v), t_lowlinks.get(w)));
					} else if (t_S.contains(w)) {
						t_lowlinks.put(v, Math.min(t_lowlinks.get(v), t_indices.get(w)));
					}
				}
			}

		// Both sides are unboxed with intValue because == on two Integer objects compares
		// identity, which fails for indices outside the small cached range.
		if (t_lowlinks.get(v).intValue() == t_indices.get(v).intValue()) {
			TreeSet<T> strongComponent = new TreeSet<T>();
			T w = t_S.pop();
			strongComponent.add(w);
			while (!w.equals(v)) {
				w = t_S.pop();
				strongComponent.add(w);
			}
			t_strongComponents.add(strongComponent);
		}
	}

	/**
	 * Equality within this RP matrix's epsilon.
	 * 
	 * @param d1
	 *            a double
	 * @param d2
	 *            another double
	 * @return <code>Math.abs(d1 - d2) <= epsilon</code>.
	 */
	public boolean eq(double d1, double d2) {
		// The tolerance is absolute, not relative. With the default epsilon, eq(1.0, 1.0000005) is
		// true, and 0.0000005 compares equal to 0.
		if (Math.abs(d1 - d2) <= epsilon)
			return true;
		else
			return false;
	}

	/**
	 * Greater than beyond this RP matrix's epsilon.
	 * 
	 * @param d1
	 *            a double
	 * @param d2
	 *            another double
	 * @return <code>d1 - d2 > epsilon</code>.
	 */
	public boolean gt(double d1, double d2) {
		if (d1 - d2 > epsilon)
			return true;
		else
			return false;
	}

	/**
	 * "Greater than or equal to" using this RP matrix's epsilon.
	 * 
	 * @param d1
	 *            a double
	 * @param d2
	 *            another double
	 * @return <code>eq(d1, d2) || gt(d1, d2)</code>.
	 */
	public boolean gte(double d1, double d2) {
		// Together this means d1 - d2 >= -epsilon.
		if (eq(d1, d2) || gt(d1, d2))
			return true;
		else
			return false;
	}

	public boolean lt(double d1, double d2) {
		// lt(d1, d2) equals gt(d2, d1): d1 must be below d2 by more than epsilon.
		if (d2 - d1 > epsilon)
			return true;
		else
			return false;
	}

	public boolean lte(double d1, double d2) {
		if (eq(d1, d2) || lt(d1, d2))
			return true;
		else
			return false;
	}

	/**
	 * @return a textual representation of the <code>matrixRows</code> for this relation.
	 * @see #toString(Map)
	 */
	@Override
	public String toString() {
		return toString(matrixRows);
	}

	/**
	 * @return a textual representation of the relations for this relation.
	 * @see #toStringR(Map)
	 */
	public String toStringR() {
		return toStringR(matrixRows);
	}

	/**
	 * @return a textual representation of the proportions for this relation.
	 * @see #toStringP(Map)
	 */
	public String toStringP() {
		return toStringP(matrixRows);
	}

	/**
	 * @param mRows
	 *            the rows of the relation matrix to create a string representation of.
	 * @return a textual representation of the relations between objects in this relation.
	 */
	public String toString(Map<T, Map<T, RP>> mRows) {
		StringBuffer sBuf = new StringBuffer();
		sBuf.append("\t\t");
		// headers
		for (T object : objects)
			sBuf.append(object).append("\t");
		sBuf.append("\n\n");

		for (T i : objects) {
			// rows
			sBuf.append(i + "\t\t");
			for (T j : objects) {
				RP rp = getRP(mRows, i, j);
				// The diagonal shows RP(true, 1.0) from getRP. Other cells show "-" when no entry
				// exists.
				sBuf.append((rp == null) ? "-" : rp).append("\t");
			}
			sBuf.append("\n");
		}
		return sBuf.toString();
	}

	/**
	 * @param mRows
	 *            the rows of the relation matrix to create a string representation of.
	 * @return a textual representation of the relations between objects in this relation.
	 */
	public String toStringR(Map<T, Map<T, RP>> mRows) {
		StringBuffer sBuf = new StringBuffer();
		sBuf.append("\t\t");
		// headers
		for (T object : objects)
			sBuf.append(object).append("\t");
		sBuf.append("\n\n");

		for (T i : objects) {
			// rows
			sBuf.append(i + "\t\t");
			for (T j : objects) {
				Boolean Rij = getR(mRows, i, j);
				Boolean Rji = getR(mRows, j, i);
				// Each cell reads both directions. The diagonal prints ">=" because both
				// directions are true there.
				if (Rij == null) {
					if (Rji == null) // null
						sBuf.append(".");
					else if (Rji) // i <= j
						sBuf.append("<=");
					else
						// highlight inconsistency
						sBuf.append("!!");
				} else if (Rij) {
					if (Boolean.FALSE.equals(Rji)) // i > j
						sBuf.append(">");
					else
						// i >= j
						sBuf.append(">=");
				} else if (Boolean.TRUE.equals(getR(mRows, j, i))) {
					// i < j
					sBuf.append("<");
				} else {
					// highlight inconsistency
					sBuf.append("!!");
				}
				sBuf.append("\t");
			}
			sBuf.append("\n");
		}
		return sBuf.toString();
	}

	/**
	 * @param mRows
	 *            the rows of the relation matrix to create a string representation of.
	 * @return a textual representation of the proportions between objects in this relation.
	 */
	public String toStringP(Map<T, Map<T, RP>> mRows) {
		// Example: 0.3333 prints as "0.33" and 2.0 as "2". The diagonal prints "1".
		DecimalFormat df = new DecimalFormat("#.##");

		StringBuffer sBuf = new StringBuffer();
		sBuf.append("\t\t");
		// headers
		for (T object : objects)
			sBuf.append(object).append("\t");
		sBuf.append("\n\n");

		for (T o1 : objects) {
			// rows
			sBuf.append(o1 + "\t\t");
			for (T o2 : objects) {
				if (hasProportion(mRows, o1, o2))
					sBuf.append(df.format(getP(mRows, o1, o2)));
				else
					sBuf.append("-");
				sBuf.append("\t");
			}
			sBuf.append("\n");
		}
		return sBuf.toString();
	}
}
