package QualaRex;

/**
 * A node of a parsed EXPR expression: constants, numbers and @pN parameters, unary and binary
 * operators. parse builds the tree; evaluate computes it against the parameter values.
 * Operators: + - * / == != > < >= <= and the unary - ! ~, with parentheses.
 */
abstract class ArgumentBase
{
	static final int OP_ADD = 1;
	static final int OP_SUBTRACT = 2;
	static final int OP_MULTIPLY = 3;
	static final int OP_DIVIDE = 4;
	static final int OP_EQUAL = 5;
	static final int OP_NOT_EQUAL = 6;
	static final int OP_GREATER = 7;
	static final int OP_LESS = 8;
	static final int OP_GREATER_EQUAL = 9;
	static final int OP_LESS_EQUAL = 10;
	static final int OP_NEGATE = 11;
	static final int OP_NOT = 12;
	static final int OP_COMPLEMENT = 13;

	private int offset;

	protected ArgumentBase(int offset)
	{
		this.offset = offset;
	}

	protected abstract Object evaluate(String[] values) throws ArgumentException;

	public int getKind()
	{
		return 0;
	}

	public int getPosition()
	{
		return offset;
	}

	/**
	 * The number of @pN parameters the expression reads.
	 */
	public int getArity()
	{
		return 0;
	}

