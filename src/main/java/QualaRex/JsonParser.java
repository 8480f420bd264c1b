package QualaRex;

import java.util.Vector;

/**
 * Reads a JSON text and reports it as element events to a CacheEventListener (JsonXmlConverter).
 * The whole document is the element "json". An object is the element "{" (ended by "}"), an array
 * the element "[" (ended by "]"), and each object member an element named by its key that ends
 * after its value. A scalar is reported by onValue with its raw token (strings keep their quotes
 * and escapes, null stays "null"); a scalar array member has no start event and ends with
 * onEndElement(""). The name stack holds the open elements, the index stack, beside each, how
 * many children the element has ended: for an array the index of its current item (0 for the
 * first), for a member 1 once its object or array value has ended. Objects count nothing, their
 * members are told apart by name.
 */
public class JsonParser
{
	private CacheEventListener listener;
	private boolean trackPaths = true;
	private boolean ignoreWhitespace = true;
	private boolean emitEvents = true;

	private Vector<String> nameStack = new Vector<String>();
	private Vector<Integer> indexStack = new Vector<Integer>();
	private String text;
	private int pos;

	/**
	 * @param listener told of the elements and values
	 * @param owner the object the document is read for
	 */
	public JsonParser(CacheEventListener listener, Object owner)
	{
		this.listener = listener;
	}

	/**
	 * Whether error messages name the path of the element being read.
	 */
	public void setTrackPaths(boolean value)
	{
		trackPaths = value;
	}

	/**
	 * Whether whitespace at the ends of a string value is dropped.
	 */
	public void setIgnoreWhitespace(boolean value)
	{
		ignoreWhitespace = value;
	}

	/**
	 * Whether the listener is told of the elements; without, the text is only checked.
	 */
	public void setEmitEvents(boolean value)
	{
		emitEvents = value;
	}

	public Vector getNameStack()
	{
		return nameStack;
	}

	public Vector getIndexStack()
	{
		return indexStack;
	}

	public void parse(String json) throws FunctionException
	{
		text = (json == null) ? "" : json;
		pos = 0;
		nameStack.clear();
		indexStack.clear();
		push("json");
		start("json");
		readValue();
		end("json");
		pop();
		skip();
		if (pos < text.length())
			throw error("Unexpected text after the JSON value.");
	}

	private void readValue() throws FunctionException
	{
		skip();
		if (pos >= text.length())
			throw error("A value was expected.");
		char c = text.charAt(pos);
		if (c == '{')
		{
			pos++;
			push("{");
			start("{");
			skip();
			if (pos < text.length() && text.charAt(pos) == '}')
				pos++;
			else
			{
				while (true)
				{
					skip();
					String name = StringUtil.unescapeJson(readString(false));
					expect(':');
					push(name);
					start(name);
					readValue();
					end(name);
					pop();
					skip();
					if (pos < text.length() && text.charAt(pos) == ',')
					{
						pos++;
						continue;
					}
					expect('}');
					break;
				}
			}
			end("}");
			pop();
		}
		else if (c == '[')
		{
			pos++;
			push("[");
			start("[");
			skip();
			if (pos < text.length() && text.charAt(pos) == ']')
				pos++;
			else
			{
				while (true)
				{
					skip();
					if (pos < text.length() && (text.charAt(pos) == '{' || text.charAt(pos) == '['))
						readValue(); // the item's pop moves the array to its next index
					else
					{
						value(readScalar());
						end("");
						int top = indexStack.size() - 1;
						indexStack.set(top, indexStack.get(top) + 1);
					}
					skip();
					if (pos < text.length() && text.charAt(pos) == ',')
					{
						pos++;
						continue;
					}
					expect(']');
					break;
				}
			}
			end("]");
			pop();
		}
		else
			value(readScalar());
	}

	private String readScalar() throws FunctionException
	{
		skip();
		if (pos < text.length() && text.charAt(pos) == '"')
			return readString(true);
		int begin = pos;
		while (pos < text.length() && ",:}] \t\r\n".indexOf(text.charAt(pos)) == -1)
			pos++;
		String token = text.substring(begin, pos);
		if (!token.equals("true") && !token.equals("false") && !token.equals("null")
			&& !token.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?"))
			throw error(token.length() == 0 ? "A value was expected." : "'" + token + "' is not a JSON value.");
		return token;
	}

	/**
	 * Reads a string token as written; with quoted, the quotes are kept.
	 */
	private String readString(boolean quoted) throws FunctionException
	{
		if (pos >= text.length() || text.charAt(pos) != '"')
			throw error("A string was expected.");
		int begin = pos++;
		while (pos < text.length())
		{
			char c = text.charAt(pos++);
			if (c == '\\')
				pos++;
			else if (c == '"')
			{
				if (!quoted)
					return text.substring(begin + 1, pos - 1);
				if (ignoreWhitespace)
					return "\"" + text.substring(begin + 1, pos - 1).trim() + "\"";
				return text.substring(begin, pos);
			}
		}
		throw error("A string is not closed.");
	}

	private void push(String name)
	{
		nameStack.add(name);
		indexStack.add(0);
	}

	private void pop()
	{
		nameStack.remove(nameStack.size() - 1);
		indexStack.remove(indexStack.size() - 1);
		int top = nameStack.size() - 1;
		if (top >= 0 && !nameStack.get(top).equals("{"))
			indexStack.set(top, indexStack.get(top) + 1);
	}

	private void start(String name)
	{
		if (emitEvents)
			listener.onStartElement(name);
	}

	private void end(String name)
	{
		if (emitEvents)
			listener.onEndElement(name);
	}

	private void value(String token)
	{
		if (emitEvents)
			listener.onValue(token);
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

	private FunctionException error(String message)
	{
		StringBuilder where = new StringBuilder(" (position ").append(pos + 1);
		if (trackPaths)
		{
			where.append(", at ");
			for (String name : nameStack)
				if (!name.equals("{"))
					where.append('/').append(name);
		}
		return new FunctionException("JsonParser", message + where.append(')'));
	}
}
