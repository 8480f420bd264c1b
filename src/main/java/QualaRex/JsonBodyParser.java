package QualaRex;

/**
 * Reads a JSON request body into an item: each member of the object becomes an attribute, an
 * array gives several values (name#), a nested object gives its members as parent_member (an OData "d" wrapper is
 * skipped), and null gives no value.
 */
class JsonBodyParser
{
	private String text;
	private int pos;

	public void parse(AttributeItem item, String json) throws FunctionException
	{
		text = (json == null) ? "" : json;
		pos = 0;
		skip();
		if (pos >= text.length())
			return;
		if (peek() != '{')
			throw error("A JSON object was expected.");
		readObject(item, "");
		skip();
		if (pos < text.length())
			throw error("Unexpected text after the JSON object.");
	}

	private FunctionException error(String message)
	{
		return new FunctionException("rsb:json", message + " (position " + (pos + 1) + ")");
	}

	private char peek()
	{
		return text.charAt(pos);
	}

	private void skip()
	{
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	private void expect(char c) throws FunctionException
	{
		skip();
		if (pos >= text.length() || text.charAt(pos) != c)
			throw error("'" + c + "' was expected.");
		pos++;
	}

	private void readObject(AttributeItem item, String prefix) throws FunctionException
	{
		expect('{');
		skip();
		if (pos < text.length() && peek() == '}')
		{
			pos++;
			return;
		}
		while (true)
		{
			skip();
			String name = readString();
			expect(':');
			skip();
			String full = (prefix.length() == 0 && name.equals("d")) ? "" : prefix.length() == 0 ? name : prefix + "_" + name;
			readValue(item, full, false);
			skip();
			if (pos < text.length() && peek() == ',')
			{
				pos++;
				continue;
			}
			expect('}');
			return;
		}
	}

	private void readValue(AttributeItem item, String name, boolean inArray) throws FunctionException
	{
		if (pos >= text.length())
			throw error("A value was expected.");
		char c = peek();
		if (c == '{')
		{
			readObject(item, name);
			return;
		}
		if (c == '[')
		{
			pos++;
			skip();
			if (pos < text.length() && peek() == ']')
			{
				pos++;
				return;
			}
			while (true)
			{
				skip();
				readValue(item, name, true);
				skip();
				if (pos < text.length() && peek() == ',')
				{
					pos++;
					continue;
				}
				expect(']');
				return;
			}
		}
		String value;
		if (c == '"')
			value = readString();
		else
		{
			int start = pos;
			while (pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) == -1)
				pos++;
			value = text.substring(start, pos);
			if (value.length() == 0)
				throw error("A value was expected.");
			if (value.equals("null"))
				return;
		}
		if (name.length() > 0)
			item.setAttribute(inArray ? name + "#" : name, value);
	}

	private String readString() throws FunctionException
	{
		if (pos >= text.length() || peek() != '"')
			throw error("A string was expected.");
		pos++;
		StringBuilder sb = new StringBuilder();
		while (pos < text.length())
		{
			char c = text.charAt(pos++);
			if (c == '"')
				return sb.toString();
			if (c != '\\')
			{
				sb.append(c);
				continue;
			}
			if (pos >= text.length())
				break;
			char e = text.charAt(pos++);
			switch (e)
			{
				case 'n': sb.append('\n'); break;
				case 't': sb.append('\t'); break;
				case 'r': sb.append('\r'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u':
					if (pos + 4 > text.length())
						throw error("A \\u escape is cut short.");
					sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
					pos += 4;
					break;
				default: sb.append(e);
			}
		}
		throw error("A string is not closed.");
	}
}
