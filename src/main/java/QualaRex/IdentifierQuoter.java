package QualaRex;

/**
 *
 * An {@link IdentifierQuoter} is used for quoting schema names or object identifiers. 
 * 
 * The class also performs optional transformations such as transforming the value
 * to uppercase or lowercase.
 * 
 */
public class IdentifierQuoter {
	
	/**
	 * Brackets each part, converts nothing to upper or lower case, and leaves the element
	 * qualified.
	 */
	public static final IdentifierQuoter DEFAULT = new IdentifierQuoter("[%s]", "@", true, false, true, false, false);
	
	private String quotePattern;
	private String quoteString;
	
	private boolean upperCase;
	private boolean lowerCase;
	private boolean stripEnds;
	private boolean escapeNames;
	private boolean quoteEmpty;
	private boolean qualified;
	/**
	 * Off by default, so dotted names are quoted part by part.
	 */
	private boolean wrapWhole = false;

	/**
	 * Creates a new {@link IdentifierQuoter}.
	 * 
	 * @param quotePattern the format pattern that is used to wrap around an identifier
	 * @param quoteString the quote string
	 * @param stripEnds the strip-ends flag
	 * @param escapeNames the escape-names flag
	 * @param quoteEmpty the quote-empty flag
	 * @param upperCase a boolean indicating if the identifier should be converted to uppercase.
	 * @param lowerCase a boolean indicating if the identifier should be converted to lowercase.
	 * @param qualified a boolean indicating if the identifier is qualified.
	 */
	public IdentifierQuoter(String quotePattern, String quoteString, 
			boolean stripEnds, boolean escapeNames, 
			boolean quoteEmpty, boolean upperCase, boolean lowerCase, boolean qualified) {
		this.quotePattern = quotePattern;
		this.quoteString = quoteString;
		this.upperCase = upperCase;
		this.lowerCase = lowerCase;
		this.stripEnds = stripEnds;
		this.escapeNames = escapeNames;
		this.quoteEmpty = quoteEmpty;
		this.qualified = qualified;
	}
	
	public IdentifierQuoter(String quotePattern, String quoteString, 
			boolean stripEnds, boolean escapeNames, 
			boolean quoteEmpty, boolean upperCase, boolean lowerCase) {
		this(quotePattern, quoteString, stripEnds, escapeNames, quoteEmpty, upperCase, lowerCase, true);
	}

	/**
	 * Gets the strip-ends flag
	 */
	public boolean isStripEnds() {
		return stripEnds;
	}

	/**
	 * Sets the strip-ends flag
	 */
	public void setStripEnds(boolean stripEnds) {
		this.stripEnds = stripEnds;
	}

	/**
	 * Gets the escape-names flag
	 */
	public boolean isEscapeNames() {
		return escapeNames;
	}
	
	/**
	 * Sets the escape-names flag
	 */
	public void setEscapeNames(boolean escapeNames) {
		this.escapeNames = escapeNames;
	}
	
	/**
	 * Gets the quote-empty flag
	 */
	public boolean isQuoteEmpty() {
		return quoteEmpty;
	}
	
	/**
	 * Sets the quote-empty flag
	 */
	public void setQuoteEmpty(boolean quoteEmpty) {
		this.quoteEmpty = quoteEmpty;
	}
	
	/**
	 * Indicates if the name is converted to uppercase
	 */
	public boolean isUpperCase() {
		return upperCase;
	}
	
	/**
	 * Sets if the name should be converted to uppercase
	 */
	public void setUpperCase(boolean upperCase) {
		this.upperCase = upperCase;
	}
	
	/**
	 * Indicates if the name should be converted to lowercase
	 */
	public boolean isLowerCase() {
		return lowerCase;
	}
	
	/**
	 * Sets if the name should be converted to lowercase
	 */
	public void setLowerCase(boolean lowerCase) {
		this.lowerCase = lowerCase;
	}
	
	/**
	 * Indicates the name is a qualified identifier
	 */
	public boolean isQualified() {
		return qualified;
	}

	/**
	 * Sets if the name is a qualified identifier
	 */
	public void setQualified(boolean qualified) {
		this.qualified = qualified;
	}

	/**
	 * Quote the specified string.
	 * @param string the string to quote
	 * @return the quoted string or the specified string if quoting is not required.
	 */
	public String quote(String string)
	{		
		// Null and empty strings are returned as they are, whatever quoteEmpty says.
		if (string == null || string.length() <= 0) {
			return string;
		}
		
		// Allow the token wildcard
		if ("*".equals(string)) {
			return string;
		}
		
		// Only quote consults the case flags, and upper case wins if both are set; strings are
		// trimmed only when a case change applies.
		if (isUpperCase()) {
			string = string.trim().toUpperCase();
		} else if (isLowerCase()) {
			string = string.trim().toLowerCase();
		}
		
		StringBuilder builder = new StringBuilder();
		
		if (wrapWhole) {
			builder.append(String.format(quotePattern, string));
		} else {
			// each dot-separated part is quoted separately
			String[] tokens = string.split("\\.");
			for (int i = 0; i < tokens.length; i++) {
				if (i > 0) {
					builder.append(".");
				}
				
				// The stripEnds, escapeNames and quoteString settings are not applied here.
				builder.append(String.format(quotePattern, tokens[i]));
			}
		}
		return builder.toString();
	}

	/**
	 * Gets the quote pattern
	 */
	public String getQuotePattern() {
		return quotePattern;
	}

	/**
	 * Sets a quoting pattern
	 */
	public void setQuotePattern(String quotePattern) {
		this.quotePattern = quotePattern;
	}

	/**
	 * Return the quote string
	 */
	public String getQuoteString() {
		return quoteString;
	}

	/**
	 * Sets the quote string
	 */
	public void setQuoteString(String quoteString) {
		this.quoteString = quoteString;
	}

	/**
	 * Indicates if the full string is wrapped with quotes
	 */
	public boolean isWrapWhole() {
		return wrapWhole;
	}
	
	/**
	 * Sets the option to wrap the whole string with quotes
	 * 
	 * @param wrapWhole flag indicating if the whole string or each token is wrapped with quotes
	 */
	public void setWrapWhole(boolean wrapWhole) {
		this.wrapWhole = wrapWhole;
	}
}
