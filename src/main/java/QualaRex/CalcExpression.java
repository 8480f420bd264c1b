package QualaRex;

import java.util.Map;

/**
 * A parsed arithmetic and logical expression of the calc formatter, such as "1+(2-3)*4 >= 5".
 * Operators, loosest first: ||, &&, |, ^, &, == !=, < <= > >=, + -, * / %, ** (right to left),
 * and the unary - + ! ~. Values are numbers or booleans (true is 1, false is 0, a number is true
 * when not 0); the bit operators work on whole numbers. Names other than true and false are read
 * from the variables given to evaluate.
 */
public class CalcExpression
{
	private interface Node
	{
		Object eval(Map variables) throws ArgumentException;
	}

	private final Node root;

	private CalcExpression(Node root)
	{
		this.root = root;
	}

	/**
	 * Error positions are counted from 1.
	 */
	public static CalcExpression parse(String text) throws ArgumentException
	{
		Parser p = new Parser(text == null ? "" : text);
		Node root = p.parseOr();
		p.skipSpaces();
		if (p.pos < p.text.length())
			throw new ArgumentException(p.pos + 1, "Unexpected character '" + p.text.charAt(p.pos) + "'.");
		return new CalcExpression(root);
	}

	/**
	 * The value as text: "true" or "false", a whole number without decimals, or the number.
	 */
	public String evaluate(Map variables) throws ArgumentException
	{
		Object value = root.eval(variables);
		if (value instanceof Boolean)
			return value.toString();
		double d = (Double) value;
		if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
			return Long.toString((long) d);
		return Double.toString(d);
	}

	private static double num(Object v)
	{
		if (v instanceof Boolean)
			return ((Boolean) v) ? 1 : 0;
		return (Double) v;
	}

	private static boolean bool(Object v)
	{
		if (v instanceof Boolean)
			return (Boolean) v;
		return (Double) v != 0;
	}

	private static long whole(Object v)
	{
		return (long) num(v);
	}

	private static class Parser
	{
		final String text;
		int pos = 0;

		Parser(String text)
		{
			this.text = text;
		}

		void skipSpaces()
		{
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
				pos++;
		}

		/** Takes the operator unless a longer one that starts with it stands there. */
		boolean take(String op, String... longer)
		{
			skipSpaces();
			for (String l : longer)
				if (text.startsWith(l, pos))
					return false;
			if (text.startsWith(op, pos))
			{
				pos += op.length();
				return true;
			}
			return false;
		}

		Node parseOr() throws ArgumentException
		{
			Node left = parseAnd();
			while (take("||"))
			{
				Node l = left, r = parseAnd();
				left = v -> bool(l.eval(v)) || bool(r.eval(v));
			}
			return left;
		}

		Node parseAnd() throws ArgumentException
		{
			Node left = parseBitOr();
			while (take("&&"))
			{
				Node l = left, r = parseBitOr();
				left = v -> bool(l.eval(v)) && bool(r.eval(v));
			}
			return left;
		}

		Node parseBitOr() throws ArgumentException
		{
			Node left = parseBitXor();
			while (take("|", "||"))
			{
				Node l = left, r = parseBitXor();
				left = v -> (double) (whole(l.eval(v)) | whole(r.eval(v)));
			}
			return left;
		}

		Node parseBitXor() throws ArgumentException
		{
			Node left = parseBitAnd();
			while (take("^"))
			{
				Node l = left, r = parseBitAnd();
				left = v -> (double) (whole(l.eval(v)) ^ whole(r.eval(v)));
			}
			return left;
		}

		Node parseBitAnd() throws ArgumentException
		{
			Node left = parseEquality();
			while (take("&", "&&"))
			{
				Node l = left, r = parseEquality();
				left = v -> (double) (whole(l.eval(v)) & whole(r.eval(v)));
			}
			return left;
		}

		Node parseEquality() throws ArgumentException
		{
			Node left = parseRelation();
			while (true)
			{
				Node l = left;
				if (take("=="))
				{
					Node r = parseRelation();
					left = v -> num(l.eval(v)) == num(r.eval(v));
				}
				else if (take("!="))
				{
					Node r = parseRelation();
					left = v -> num(l.eval(v)) != num(r.eval(v));
				}
				else
					return left;
			}
		}

