package QualaRex;

/**
 * Splits SQL text into tokens: identifiers (plain or dotted, [bracketed], "double" or `back` quoted, and *),
 * 'strings', numbers, TRUE/FALSE, NULL and operators. Comments are skipped. At the end of the
 * text Token2.EMPTY is returned.
 */
public class SqlTokenizer {
	private final String text;
	private int pos = 0;
	private int lastStart = 0;
	private int mark = 0;
	private Token2 current = Token2.EMPTY;
	private Token2 previous = Token2.EMPTY;

	/**
	 * Nesting depth kept by the parsers while they read parenthesized parts.
	 */
	public int count = 0;

	public SqlTokenizer(String text) {
		this.text = text == null ? "" : text;
	}

	public Token2 getToken() {
		return current;
	}

	public Token2 nextToken() throws Exception {
		skipSpace();
		previous = current;
		lastStart = pos;
		current = readToken();
		return current;
	}

	public Token2 peekToken() throws Exception {
		int savedPos = pos, savedStart = lastStart;
		Token2 savedCurrent = current, savedPrevious = previous;
		Token2 result = nextToken();
		pos = savedPos;
		lastStart = savedStart;
		current = savedCurrent;
		previous = savedPrevious;
		return result;
	}

	/**
	 * Puts the last token read back, so the next nextToken returns it again.
	 */
	public void unreadChar() {
		pos = lastStart;
		current = previous;
	}

	public boolean atEnd() throws Exception {
		return peekToken().isEmpty();
	}

	public int getPosition() {
		return pos;
	}

	public void seek(int position) {
		pos = position;
		lastStart = position;
	}

	public void commitPosition() throws Exception {
		skipSpace();
		mark = pos;
	}

	/**
	 * The text read since the last commitPosition.
	 */
	public String currentText() {
		return text.substring(Math.min(mark, pos), pos).trim();
	}

	public Token2 expectToken(String value) throws Exception {
		Token2 token = nextToken();
		if (!token.equals(value)) {
			throw syntaxError("Expected '" + value + "'. Found '" + token.value + "'.");
		}
		return token;
	}

	public Token2 expectSymbol(String value) throws Exception {
		return expectToken(value);
	}

	public Token2 nextIdentifier() throws Exception {
		Token2 token = nextToken();
		if (token.kind != TokenType.Identifier || token.isEmpty()) {
			throw syntaxError("Expected identifier. Found '" + token.value + "'.");
		}
		return token;
	}

	public String nextValue() throws Exception {
		Token2 token = nextToken();
		if (token.isEmpty()) {
			throw syntaxError("Expected a value but statement ended prematurely.");
		}
		return token.value;
	}

	public Exception syntaxError(String message) {
		return new SqlStateException(message + " (at position " + lastStart + " of: " + text + ")");
	}

	public Exception syntaxError(Throwable error) {
		return syntaxError(error.getMessage());
	}

	public Exception attachPosition(String message) {
		return syntaxError(message);
	}

	public Exception attachPosition(Throwable error) {
		return syntaxError(error);
	}

	/**
	 * SQL text of a token: strings are quoted with '' escapes, names go through the quoter.
	 */
	public static String toSql(Token2 token, IdentifierQuoter quoter) {
		if (token.isVariable()) {
			return token.render(quoter);
		}
		switch (token.kind) {
		case Str:
			return "'" + token.value.replace("'", "''") + "'";
		case Identifier:
			return quoter.quote(token.value);
		case Null:
			return "NULL";
		default:
			return token.value;
		}
	}

