/*
 * Holds one prepared statement and runs it through an AbstractSqlHandler. describeParams must come
 * first: it binds the parsed statement, fixes the parameter count, creates one blob slot per
 * parameter and reports the parameter and column descriptions. appendBlob then collects bytes per
 * parameter. executeStatement checks the arrays, folds those bytes into string parameters, names
 * the parameters "1", "2" and so on, and executes the statement.
 */
package QualaRex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

abstract class PreparedStatementBase
{

	private static int idCounter = 0;

	private int id;
	private ParsedStatement statement;
	private int[] paramTypes;
	private Object[] paramValues;
	private Object[] blobs;
	private int paramCount;

	private AbstractSqlHandler connection;

	public PreparedStatementBase(AbstractSqlHandler acn) throws SessionException
	{
		connection = acn;
		id = nextId();
		paramCount = 0;
		paramValues = null;
		paramTypes = null;
		blobs = null;
	}

	public void sendTo(ProtocolSession connection, FeedMeta schema) throws SessionException
	{
		this.connection.initialize(connection, schema);
	}

	public int getParamCount()
	{
		return paramCount;
	}

	public Object getParamValue(int index)
	{
		return paramValues[index];
	}

	public int getId()
	{
		return id;
	}

	public int[] getParamTypes()
	{
		return paramTypes;
	}

	/**
	 * Only empties slots that describeParams has already made; otherwise the appended bytes remain
	 * and are added to the parameters of every later executeStatement call.
	 */
	public void clearBlobs()
	{
		if (blobs != null)
		{
			blobs = new Object[paramCount];
		}
	}

	public Object describeParams(ParsedStatement statement, int nls)
	{
		this.statement = statement;
		paramCount = this.statement.statement.getParameters().size();
		blobs = new Object[paramCount];

		Item[] params = new Item[paramCount];
		for (int i = 0; i < paramCount; i++)
		{
			params[i] = new Item("", "", "", "?", "", nls, 0, 253,
					128, 0);
		}

		int cols = 0;
		// Only SELECT statements describe result columns; any other kind of statement reports
		// none.
		if ("SELECT".equals(statement.getKind()))
		{
			cols = this.statement.statement.selectList.size();
		}

		Item[] columns = new Item[cols];
		for (int i = 0; i < cols; i++)
		{
			ColumnRef p = this.statement.statement.selectList.get(i);
			columns[i] = new Item("", p.table, p.table, p.alias, p.name, nls,
					0, 253, 0, 0);
		}

		return new ResultSetData(id, columns, params);
	}

	public Object executeStatement(int[] paramTypes, Object[] paramValues,
			int nls, int maxCount) throws SessionException
	{
		// A null array skips its length check.
		if (paramTypes != null && paramTypes.length != paramCount)
		{
			throw new SessionException(3,
					MessageCatalog
							.format("The type of the parameters specified is not valid."));
		}

		if (paramValues != null && paramValues.length != paramCount)
		{
			throw new SessionException(3,
					MessageCatalog
							.format("The number of parameters specified is not valid."));
		}

		// Store the params
		this.paramTypes = paramTypes;
		this.paramValues = paramValues;

		for (int i = 0; i < paramCount; i++)
		{
			byte[] data = (byte[]) blobs[i];
			if (data != null)
			{
				// The client has appended data for this parameter with
				// appendBlob; add it to the string value.
				int type = this.paramTypes[i];
				// Only parameters of type 15, 253 or 254 take blob bytes; blobs for other
				// parameters are left aside. For example, value "ab" with bytes that decode to
				// "cd" gives "abcd", and a null value gives "cd".
				if (type == 15 || type == 253
						|| type == 254)
				{
					Object str = this.paramValues[i];
					StringBuilder append = new StringBuilder();
					if (str != null)
					{
						append.append((String) str);
					}
					append.append(CharsetInfo.decodeString(data, nls));

					this.paramValues[i] = append.toString();
				}
			}
		}

		// convert the array of parameters into a sequence of ColumnValues
		ArrayList params = new ArrayList();

		for (int i = 0; i < paramCount; i++)
		{
			// Names are counted from 1, so the third parameter is named "3".
			params.add(new ColumnValue2("" + (i + 1), this.paramValues[i]));
		}

		Object result = null;

		try
		{
			result = connection.executeStatement(statement.statement,
					statement.getSqlText(), params, maxCount);

			if (result instanceof ResultSet2)
			{
				((ResultSet2) result).setPrepared(true);
			}
		}
		catch (SessionException ex)
		{
			throw new SessionException(2, ErrorUtil.describe(ex));
		}

		return result;
	}

	public void appendBlob(int blobIx, byte[] data) throws SessionException
	{
		byte[] old = null;

		// An out-of-range index or null data is ignored without an error.
		if (blobIx <= -1 || blobIx >= paramCount || data == null)
			return;

		ByteArrayOutputStream comb = new ByteArrayOutputStream();
		try
		{
			// New bytes are appended to any earlier ones: appending 3 bytes and then 2 bytes
			// leaves 5 bytes stored.
			old = (byte[]) blobs[blobIx];
			try
			{
				if (old != null)
				{
					comb.write(old);
				}
				comb.write(data);
			}
			catch (IOException ex)
			{
				throw new SessionException(-1, ErrorUtil.describe(ex));
			}
			blobs[blobIx] = comb.toByteArray();
		}
		finally
		{
			try
			{
				comb.close();
			}
			catch (IOException ex)
			{
			}
		}
	}

	public boolean hasBlob(int blobIx)
	{
		if (blobIx <= -1 || blobIx >= paramCount)
		{
			return false;
		}

		return blobs[blobIx] != null;
	}

	/**
	 * Ids run from 1 to 999999 and then wrap: when the counter is at 999999, the next call returns
	 * 0 and the call after that returns 1.
	 */
	private static int nextId()
	{
		if (idCounter >= 999999)
		{
			idCounter = 0;
		}
		else
		{
			idCounter++;
		}

		return idCounter;
	}

}
