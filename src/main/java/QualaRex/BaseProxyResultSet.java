package QualaRex;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Passes a result set through to its reader while feeding it elsewhere: rowFeed gets the result set
 * at each row the reader moves to, and endFeed gets the outcome (Boolean) once, when the rows run
 * out (true) or when a move fails or the reader closes early (false).
 */
public class BaseProxyResultSet extends ForwardingResultSet
{
	private AbstractResultSet base;
	private ThrowingConsumer rowFeed;
	private ThrowingConsumer endFeed;
	private boolean ended = false;

	public BaseProxyResultSet(AbstractResultSet base, ThrowingConsumer rowFeed, ThrowingConsumer endFeed, OfxConnection conn) throws Exception
	{
		super(null, (ResultSet) base);
		this.base = base;
		this.rowFeed = rowFeed;
		this.endFeed = endFeed;
		this.statement = conn;
	}

	private void endFeed(boolean success) throws SQLException
	{
		if (ended) return;
		ended = true;
		try
		{
			endFeed.accept(Boolean.valueOf(success));
		}
		catch (Exception ex) { throw new SqlStateException(ex.getMessage()); }
	}

	public boolean next() throws SQLException
	{
		boolean hasRow;
		try
		{
			hasRow = super.next();
			if (hasRow) rowFeed.accept(base);
		}
		catch (Exception ex)
		{
			endFeed(false);
			if (ex instanceof SQLException) throw (SQLException) ex;
			throw new SqlStateException(ex.getMessage());
		}
		if (!hasRow) endFeed(true);
		return hasRow;
	}

	public void close() throws SQLException
	{
		try
		{
			endFeed(false);
		}
		finally
		{
			super.close();
		}
	}

	public int getRecordsAffected()
	{
		return base.getRecordsAffected();
	}
}
