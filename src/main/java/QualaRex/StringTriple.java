package QualaRex;

/**
 * Represents three related string values.
 */
public class StringTriple implements Cloneable {
  /**
   * None of the constructors shown ever set a null, but the setters accept null, and valuesEqual
   * then throws on it.
   */
  private String first;
  private String second;
  private String third;

  /**
   * Creates a new StringTriple with empty values.
   */
  public StringTriple() {
    this("", "", "");
  }

  /**
   * Creates a new StringTriple with the specified values.
   *
   * @param first The first String value.
   * @param second The second String value.
   */
  public StringTriple(String first, String second) {
    this(first, second, "");
  }

  /**
   * Creates a new StringTriple with the specified values.
   *
   * @param first The first String value.
   * @param second The second String value.
   * @param third The third String value.
   */
  public StringTriple(String first, String second, String third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }

  /**
   * Gets the first value.
   *
   * @return The first value.
   */
  public String getFirst() {
    return this.first;
  }

  /**
   * Gets the second value.
   *
   * @return The second value.
   */
  public String getSecond() {
    return this.second;
  }

  public String getThird() {
    return this.third;
  }

  /**
   * Sets the first value.
   *
   * @param value The new value to set.
   */
  public void setFirst(String value) throws EncodingException {
    this.first = value;
  }

  /**
   * Sets the second value.
   *
   * @param value The new value to set.
   */
  public void setSecond(String value) throws EncodingException {
    this.second = value;
  }

  public void setThird(String value) throws EncodingException {
    this.third = value;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Null stays null. A non-null value of another type gives three empty strings instead of an
   * exception.
   */
  public static StringTriple copyOf(Object value) {
    if (value == null) {
      return null;
    }

    StringTriple newSt = new StringTriple();

    if (value instanceof StringTriple) {
      StringTriple st = (StringTriple) value;
      newSt.first = st.first;
      newSt.second = st.second;
      newSt.third = st.third;
    }

    return newSt;
  }

  /**
   * Null counts as three empty strings, so null equals new StringTriple(). Any other type throws
   * ClassCastException.
   */
  public static boolean valuesEqual(Object a, Object b) {
    StringTriple aa = a == null ? new StringTriple() : (StringTriple) a;
    StringTriple bb = b == null ? new StringTriple() : (StringTriple) b;
    return aa.first.equals(bb.first) && aa.second.equals(bb.second) &&
	           aa.third.equals(bb.third);

  }
}
