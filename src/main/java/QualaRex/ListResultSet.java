/*
 * Result set over rows held in memory, with column metadata supplied by a DefaultRowSource. next
 * wraps moveNext and turns any failure into a SqlStateException. moveNext steps through the
 * current page and, once the page is exhausted and a next page is set, replaces the rows with a
 * page fetched through the statement. Only the two constructors that take a metadata hash build
 * the column index.
 */
package QualaRex;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;

public class ListResultSet extends OfxResultSet {
	public ListResultSet(final List<ColumnMetadata> rows, final Hashtable<String, List<ColumnMetadata>> rowHash, final ColumnInfo6 metaSource, final OfxConnection queryStatement, final boolean deferLookup) throws Exception {
		this(rows, rowHash, metaSource, queryStatement);
		// Runs after the full constructor, so useRawColumnName is set only once the column index
		// has been built.
		super.useRawColumnName = deferLookup;
	}

	public ListResultSet(final List<ColumnMetadata> rows, final Hashtable<String, List<ColumnMetadata>> rowHash, final ColumnInfo6 metaSource, final OfxConnection queryStatement) throws Exception {
		super.rows = rows;
		super.metaData = new DefaultRowSource(rowHash, metaSource.statement, queryStatement);
		this.buildColumnIndex();
		super.statement = queryStatement;
	}

	public ListResultSet(final List<ColumnMetadata> rows, final List<ColumnMetadata> metaSource, final OfxConnection queryStatement) throws FunctionException {
		super.rows = rows;
		super.metaData = new DefaultRowSource(metaSource, queryStatement);
		super.statement = queryStatement;
	}

	@Override
	public boolean next() throws SQLException {
		try {
			return this.moveNext();
		} catch (final Exception ex) {
			throw new SqlStateException(ex.getMessage());
		}
	}

	@Override
	public boolean moveNext() throws Exception {
		if (super.rows == null) {
			return false;
		}
		// Steps within the current page while a later row exists; maxRows counts each row stepped
		// to this way.
		if (super.currentRow < super.rows.size() - 1) {
			++super.currentRow;
			++super.maxRows;
			return true;
		}
		// Paging depends on a next page being set, but the page itself is fetched through the
		// statement. An empty page ends the set.
		if (super.nextPage != null) {
			final List next = super.statement.fetchPage(this);
			if (next.size() == 0) {
				return false;
			}
			super.rows = next;
			super.currentRow = 0;
			return true;
		} else {
			return false;
		}
	}
}
