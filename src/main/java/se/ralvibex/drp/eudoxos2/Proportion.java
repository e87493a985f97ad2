package se.ralvibex.drp.eudoxos2;

/**
 * 
 * <p>
 * Class Proportion represents the relative relationship between any two levels of
 * importance for an attribute. In this model, relative relationship is
 * represented using (a, b, p) where a, b represent two levels of importance,
 * and p indicates the ratio of b to a.
 * 
 *  
 */
public class Proportion<T> {
  private T first;

  private T second;

  private double proportionValue;

  /**
   * Constructs a Proportion object using two objects of type T (both cannot be
   * null) and proportion value. An NullPointerException exception is thrown if
   * either two the inputs is null.
   * 
   * @param a
   *          the smaller object.
   * @param b
   *          the bigger object.
   * @param p
   *          the proportion value.
   */
  public Proportion(T a, T b, double p) {
    // Only the two objects are checked. The proportion may be any double, including zero, negative
    // or NaN.
    if (a == null || b == null) {
      throw new NullPointerException("Null objects are not allowed.");
    }
    // The fields are set only here and have no setters, so a Proportion never changes after
    // construction.
    this.first = a;
    this.second = b;
    this.proportionValue = p;
  }

  /**
   * Returns the first argument object.
   * 
   * @return the first argument object.
   */
  public T getFirst() {
    return first;
  }

  /**
   * Returns the second argument object.
   * 
   * @return the second argument object.
   */
  public T getSecond() {
    return second;
  }

  /**
   * Returns the proportion value.
   * 
   * @return the value.
   */
  public double getProportionValue() {
    return proportionValue;
  }
}
