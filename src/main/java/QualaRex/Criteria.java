package QualaRex;

/**
 * A node of a WHERE, HAVING or ON condition: a comparison or a logical pair of conditions.
 */
public abstract class Criteria {

	/**
	 * True when the node can be decided without column values.
	 */
	public abstract boolean isConstant();

	public abstract Criteria copy();

	/**
	 * Appends the SQL text of the condition, quoting names with the given quoter.
	 */
	public abstract void appendTo(StringBuilder sb, IdentifierQuoter context);

	/**
	 * Returns Boolean.TRUE or Boolean.FALSE when the condition could be decided, else the
	 * criteria that is left to evaluate.
	 */
	public abstract Object evaluate(ClaimReader reader) throws Exception;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, IdentifierQuoter.DEFAULT);
		return sb.toString();
	}
}
