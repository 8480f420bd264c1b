package QualaRex;

/**
 * Key/value pair.
 * 
 */
public class Pair implements Cloneable {
	/**
	 * Neither field is null when the no-argument constructor is used.
	 */
	private String first;
	private String second;

	/**
	 * Creates an empty key/value pair.
	 */
	public Pair() {
		this("", "");
	}

	/**
	 * Creates a key/value pair with the specified values.
	 * 
	 * @param first  The key value.
	 * @param second The value associated with the key.
	 */
	public Pair(String first, String second) {
		this.first = first;
		this.second = second;
	}

	/**
	 * Gets the key value.
	 * 
	 * @return The key value.
	 */
	public String getFirst() {
		return first;
	}

	/**
	 * Gets the value associated with the key.
	 * 
	 * @return The value associated with the key.
	 */
	public String getSecond() {
		return second;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Creates a Pair instance that reflects the values contained in the passed in
	 * Pair instance. If the passed in object is null, this method returns null.
	 * 
	 * @param o The Pair instance to copy.
	 * @return The new Pair instance, or null.
	 */
	public static Pair copyOf(Object o) {
		if (o == null) return null;

		// A non-Pair argument yields an empty pair instead of null.
		Pair p = new Pair();
		if (o instanceof Pair) {
			Pair curr = (Pair) o;
			p.first = curr.first;
			p.second = curr.second;
		}
		return p;
	}

	/**
	 * Compares two Pair instances. A null argument is treated as an empty pair.
	 * 
	 * @param o1 The first pair to compare.
	 * @param o2 The second pair to compare.
	 * @return True if the contents of the two pairs are equal, otherwise false.
	 */
	public static boolean equalPairs(Object o1, Object o2) {
		// A non-Pair argument throws ClassCastException. Null fields would throw
		// NullPointerException.
		Pair c1 = o1 == null ? new Pair() : (Pair) o1;
		Pair c2 = o2 == null ? new Pair() : (Pair) o2;

		return c1.first.equals(c2.first) && c1.second.equals(c2.second);
	}
}
