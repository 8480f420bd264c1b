package QualaRex;

/**
 * A named statement parameter and its value. Positional parameters are named by their one-based
 * position ("1", "2" ...).
 */
public class ColumnValue2 {
	public String name;
	public Object value;

	/**
	 * The SQL type name given for the value, when there is one.
	 */
	public String typeName;

	public ColumnValue2(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}
}
