package QualaRex;

/**
 * The name some statements use for a select-list item; it is a ColumnRef.
 */
public class ColumnDef extends ColumnRef {
	public ColumnDef(String name) {
		super(name);
	}

	public ColumnDef(String name, String alias, Token2 token) {
		super(name, alias, token);
	}
}