		Node parseRelation() throws ArgumentException
		{
			Node left = parseAdditive();
			while (true)
			{
				Node l = left;
				if (take("<="))
				{
					Node r = parseAdditive();
					left = v -> num(l.eval(v)) <= num(r.eval(v));
				}
				else if (take(">="))
				{
					Node r = parseAdditive();
					left = v -> num(l.eval(v)) >= num(r.eval(v));
				}
				else if (take("<"))
				{
					Node r = parseAdditive();
					left = v -> num(l.eval(v)) < num(r.eval(v));
				}
				else if (take(">"))
				{
					Node r = parseAdditive();
					left = v -> num(l.eval(v)) > num(r.eval(v));
				}
				else
					return left;
			}
		}

		Node parseAdditive() throws ArgumentException
		{
			Node left = parseMultiplicative();
			while (true)
			{
				Node l = left;
				if (take("+"))
				{
					Node r = parseMultiplicative();
					left = v -> num(l.eval(v)) + num(r.eval(v));
				}
				else if (take("-"))
				{
					Node r = parseMultiplicative();
					left = v -> num(l.eval(v)) - num(r.eval(v));
				}
				else
					return left;
			}
		}

		Node parseMultiplicative() throws ArgumentException
		{
			Node left = parseUnary();
			while (true)
			{
				Node l = left;
				if (take("*", "**"))
				{
					Node r = parseUnary();
					left = v -> num(l.eval(v)) * num(r.eval(v));
				}
				else if (take("/"))
				{
					Node r = parseUnary();
					left = v -> num(l.eval(v)) / num(r.eval(v));
				}
				else if (take("%"))
				{
					Node r = parseUnary();
					left = v -> num(l.eval(v)) % num(r.eval(v));
				}
				else
					return left;
			}
		}

		Node parseUnary() throws ArgumentException
		{
			if (take("-"))
			{
				Node n = parseUnary();
				return v -> -num(n.eval(v));
			}
			if (take("+"))
			{
				Node n = parseUnary();
				return v -> num(n.eval(v));
			}
			if (take("!", "!="))
			{
				Node n = parseUnary();
				return v -> !bool(n.eval(v));
			}
			if (take("~"))
			{
				Node n = parseUnary();
				return v -> (double) ~whole(n.eval(v));
			}
			return parsePower();
		}

		Node parsePower() throws ArgumentException
		{
			Node base = parsePrimary();
			if (take("**"))
			{
				Node exponent = parseUnary();
				return v -> Math.pow(num(base.eval(v)), num(exponent.eval(v)));
			}
			return base;
		}

		Node parsePrimary() throws ArgumentException
		{
			skipSpaces();
			if (pos >= text.length())
				throw new ArgumentException(pos + 1, "Unexpected end of expression.");
			int start = pos;
			char c = text.charAt(pos);
			if (c == '(')
			{
				pos++;
				Node inner = parseOr();
				if (!take(")"))
					throw new ArgumentException(pos + 1, "')' expected.");
				return inner;
			}
			if (Character.isDigit(c) || c == '.')
			{
				while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
					pos++;
				try
				{
					Double value = Double.valueOf(text.substring(start, pos));
					return v -> value;
				}
				catch (NumberFormatException e)
				{
					throw new ArgumentException(start + 1, "Invalid number.");
				}
			}
			if (Character.isLetter(c) || c == '_')
			{
				while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_'))
					pos++;
				String name = text.substring(start, pos);
				if (name.equalsIgnoreCase("true"))
					return v -> Boolean.TRUE;
				if (name.equalsIgnoreCase("false"))
					return v -> Boolean.FALSE;
				return v -> {
					Object value = v == null ? null : v.get(name);
					if (value == null)
						throw new ArgumentException(start + 1, "Unknown name '" + name + "'.");
					if (value instanceof Boolean)
						return value;
					try
					{
						return Double.valueOf(value.toString().trim());
					}
					catch (NumberFormatException e)
					{
						throw new ArgumentException(start + 1, "The value of '" + name + "' is not a number.");
					}
				};
			}
			throw new ArgumentException(start + 1, "Unexpected character '" + c + "'.");
		}
	}
}
