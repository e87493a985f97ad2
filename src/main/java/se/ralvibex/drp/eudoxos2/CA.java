package se.ralvibex.drp.eudoxos2;

/**
 *
 * <p>
 * Consequence-Aspect pair, which is a main element of the model. Objects of
 * this type are used in any Diff object and DifferenceProportionMatrix object.
 */
public class CA<C extends Comparable<C>, A extends Comparable<A>> implements Comparable<CA<C, A>> {
    /**
     * Public and mutable. Changing either field after the object is placed in a sorted set or hash
     * map breaks its lookup there.
     */
    public C consequence;
    public A aspect;

    /**
     * Constructs a CA object based on an ordered pair of consequence and
     * aspect. A CA object is just like a pair, with natural sort order.
     * 
     * @param consequence
     *            a consequence object of type C.
     * @param aspect
     *            an aspect object of type A.
     */
    public CA(C consequence, A aspect) {
        super();
        this.consequence = consequence;
        this.aspect = aspect;
    }

    /**
     * Compares this CA object with another one.
     * 
     * @param that
     *            another object of type CA.
     * @return 1 if this object is 'greater' than the other object on the
     *         subject of sort order. -1 if this object is 'smaller' than the
     *         other object. Otherwise, 0 is returned, meaning the two compared
     *         objects are equal.
     */
    public int compareTo(CA<C, A> that) {
        // Aspect is the main sort key and consequence only breaks ties, so all pairs of one aspect
        // sort together. A null aspect or consequence in this object throws NullPointerException.
        if (this.aspect.compareTo(that.aspect) > 0)
            return 1;
        else if (this.aspect.compareTo(that.aspect) < 0)
            return -1;
        else
            return this.consequence.compareTo(that.consequence);
    }

    public int hashCode() {
        // The hash comes from the "[consequence]aspect" text. For example, consequence city with
        // aspect A1 hashes the string "[city]A1".
        return toString().hashCode();
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Exact class match, so an instance of a subclass never equals a plain CA.
        if (getClass() != o.getClass()) {
            return false;
        }

        // Equality follows the sort order, so two pairs are equal exactly when compareTo gives 0.
        CA<C, A> that = (CA<C, A>) o;
        if (this.compareTo(that) == 0) {
            return true;
        } else {
            return false;
        }
    }

    public String toString() {
        return new StringBuilder().append("[").append(consequence).append("]").append(aspect).toString();
    }
}
