/*
 * Pairs a table token or alias with a SortOrder; when built from a token, the alias is taken from
 * the token's text.
 */
package QualaRex;

public class TableRef {
	public Token2 table = null;

	public String alias;

	public SortOrder expr;

	/** constructor.
	 */
	public TableRef(String alias, SortOrder expr) {
		this.alias = alias;
		this.expr = expr;
	}

	/** constructor.
	 */
	public TableRef(Token2 table, SortOrder expr) {
		this.table = table;
		// table must be non-null here.
		this.alias = this.table.value;
		this.expr = expr;
	}

}
