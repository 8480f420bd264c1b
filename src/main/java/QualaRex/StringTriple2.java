/*
 * Holds three mutable strings and adds comparison and copy helpers that treat null as an all-empty
 * triple. The constructors with fewer arguments fill the missing values with "".
 */
package QualaRex;

public class StringTriple2 implements Cloneable {

	private String first;
	private String second;
	private String third;

	public StringTriple2() {
		this("", "");
	}
	public StringTriple2(String first, String second) {
		this(first, second,"");
	}
	public StringTriple2(String first, String second, String third) {

		this.first = first;
		this.second = second;
		this.third = third;
	}

	/**
	 * Gets the firstValue
	 */
	public String getFirst() {
		return first;
	}

	/**
	 * Gets the secondValue
	 */
	public String getSecond() {
		return second;
	}

	/**
	 * Gets the thirdValue
	 */
	public String getThird() {
		return third;
	}

	/**
	 * Sets the firstValue.
	 */
	public void setFirst(String first) throws CodedException2 {
		this.first = first;
	}

	/**
	 * Sets the secondValue.
	 */
	public void setSecond(String second) throws CodedException2 {
		this.second = second;
	}

	/**
	 * Sets the thirdValue.
	 */
	public void setThird(String third) throws CodedException2 {
		this.third = third;
	}


	/**
	 * The copy is shallow, so it shares the three strings, which as Java strings cannot change.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public static boolean equalValues(Object obj1, Object obj2) {

		// A null argument compares as ("", "", ""); a non-null argument that is not a
		// StringTriple2 makes the cast throw.
		StringTriple2 cPair1 = (obj1 == null) ? new StringTriple2() : (StringTriple2)obj1;
		StringTriple2 cPair2 = (obj2 == null) ? new StringTriple2() : (StringTriple2)obj2;

		
		boolean equals;

		// Fields set to null through the setters make this comparison throw NullPointerException
		// when they are on the left side.
		equals = cPair1.first.equals(cPair2.first)
			&& cPair1.second.equals(cPair2.second)
			&& cPair1.third.equals(cPair2.third);
		return equals;
	}

	public static StringTriple2 copyOf(Object obj) {
		if (obj == null) return null;

		StringTriple2 value = new StringTriple2();

		// Any non-null object that is not a triple yields a new ("", "", "") triple rather than
		// null.
		if (obj instanceof StringTriple2) {
			StringTriple2 triple = (StringTriple2) obj;
			value.first = triple.first;
			value.second = triple.second;
			value.third = triple.third;
		}

		return value;
	}
}