	static boolean isNumeric(Object val)
	{
		if (val instanceof Number)
			return true;
		if (val == null)
			return false;
		try
		{
			Double.parseDouble(val.toString().trim());
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	static double toNumber(Object val)
	{
		if (val instanceof Number)
			return ((Number) val).doubleValue();
		return Double.parseDouble(val.toString().trim());
	}

	/**
	 * Parses an expression such as "@p1 * 2 >= @p2".
	 */
	public static ArgumentBase parse(String text) throws ArgumentException
	{
		Parser p = new Parser(text);
		ArgumentBase result = p.comparison();
		p.skipSpaces();
		if (p.pos < text.length())
			throw new ArgumentException(p.pos, "Unexpected character '" + text.charAt(p.pos) + "' in expression.");
		return result;
	}

	private static class Parser
	{
		private final String text;
		int pos = 0;

		Parser(String text)
		{
			this.text = text == null ? "" : text;
		}

		void skipSpaces()
		{
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
				pos++;
		}

		private boolean take(String op)
		{
			skipSpaces();
			if (text.startsWith(op, pos))
			{
				pos += op.length();
				return true;
			}
			return false;
		}

		ArgumentBase comparison() throws ArgumentException
		{
			ArgumentBase left = additive();
			while (true)
			{
				int start = pos;
				int op;
				if (take("==")) op = OP_EQUAL;
				else if (take("!=")) op = OP_NOT_EQUAL;
				else if (take(">=")) op = OP_GREATER_EQUAL;
				else if (take("<=")) op = OP_LESS_EQUAL;
				else if (take(">")) op = OP_GREATER;
				else if (take("<")) op = OP_LESS;
				else return left;
				left = new BinaryOperation(op, left, additive(), start);
			}
		}

		ArgumentBase additive() throws ArgumentException
		{
			ArgumentBase left = term();
			while (true)
			{
				int start = pos;
				if (take("+")) left = new BinaryOperation(OP_ADD, left, term(), start);
				else if (take("-")) left = new BinaryOperation(OP_SUBTRACT, left, term(), start);
				else return left;
			}
		}

		ArgumentBase term() throws ArgumentException
		{
			ArgumentBase left = unary();
			while (true)
			{
				int start = pos;
				if (take("*")) left = new BinaryOperation(OP_MULTIPLY, left, unary(), start);
				else if (take("/")) left = new BinaryOperation(OP_DIVIDE, left, unary(), start);
				else return left;
			}
		}

		ArgumentBase unary() throws ArgumentException
		{
			int start = pos;
			if (take("-")) return new UnaryOperation(OP_NEGATE, unary(), start);
			if (take("!")) return new UnaryOperation(OP_NOT, unary(), start);
			if (take("~")) return new UnaryOperation(OP_COMPLEMENT, unary(), start);
			return primary();
		}

		ArgumentBase primary() throws ArgumentException
		{
			skipSpaces();
			if (pos >= text.length())
				throw new ArgumentException(pos, "Unexpected end of expression.");
			int start = pos;
			char c = text.charAt(pos);
			if (c == '(')
			{
				pos++;
				ArgumentBase inner = comparison();
				if (!take(")"))
					throw new ArgumentException(pos, "Missing ')' in expression.");
				return inner;
			}
			if (c == '\'' || c == '"')
			{
				int end = text.indexOf(c, pos + 1);
				if (end < 0)
					throw new ArgumentException(pos, "Unterminated string in expression.");
				pos = end + 1;
				return new ConstantFunction(0, text.substring(start + 1, end), start);
			}
			if (c == '@')
			{
				pos++;
				while (pos < text.length() && Character.isLetterOrDigit(text.charAt(pos)))
					pos++;
				return new DoubleArgument(start, text.substring(start, pos), start);
			}
			if (Character.isDigit(c) || c == '.')
			{
				while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
					pos++;
				return new DoubleArgument(start, text.substring(start, pos), start);
			}
			throw new ArgumentException(pos, "Unexpected character '" + c + "' in expression.");
		}
	}

	/**
	 * Arithmetic on numbers (+ also joins strings); comparisons give 1 or 0.
	 */
	private static class BinaryOperation extends ArgumentBase
	{
		private final int opCode;
		private final ArgumentBase left;
		private final ArgumentBase right;

		BinaryOperation(int opCode, ArgumentBase left, ArgumentBase right, int offset)
		{
			super(offset);
			this.opCode = opCode;
			this.left = left;
			this.right = right;
		}

		@Override
		public int getArity()
		{
			return Math.max(left.getArity(), right.getArity());
		}

		@Override
		protected Object evaluate(String[] values) throws ArgumentException
		{
			Object a = left.evaluate(values);
			Object b = right.evaluate(values);
			boolean numeric = isNumeric(a) && isNumeric(b);
			if (!numeric)
			{
				String sa = String.valueOf(a), sb = String.valueOf(b);
				switch (opCode)
				{
					case OP_ADD: return sa + sb;
					case OP_EQUAL: return sa.equals(sb) ? 1.0 : 0.0;
					case OP_NOT_EQUAL: return sa.equals(sb) ? 0.0 : 1.0;
					case OP_GREATER: return sa.compareTo(sb) > 0 ? 1.0 : 0.0;
					case OP_LESS: return sa.compareTo(sb) < 0 ? 1.0 : 0.0;
					case OP_GREATER_EQUAL: return sa.compareTo(sb) >= 0 ? 1.0 : 0.0;
					case OP_LESS_EQUAL: return sa.compareTo(sb) <= 0 ? 1.0 : 0.0;
				}
				throw new ArgumentException(getPosition(), "The operands [" + sa + "] and [" + sb + "] are not numeric.");
			}
			double x = toNumber(a), y = toNumber(b);
			switch (opCode)
			{
				case OP_ADD: return x + y;
				case OP_SUBTRACT: return x - y;
				case OP_MULTIPLY: return x * y;
				case OP_DIVIDE:
					if (y == 0)
						throw new ArgumentException(getPosition(), "Division by zero.");
					return x / y;
				case OP_EQUAL: return x == y ? 1.0 : 0.0;
				case OP_NOT_EQUAL: return x != y ? 1.0 : 0.0;
				case OP_GREATER: return x > y ? 1.0 : 0.0;
				case OP_LESS: return x < y ? 1.0 : 0.0;
				case OP_GREATER_EQUAL: return x >= y ? 1.0 : 0.0;
				default: return x <= y ? 1.0 : 0.0;
			}
		}
	}
}
