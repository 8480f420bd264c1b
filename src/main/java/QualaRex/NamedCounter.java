package QualaRex;

/**
 * Counter holding a mutable name and an integer count.
 */
public class NamedCounter extends ObjectBase {

	private String name;
	private int count;

	/**
	 * Creates a blank counter instance.
	 */
	public NamedCounter() {
		// A blank counter has an empty name and a count of 0.
		this("", 0);
	}

	/**
	 * Creates a counter with the specified name.
	 * 
	 * @param name The name of the counter.
	 */
	public NamedCounter(String name) {
		this(name, 0);
	}

	/**
	 * Creates a counter with the specified name and initial count.
	 * 
	 * @param name       The name of the counter.
	 * @param startCount The initial count value.
	 */
	public NamedCounter(String name, int startCount) {
		this.name = name;
		count = startCount;
	}

	/**
	 * Gets the name of the counter.
	 * 
	 * @return The name of the counter.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the current count value.
	 * 
	 * @return The current count value.
	 */
	public int getCount() {
		return count;
	}

	/**
	 * Sets the name of the counter.
	 * 
	 * @param newName The new name for the counter.
	 */
	public void setName(String newName) {
		name = newName;
	}

	/**
	 * Sets the count value of the counter.
	 * 
	 * @param newCount The new count value.
	 */
	public void setCount(int newCount) {
		count = newCount;
	}

	/**
	 * Returns a new instance of this counter.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
