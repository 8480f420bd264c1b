package QualaRex;

/**
 * String formatter for SQL-escaping attribute values.
 */
public class SqlEscapeFormatter extends AbstractFunction implements Formatter {

  // *** constants *****************************************************

  private static final int DIALECT_GENERIC = 0;
  private static final int DIALECT_SQLITE  = 1;

  // *** instance data *************************************************

  private int    dialect = DIALECT_GENERIC;

  /**
   * Hex digits for SQLite blob literals of escaped characters.
   */
  private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
                                            '6', '7', '8', '9', 'A', 'B',
                                            'C', 'D', 'E', 'F'};

  // *** settings ******************************************************

  /**
   * Returns an XML description of this formatter.
   *
   * @return formatter description
   */
  public String getInfo() {
    return "<rsb:info title='[rss:attr | sqlescape()]' " +
                     "desc='Converts the attribute value to a SQL-escaped, single-line string.'>" +
           "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
           "<input name='dbtype' desc='The database type to encode.' default='SQL' values='SQL,SQLite' />" +
           "<output desc='A SQL-escaped version of the attribute value.'/>" +
           "</rsb:info>";
  }

  // *** formatter implementation **************************************

  /**
   * Returns a formatted string value suitable for rendering.
   *
   * @param value   attribute value to format
   * @param params  optional array of parameters
   * @return attribute value as a SQL-escaped expression
   */
  @Override
  public String format(String value, String[] params)
      throws FunctionException {

    String result = "";

    dialect = DIALECT_GENERIC;
    if (params != null &&
        params.length > 0) {
			// Database dialect of choice
      if (params[0].toLowerCase().equals("sqlite")) {
        dialect = DIALECT_SQLITE;
			}
    }

		boolean quoted = true;
		if (params != null && params.length > 1) {
			if (params[1].toLowerCase().equals("false")) {
				quoted = false;
			}
		}

		// An empty value gives '' when quoted and an empty string otherwise.
		if (value.length() == 0) {
			// Return empty string only
			return quoted?"''":"";
		}

		String concatOperator = "";

		switch (dialect) {
			case DIALECT_GENERIC:
				concatOperator = "+";
				break;
			case DIALECT_SQLITE:
				concatOperator = "||";
				break;
		}

		boolean literal = false;

    // Example, generic dialect: "a'b" gives 'a' + CHAR(39) + 'b'.
    for (int i = 0; i < value.length(); i++) {
      final char ch = value.charAt(i);

			switch (ch) {

				case '\t':
				case '\n':
				case '\r':
				case '\'':
				case ';':

					if (literal) {
						// Finish literal section first
						result += (quoted?"' ":" ");
						literal = false;
					}

					if (result.length() > 0) {
						result += concatOperator + " ";
					}

					result += escapeChar(ch) + " ";
					break;

				default:

					if (!literal) {
						// Start literal section
						if (result.length() > 0) {
							result += concatOperator + " ";
						}
						if (quoted) {
							result += "'";
						}
						literal = true;
					}

					result += ch;
					break;

			}
		}

    if (literal && quoted) {
      // Close literal section
      result += "'";
    }

    return result;
  }

	private String escapeChar(char ch) {
		String result = "";

		switch (dialect) {

			case DIALECT_GENERIC:
				result = "CHAR(" + ((int) ch) + ")";
				break;

			case DIALECT_SQLITE:
				
				// Keeps only the low byte of the char; for characters reaching here this is the
				// full code, so ';' gives x'3B'.
				byte value = (byte) ch;
				result = "x'" + HEX_DIGITS[(value >> 4) & 0xf] + HEX_DIGITS[value & 0xf] + "'";
				break;

		}

		return result;
	}

}
