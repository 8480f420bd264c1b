package QualaRex;

/**
 * A value bound to a statement of the cache database, with its java.sql.Types type.
 */
public class ColumnValue {
	private String name;
	private final int type;
	private final Object value;

	public ColumnValue(int type, Object value) {
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
