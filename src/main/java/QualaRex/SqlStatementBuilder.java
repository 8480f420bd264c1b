package QualaRex;

import java.util.Enumeration;
import java.util.Hashtable;

class SqlStatementBuilder
{
	public String table = "";
	public Hashtable<String, String> whereColumns = new Hashtable<String, String>();
	public Hashtable<String, String> setColumns = new Hashtable<String, String>();
	public Hashtable<String, String> parameters = new Hashtable<String, String>();
	
	/**
	 * Chooses the statement by which maps are filled. Set columns only gives an INSERT, where
	 * columns only gives a DELETE, and both give an UPDATE.
	 */
	public String build()
		throws Exception
	{
		if (setColumns.size() == 0 && whereColumns.size() == 0)
			throw new Exception("Unable to execute the command. Either 'after' or 'before' element must be presented.");

		if (setColumns.size() == 0)
			return buildDelete();
		else if (whereColumns.size() == 0)
			return buildInsert();
		else
			return buildUpdate();		
	}
	
	private String buildUpdate()
	{
		String where = buildWhereClause();
		StringBuilder setClause = new StringBuilder();
		
		for (Enumeration keys = setColumns.keys(); keys.hasMoreElements(); )
		{
			if (setClause.length() > 0)
				setClause.append(",");
				
			String key = (String)keys.nextElement();
			// Parameter names come from the running size of parameters, so each new entry gets the
			// next free index. Reusing one builder keeps adding to the same map.
			String obfuscatedParamName = "_" + parameters.size();
			// Column names are wrapped in brackets after their quotes are stripped. Values go only
			// into parameters, never into the SQL text.
			setClause.append("[").append(stripQuotes(key)).append("]").append("=").append("@").append(obfuscatedParamName);
			parameters.put(obfuscatedParamName, stripQuotes(setColumns.get(key)));
		}
		
		StringBuilder updateBuilder = new StringBuilder();
		// The table name is inserted between brackets exactly as given.
		updateBuilder.append("UPDATE ").append("[").append(table).append("]").append(" SET ").append(setClause).append(" WHERE ").append(where);
		
		return updateBuilder.toString();
	}
	
	private String buildInsert()
	{
		StringBuilder columns = new StringBuilder();
		StringBuilder values = new StringBuilder();
		
		// Hashtable enumeration order is not defined. Column order in the SQL therefore varies,
		// but each column stays paired with its own parameter.
		for (Enumeration keys = setColumns.keys(); keys.hasMoreElements(); )
		{
			if (columns.length() > 0)
			{
				columns.append(",");
				values.append(",");
			}

			String key = (String)keys.nextElement();
			String obfuscatedParamName = "_" + parameters.size();
			columns.append("[").append(stripQuotes(key)).append("]");
			values.append("@").append(obfuscatedParamName);
			parameters.put(obfuscatedParamName, stripQuotes(setColumns.get(key)));
		}
		
		StringBuilder insertBuilder = new StringBuilder();
		insertBuilder.append("INSERT INTO [").append(table).append("] ").append("(").append(columns.toString()).append(") ").append("VALUES(").append(values.toString()).append(")");
		
		return insertBuilder.toString();
	}
	
	private static String stripQuotes(String value)
	{
		// Strips one pair of surrounding double quotes only when the value is longer than 2
		// characters. A value of exactly "\"\"" is returned unchanged.
		if (value.length() > 2 && value.startsWith("\"") && value.endsWith("\""))
			return value.substring(1, value.length() - 1);
		else
			return value;
	}
	
	private String buildDelete()
	{
		String where = buildWhereClause();
		StringBuilder deleteBuilder = new StringBuilder();
		deleteBuilder.append("DELETE FROM [").append(table).append("] ").append("WHERE ").append(where);
		
		return deleteBuilder.toString();
	}
	
	private String buildWhereClause()
	{
		StringBuilder whereClause = new StringBuilder();
		
		for (Enumeration keys = whereColumns.keys(); keys.hasMoreElements(); )
		{
			if (whereClause.length() > 0)
				whereClause.append(" AND ");
				
			String key = (String)keys.nextElement();
			String obfuscatedParamName = "_" + parameters.size();
			whereClause.append("[").append(stripQuotes(key)).append("]").append("=").append("@").append(obfuscatedParamName);
			parameters.put(obfuscatedParamName, stripQuotes(whereColumns.get(key)));
		}
		
		return whereClause.toString();
	}
}
