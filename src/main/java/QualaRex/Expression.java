package QualaRex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * A script value with [..] parts, such as "Hello [name | toupper]" or "[_query.limit]".
 * Outside brackets the text is literal (\[ and \] escape a bracket). Inside, a value is an
 * attribute of the current item (attr, prefix:attr, attr#2), an attribute of a named item
 * (item.attr), or a quoted string; it may be followed by formatters, each written
 * | name or | name(arg, ...), whose arguments are quoted strings, numbers, words or nested [..].
 * A missing attribute gives an empty value.
 */
public class Expression
{
	private final String text;
	private final ElementNode node;
	private final boolean strict;
	private final Vector parts = new Vector();
	private boolean dynamic = false;

	/** A [..] part: the value and its formatters. */
	private static class Segment
	{
		String source;
		boolean quoted;
		Vector formatters = new Vector();
	}

	/** One formatter of a [..] part. */
	private static class Call
	{
		String name;
		Vector args = new Vector();
	}

	public Expression(String text, ElementNode node) throws SourceLocatedException
	{
		this(text, node, false);
	}

	/**
	 * @param strict when true, a reference to a missing attribute is an error
	 */
	public Expression(String text, ElementNode node, boolean strict) throws SourceLocatedException
	{
		this.text = (text == null) ? "" : text;
		this.node = node;
		this.strict = strict;
		parse();
	}

	/**
	 * True when the value has [..] parts, so it depends on the request.
	 */
	public boolean isDynamic()
	{
		return dynamic;
	}

	public String getText()
	{
		return text;
	}

	/**
	 * True when the value may differ from one evaluation to the next (it has [..] parts).
	 */
	public boolean hasChanged()
	{
		return dynamic;
	}

	private SourceLocatedException error(String message)
	{
		return new SourceLocatedException("rsb:expression", message + " Expression: " + text, node);
	}

	private void parse() throws SourceLocatedException
	{
		StringBuilder literal = new StringBuilder();
		int i = 0;
		while (i < text.length())
		{
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length() && (text.charAt(i + 1) == '[' || text.charAt(i + 1) == ']' || text.charAt(i + 1) == '\\'))
			{
				literal.append(text.charAt(i + 1));
				i += 2;
				continue;
			}
			if (c == '[')
			{
				int end = matchBracket(text, i);
				if (end == -1)
					throw error("The [ at position " + (i + 1) + " is not closed.");
				if (literal.length() > 0)
				{
					parts.add(literal.toString());
					literal.setLength(0);
				}
				parts.add(parseSegment(text.substring(i + 1, end)));
				dynamic = true;
				i = end + 1;
				continue;
			}
			literal.append(c);
			i++;
		}
		if (literal.length() > 0)
			parts.add(literal.toString());
	}

	/**
	 * The index of the ] that closes the [ at start, skipping quoted strings and nested brackets.
	 */
	private static int matchBracket(String s, int start)
	{
		int depth = 0;
		char quote = 0;
		for (int i = start; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (quote != 0)
			{
				if (c == '\\' && i + 1 < s.length())
					i++;
				else if (c == quote)
					quote = 0;
				continue;
			}
			if ((c == '\'' || c == '"') && depth > 0 && i > start && isAfterDelimiter(s, i, start))
				quote = c;
			else if (c == '\\' && i + 1 < s.length())
				i++;
			else if (c == '[')
				depth++;
			else if (c == ']')
			{
				depth--;
				if (depth == 0)
					return i;
			}
		}
		return -1;
	}

	/**
	 * A quote opens a string only at the start of a value or argument.
	 */
	private static boolean isAfterDelimiter(String s, int i, int start)
	{
		int j = i - 1;
		while (j > start && Character.isWhitespace(s.charAt(j)))
			j--;
		char p = s.charAt(j);
		return p == '[' || p == '(' || p == ',' || p == '|';
	}

	private Segment parseSegment(String body) throws SourceLocatedException
	{
		Vector pieces = split(body, '|');
		Segment seg = new Segment();
		String source = ((String) pieces.elementAt(0)).trim();
		if (isQuoted(source))
		{
			seg.quoted = true;
			source = unquote(source);
		}
		seg.source = source;
		for (int k = 1; k < pieces.size(); k++)
		{
			String f = ((String) pieces.elementAt(k)).trim();
			Call call = new Call();
			int open = f.indexOf('(');
			if (open == -1)
				call.name = f;
			else
			{
				if (!f.endsWith(")"))
					throw error("The formatter " + f + " is missing its closing parenthesis.");
				call.name = f.substring(0, open).trim();
				String args = f.substring(open + 1, f.length() - 1);
				if (args.trim().length() > 0)
				{
					Vector list = split(args, ',');
					for (int a = 0; a < list.size(); a++)
						call.args.add(((String) list.elementAt(a)).trim());
				}
			}
			if (call.name.length() == 0)
				throw error("A formatter name is missing.");
			seg.formatters.add(call);
		}
		return seg;
	}

	/**
	 * Splits at the separator outside quotes, brackets and parentheses.
	 */
	private static Vector split(String s, char separator)
	{
		Vector out = new Vector();
		int depth = 0;
		char quote = 0;
		int last = 0;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (quote != 0)
			{
				if (c == '\\' && i + 1 < s.length())
					i++;
				else if (c == quote)
					quote = 0;
				continue;
			}
			if ((c == '\'' || c == '"') && s.substring(last, i).trim().length() == 0)
				quote = c;
			else if (c == '[' || c == '(')
				depth++;
			else if (c == ']' || c == ')')
				depth--;
			else if (c == separator && depth == 0)
			{
				out.add(s.substring(last, i));
				last = i + 1;
			}
		}
		out.add(s.substring(last));
		return out;
	}

	private static boolean isQuoted(String s)
	{
		return s.length() >= 2 && (s.charAt(0) == '\'' || s.charAt(0) == '"') && s.charAt(s.length() - 1) == s.charAt(0);
	}

	private static String unquote(String s)
	{
		String body = s.substring(1, s.length() - 1);
		StringBuilder sb = new StringBuilder(body.length());
		for (int i = 0; i < body.length(); i++)
		{
			char c = body.charAt(i);
			if (c == '\\' && i + 1 < body.length())
				c = body.charAt(++i);
			sb.append(c);
		}
		return sb.toString();
	}

	// ---- evaluation

	public String evaluate(RequestContext context) throws FunctionException
	{
		if (!dynamic)
			return parts.isEmpty() ? "" : (parts.size() == 1 ? (String) parts.elementAt(0) : join(context));
		return join(context);
	}

	private String join(RequestContext context) throws FunctionException
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.size(); i++)
		{
			Object part = parts.elementAt(i);
			if (part instanceof String)
				sb.append((String) part);
			else
				sb.append(evaluateSegment((Segment) part, context));
		}
		return sb.toString();
	}

	private String evaluateSegment(Segment seg, RequestContext context) throws FunctionException
	{
		String value;
		if (seg.quoted)
			value = new Expression(seg.source, node, strict).evaluate(context);
		else
			value = resolve(seg.source, context);
		for (int i = 0; i < seg.formatters.size(); i++)
		{
			Call call = (Call) seg.formatters.elementAt(i);
			String[] args = new String[call.args.size()];
			for (int a = 0; a < args.length; a++)
				args[a] = evaluateArgument((String) call.args.elementAt(a), context);
			value = applyFormatter(call.name, value, args, context);
		}
		return value == null ? "" : value;
	}

	private String evaluateArgument(String arg, RequestContext context) throws FunctionException
	{
		if (isQuoted(arg))
			return new Expression(unquote(arg), node, strict).evaluate(context);
		if (arg.indexOf('[') != -1)
			return new Expression(arg, node, strict).evaluate(context);
		return arg;
	}

	/**
	 * The value of an attribute reference: item.attr reads the configuration of that name (the
	 * query's _query) or else the named item, anything else the current item.
	 */
	private String resolve(String name, RequestContext context) throws FunctionException
	{
		if (name.length() == 0)
			return "";
		if (context == null)
			throw error("The attribute " + name + " can not be read without a request.");
		AttributeItem item = null;
		String attr = name;
		int dot = name.indexOf('.');
		if (dot > 0)
		{
			if (context.getConfigs().get(name.substring(0, dot)) instanceof ConfigSource2)
				return ((ConfigSource2) context.getConfigs().get(name.substring(0, dot))).getSetting(name.substring(dot + 1));
			item = context.findItem(name.substring(0, dot));
			if (item != null)
				attr = name.substring(dot + 1);
		}
		if (item == null)
			item = context.getCurrentItem();
		String value = item.getAttributeValue(attr, true);
		if (value == null)
		{
			if (strict)
				throw error("The attribute " + name + " does not exist.");
			return "";
		}
		return value;
	}

	/**
	 * Runs the named formatter on the value.
	 */
	static String applyFormatter(String name, String value, String[] args, RequestContext context) throws FunctionException
	{
		Object formatter = null;
		if (context != null)
			formatter = context.getFunction(name);
		if (formatter == null)
			formatter = new RequestContext().getFunction(name);
		if (formatter == null)
			throw new FunctionException("rsb:formatter", "The formatter '" + name + "' could not be found.");
		if (formatter instanceof FunctionBase)
			return ((FunctionBase) formatter).format(value, args);
		if (formatter instanceof FormatterBase)
		{
			String[] values = new String[args.length + 1];
			values[0] = value;
			System.arraycopy(args, 0, values, 1, args.length);
			return ((FormatterBase) formatter).format(values);
		}
		// formatters that name their entry point differently
		String[] names = { "format", "evaluate", "apply", "execute" };
		for (int n = 0; n < names.length; n++)
		{
			Method m = findMethod(formatter.getClass(), names[n], new Class[] { String.class, String[].class });
			Object[] params = new Object[] { value, args };
			if (m == null)
			{
				m = findMethod(formatter.getClass(), names[n], new Class[] { String[].class, String[].class });
				params = new Object[] { new String[] { value }, args };
			}
			if (m == null)
				continue;
			try
			{
				Object result = m.invoke(formatter, params);
				return result == null ? null : result.toString();
			}
			catch (InvocationTargetException e)
			{
				if (e.getCause() instanceof FunctionException)
					throw (FunctionException) e.getCause();
				throw new FunctionException(name, ErrorUtil.describe(e.getCause()));
			}
			catch (IllegalAccessException e)
			{
				throw new FunctionException(name, e.getMessage());
			}
		}
		throw new FunctionException("rsb:formatter", "The formatter '" + name + "' can not format a value.");
	}

	private static Method findMethod(Class c, String name, Class[] types)
	{
		try
		{
			Method m = c.getMethod(name, types);
			m.setAccessible(true);
			return m;
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