	private void skipSpace() {
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (Character.isWhitespace(c)) {
				pos++;
			} else if (text.startsWith("--", pos)) {
				int end = text.indexOf('\n', pos);
				pos = end < 0 ? text.length() : end + 1;
			} else if (text.startsWith("/*", pos)) {
				int end = text.indexOf("*/", pos + 2);
				pos = end < 0 ? text.length() : end + 2;
			} else {
				break;
			}
		}
	}

	private Token2 readToken() throws Exception {
		if (pos >= text.length()) {
			return Token2.EMPTY;
		}
		char c = text.charAt(pos);
		if (c == '\'') {
			return new Token2(readQuoted('\''), true, TokenType.Str);
		}
		if (c == '"' || c == '`') {
			return new Token2(readQuoted(c), true, TokenType.Identifier);
		}
		if (c == '[') {
			return new Token2(readQuoted(']'), true, TokenType.Identifier);
		}
		if (c == '?') {
			pos++;
			return Token2.WILDCARD;
		}
		if (c == '*') {
			// A star names every column: SELECT * or COUNT(*).
			pos++;
			return new Token2("*", TokenType.Identifier);
		}
		if (Character.isDigit(c) || (c == '.' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1)))
				|| (c == '-' && startsNegativeNumber())) {
			return new Token2(readNumber(), TokenType.Number);
		}
		if (isNameChar(c)) {
			int start = pos;
			// A dot between name characters continues the name, as in table.column.
			while (pos < text.length() && (isNameChar(text.charAt(pos))
					|| (text.charAt(pos) == '.' && pos + 1 < text.length() && isNameChar(text.charAt(pos + 1))))) {
				pos++;
			}
			String word = text.substring(start, pos);
			if (word.equalsIgnoreCase("NULL")) {
				return new Token2(word, TokenType.Null);
			}
			if (word.equalsIgnoreCase("TRUE") || word.equalsIgnoreCase("FALSE")) {
				return new Token2(word, TokenType.Bool);
			}
			return new Token2(word, TokenType.Identifier);
		}
		String[] pairs = { "<=", ">=", "<>", "!=", "==", "||" };
		for (String pair : pairs) {
			if (text.startsWith(pair, pos)) {
				pos += 2;
				return new Token2(pair.equals("<>") ? "!=" : pair.equals("==") ? "=" : pair, TokenType.Operator);
			}
		}
		pos++;
		if (c == '{') {
			return Token2.OPEN_BRACE;
		}
		if (c == '}') {
			return Token2.CLOSE_BRACE;
		}
		return new Token2(String.valueOf(c), TokenType.Operator);
	}

	/**
	 * A '-' starts a number when a digit follows and it cannot be a binary minus, i.e. no operand
	 * comes right before it.
	 */
	private boolean startsNegativeNumber() {
		if (pos + 1 >= text.length() || !Character.isDigit(text.charAt(pos + 1))) {
			return false;
		}
		Token2 before = previousOperand();
		return before == null || (before.kind == TokenType.Operator && !before.value.equals(")"))
				|| before.isKeyword("AND") || before.isKeyword("OR") || before.isKeyword("NOT")
				|| before.isKeyword("SELECT") || before.isKeyword("WHERE") || before.isKeyword("LIKE")
				|| before.isKeyword("IS") || before.isKeyword("IN") || before.isKeyword("TOP") || before.isKeyword("LIMIT");
	}

	private Token2 previousOperand() {
		// nextToken has already moved the current token to previous.
		return previous == null || previous.isEmpty() ? null : previous;
	}

	private String readNumber() {
		int start = pos;
		if (text.charAt(pos) == '-') {
			pos++;
		}
		while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
			pos++;
		}
		if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
			int save = pos;
			pos++;
			if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
				pos++;
			}
			if (pos < text.length() && Character.isDigit(text.charAt(pos))) {
				while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
					pos++;
				}
			} else {
				pos = save;
			}
		}
		return text.substring(start, pos);
	}

	/**
	 * Reads up to the closing quote; a doubled closing quote stands for one quote character.
	 */
	private String readQuoted(char close) throws Exception {
		StringBuilder sb = new StringBuilder();
		pos++;
		while (true) {
			if (pos >= text.length()) {
				throw syntaxError("Missing closing quote " + close + ".");
			}
			char c = text.charAt(pos++);
			if (c == close) {
				if (pos < text.length() && text.charAt(pos) == close) {
					sb.append(c);
					pos++;
					continue;
				}
				return sb.toString();
			}
			sb.append(c);
		}
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '#' || c == '$';
	}
}
