package se.ralvibex.drp.eudoxos2;

/**
 * 
 * <p>
 * Represents a difference between two CA objects. Note that the concept of
 * difference is different from the concept of pair. Unlike an ordered pair and
 * other mathematical definition, the objects inside a Diff object aspect similar
 * attributes, including their sort order naturally.
 * 
 */
public class Diff<C extends Comparable<C>, A extends Comparable<A>> implements Comparable<Diff<C, A>> {
    private CA<C, A> from;
    private CA<C, A> to;

    /**
     * With 19 and 37 the hash stays within -36..36. For example, from hash 40 and to hash 2 give
     * (2 + 38) % 37 = 3.
     */
    private int M = 19;
    private int N = 37;

    /**
     * Constructs a difference object based on the two CA objects from and to,
     * in this order.
     * 
     * @param from
     *            a CA object.
     * @param to
     *            another CA object.
     */
    public Diff(CA<C, A> from, CA<C, A> to) {
        super();
        this.from = from;
        this.to = to;
    }

    /**
     * Constructs a difference object based on the from and to objects pair with
     * aspect provided, in this order.
     * 
     * @param from
     *            an object to construct the a CA object.
     * @param to
     *            another object to construct the a CA object.
     * @param aspect
     *            an aspect object operates to construct aspect of CA pairs.
     */
    public Diff(C from, C to, A aspect) {
        // Both CA objects share the same aspect.
        this(new CA<C, A>(from, aspect), new CA<C, A>(to, aspect));
    }

    /**
     * Returns the from CA object of this formed from object.
     * 
     * @return the from CA object.
     */
    public CA<C, A> getFrom() {
        return from;
    }

    /**
     * Returns the to CA object of this formed from object.
     * 
     * @return the to CA object.
     */
    public CA<C, A> getTo() {
        return to;
    }

    public int hashCode() {
        return (from.hashCode() % M + M * to.hashCode()) % N;
    }

    /**
     * 
     * @return true if the from and to objects are equal
     */
    public boolean isZeroDiff() {
        // True only when from and to have equal consequence and aspect.
        return this.from.equals(this.to);
    }

    public boolean equals(Object o) {
        // Uses instanceof, so unlike CA a subclass instance can be equal to a plain Diff.
        if (o instanceof Diff) {
            Diff<C, A> that = (Diff<C, A>) o;
            if (this.compareTo(that) == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Compares this Difference object with another one.
     * 
     * @param diff
     *            another Difference object.
     * @return 1 if this object is 'greater' than the other object on the
     *         subject of sort order. -1 if this object is 'smaller' than the
     *         other object. 0 if the two compared objects are are equal.
     */
    public int compareTo(Diff<C, A> diff) {
        // Orders by from first, then by to.
        if (from.compareTo(diff.from) < 0) {
            return -1;
        } else if (from.compareTo(diff.from) > 0) {
            return 1;
        } else {
            return to.compareTo(diff.to);
        }
    }

    /**
     * Decides whether this Diff object has opposite direction (or sign) to
     * the Diff object that provided as the argument. In other words, whether
     * the two compared objects are symmetric to each other for a couple of from
     * and to objects and their aspects.
     * 
     * @param that
     *            the other Diff object.
     * @return true if the two compared objects have opposite sign.
     */
    public boolean hasOppositeSign(Diff<C, A> that) {
        // True only for an exact reversal: <a,b> against <b,a>. A zero difference <a,a> is
        // opposite to itself.
        if (from.equals(that.to) && to.equals(that.from)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a new Diff object which is as the same as this Diff object
     * except the sign is the opposite.
     * 
     * @return a new Diff object which is as the same as this Diff object except
     *         the sign is the opposite.
     */
    public Diff<C, A> getDiffWithOppositeSign() {
        // The new Diff reuses this object's two CA instances with their roles swapped.
        return new Diff<C, A>(to, from);
    }

    /**
     * Returns a human readable string expression of the format &lt;from, to&gt;.
     * 
     * @return a human readable string expression of the from &lt;from, to&gt;
     *         format.
     */
    public String toString() {
        // For example consequences 1 and 2 with aspect 1 give "<[1]1,[2]1>".
        return new StringBuilder().append("<").append(from).append(",").append(to).append(">").toString();
    }
}
