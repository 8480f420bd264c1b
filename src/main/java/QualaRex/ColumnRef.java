package QualaRex;

/**
 * An item of a select list or a column named in a statement: a column, a constant or a formula
 * (see FunctionCall).
 */
public class ColumnRef {
	public String name;
	public String alias;
	public String table;
	public String dataType;
	public Token2 nameToken;
	public Token2 literal;
	public ItemKind kind = ItemKind.Column;

	public ColumnRef(String name) {
		this.name = name;
		this.alias = "";
		this.nameToken = new Token2(name, TokenType.Identifier);
	}

	public ColumnRef(String name, String alias, Token2 token) {
		this.name = name;
		this.alias = alias;
		this.nameToken = new Token2(name, TokenType.Identifier);
		// The token is the value bound to the column, e.g. the right side of SET name = value.
		this.literal = token;
	}

	public ColumnRef copy() {
		ColumnRef result = new ColumnRef(name, alias, literal);
		result.nameToken = nameToken;
		result.table = table;
		result.dataType = dataType;
		result.kind = kind;
		return result;
	}

	@Override
	public String toString() {
		return name;
	}
}
