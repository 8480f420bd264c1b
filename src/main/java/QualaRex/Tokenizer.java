/*
 * Splits a string into fields on a delimiter (a colon unless changed), and a delimiter inside
 * double quotes counts as text, with the quotes kept in the field. setInput resets the cursor,
 * each nextToken moves it past the previous field and its delimiter, and remainder returns
 * whatever follows the last field read.
 */
package QualaRex;

class Tokenizer {
	private String text;
	private char delimiter = ':';
	private int tokenStart = 0;
	private int tokenLength = 0;

	public Tokenizer() {
	}

	public void setInput(String input) {
		tokenStart = 0;
		tokenLength = 0;
		text = input;
	}

	public void setDelimiter(char newDelimiter) {
		delimiter = newDelimiter;
	}

	public boolean hasMoreTokens() {
		if (StringCodec2.isEmpty(text)) {
			return false;
		} else {
			return tokenStart + tokenLength < text.length();
		}
	}

	public String nextToken() {
		String field = "";
		boolean inQuotes = false;

		// tokenLength counted the previous field's delimiter too, so this lands on the next
		// field's first character.
		tokenStart += tokenLength;
		tokenLength = 0;

		while (tokenStart + tokenLength < text.length()) {
			char ch = text.charAt(tokenStart + tokenLength);

			// Delimiters inside double quotes do not end a field.
			if (ch == '"') {
				inQuotes = inQuotes != true;
			}

			if (ch == delimiter && !inQuotes) {
				// Two adjacent delimiters give an empty field: "a::b" yields "a", then "", then
				// "b".
				if (tokenLength > 0) {
					field = text.substring(tokenStart, tokenStart + tokenLength);
				}

				tokenLength++;

				return field;
			}

			tokenLength++;
		}

		// This is the last field.
		if (tokenLength > 0) {
			field = text.substring(tokenStart, tokenStart + tokenLength);
		}

		return field;
	}

	public String remainder() {
		if (tokenStart + tokenLength < text.length()) {
			return text.substring(tokenStart + tokenLength);
		} else {
			return "";
		}
	}
}
