package QualaRex;

import java.util.ArrayList;

/**
 * One statement of a TDS SQL batch: its text and what the parser made of it (SELECT, SET,
 * DECLARE, EXEC, INSERT, UPDATE or DELETE).
 */
class Request
{
	private String text;
	private SelectStatement2 statement;

	Request(String text, SelectStatement2 statement)
	{
		this.text = text;
		this.statement = statement;
	}

	public String getText()
	{
		return text;
	}

	public SelectStatement2 getStatement()
	{
		return statement;
	}

	/** The statement as a SELECT, or null when it is none. */
	public SimpleSelect getQuery()
	{
		return statement instanceof SimpleSelect ? (SimpleSelect) statement : null;
	}

	/** The statement as an EXEC, or null when it is none. */
	public Settings getSettings()
	{
		return statement instanceof Settings ? (Settings) statement : null;
	}

	/** Parses the first statement of sql. */
	public static Request parse(String sql) throws Exception
	{
		SqlTokenizer tokenizer = new SqlTokenizer(sql);
		Request request = parseNext(tokenizer);
		if (request == null)
			throw tokenizer.syntaxError("Empty statement.");
		return request;
	}

	/** Parses every statement of a batch; ";" between statements is optional. */
	public static Request[] parseAll(String sql) throws Exception
	{
		SqlTokenizer tokenizer = new SqlTokenizer(sql);
		ArrayList<Request> requests = new ArrayList<Request>();
		while (!tokenizer.atEnd())
		{
			Request request = parseNext(tokenizer);
			WildcardMatcher.skipDelimiter(tokenizer);
			if (request != null)
				requests.add(request);
		}
		return requests.toArray(new Request[0]);
	}

	/** The request for a procedure called by name in an RPC. */
	public static Request parseCall(String procedureName) throws Exception
	{
		Settings call = new Settings();
		call.commandText = procedureName;
		call.tableName = procedureName;
		return new Request("EXEC " + procedureName, call);
	}

	/**
	 * Splits a name of up to three parts (catalog.schema.object, each part bare, [bracketed] or
	 * "quoted") into namespace, name and suffix, filled from the right. A null or empty name gives
	 * an empty suffix.
	 */
	public static ConnectionInfo parseTableName(String qualifiedName) throws Exception
	{
		ConnectionInfo info = new ConnectionInfo();
		info.suffix = "";
		if (qualifiedName == null || qualifiedName.trim().length() == 0)
			return info;

		ArrayList<String> parts = new ArrayList<String>();
		StringBuilder part = new StringBuilder();
		char close = 0;
		String name = qualifiedName.trim();
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if (close != 0)
			{
				if (c == close && i + 1 < name.length() && name.charAt(i + 1) == close)
				{
					part.append(c);
					i++;
				}
				else if (c == close)
					close = 0;
				else
					part.append(c);
			}
			else if (c == '[')
				close = ']';
			else if (c == '"' || c == '`')
				close = c;
			else if (c == '.')
			{
				parts.add(part.toString());
				part.setLength(0);
			}
			else
				part.append(c);
		}
		if (close != 0)
			throw new ProtocolException(16, ErrorMessages.sqlSyntaxError(qualifiedName));
		parts.add(part.toString());
		if (parts.size() > 3)
			throw new ProtocolException(16, ErrorMessages.sqlSyntaxError(qualifiedName));

		int n = parts.size();
		info.suffix = parts.get(n - 1).trim();
		if (n > 1)
			info.name = emptyToNull(parts.get(n - 2));
		if (n > 2)
			info.namespace = emptyToNull(parts.get(n - 3));
		return info;
	}

	private static String emptyToNull(String part)
	{
		part = part.trim();
		return part.length() == 0 ? null : part;
	}

	private static Request parseNext(SqlTokenizer tokenizer) throws Exception
	{
		tokenizer.commitPosition();
		Token2 token = WildcardMatcher.readKeyword(tokenizer);
		if (token.isEmpty())
			return null;

		SelectStatement2 statement;
		if (token.equals("SELECT"))
			statement = new SimpleSelect(tokenizer);
		else if (token.equals("SET"))
			statement = new SetOption(tokenizer);
		else if (token.equals("DECLARE"))
			statement = new VariableDeclaration(tokenizer);
		else if (token.equals("EXEC") || token.equals("EXECUTE"))
			statement = new Settings(tokenizer);
		else if (token.equals("INSERT"))
			statement = new InsertStatement(tokenizer);
		else if (token.equals("UPDATE"))
			statement = new UpdateStatement(tokenizer);
		else if (token.equals("DELETE"))
			statement = new DeleteStatement(tokenizer);
		else
			throw tokenizer.syntaxError(MessageCatalog.format("Unrecognized keyword: '{0}'.", new Object[] { token.value }));
		return new Request(tokenizer.currentText(), statement);
	}
}
