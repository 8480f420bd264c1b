package QualaRex;

import java.util.List;

/**
 * A SELECT statement; the parse itself is QueryOptions'. Callers that name the select list
 * "columns" see the same list.
 */
public class SelectStatement extends QueryOptions {
	public List<ColumnRef> columns = selectList;
	public boolean useCachedRows = false;

	public SelectStatement() {
	}

	/**
	 * Parses what follows the SELECT keyword.
	 */
	public SelectStatement(SqlTokenizer tokenizer) throws Exception {
		super(tokenizer);
	}

	public SelectStatement(SqlTokenizer tokenizer, boolean inSubQuery) throws Exception {
		super(tokenizer, inSubQuery);
	}

	@Override
	protected SelectStatement2 newInstance() {
		return new SelectStatement();
	}

	@Override
	public SelectStatement2 copy() {
		SelectStatement result = (SelectStatement) super.copy();
		result.columns = result.selectList;
		return result;
	}
}
