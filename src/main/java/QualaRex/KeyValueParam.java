package QualaRex;

/**
 * This class represents a parameter parsed from the connection string as a key
 * value pair.
 */
public class KeyValueParam {
	/** Creates a KeyValueParam object from a connection string parameter. */
	public KeyValueParam(String nameAndValue) {
		this(nameAndValue, false);
	}

	/**
	 * Creates a KeyValueParam object from a connection string parameter. If
	 * handleEscapes is true, backslash escapes are translated
	 */
	public KeyValueParam(String nameAndValue, boolean handleEscapes) {
		// Splits on the first '='. With no '=', the whole text is the name and the parameter is
		// flag-only. A null or empty input leaves name and value empty.
		if (nameAndValue == null || nameAndValue.length() == 0)
			return;

		// we have a switch name
		int pos = nameAndValue.indexOf("=");
		if (pos == -1) {
			flagOnly = true;
			name = nameAndValue.trim();
		} else {
			name = nameAndValue.substring(0, pos).trim();
			// A trailing '=' leaves the value as the empty string.
			if (pos < nameAndValue.length() - 1)
				value = nameAndValue.substring(pos + 1).trim();

			// Check if value is quoted. Remove quotes.
			if (value.startsWith("\"")) {
				// A missing closing quote is tolerated, and the rest of the text is kept.
				int maxIndex = value.length();
				if (maxIndex > 1 && value.charAt(maxIndex - 1) == '\"')
					--maxIndex;
				value = value.substring(1, maxIndex);

				// If requested, translate escape characters.
				if (handleEscapes) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < value.length(); ++i) {
						char ch = value.charAt(i);
						// With escapes on, only \r, \n and \t are translated. Any other escaped
						// character is kept without its backslash, and a lone trailing backslash
						// stays as it is.
						if (ch == '\\' && i + 1 < value.length()) {
							ch = value.charAt(++i);
							if (ch == 'r')
								sb.append('\r');
							else if (ch == 'n')
								sb.append('\n');
							else if (ch == 't')
								sb.append('\t');
							else
								sb.append(value.charAt(i));
						} else
							sb.append(value.charAt(i));
					}
					value = sb.toString();
				}
			}
		}

		// If the name contains brackets, [], we have an indexed parameter.
		int begin = name.indexOf("[");
		if (begin != -1) {
			int end = name.indexOf("]", begin);
			if (end < 0)
				end = name.length();

			if (end != begin)
				indexString = name.substring(begin + 1, end);

			name = name.substring(0, begin) + (end == name.length() ? "" : name.substring(end + 1));
		}
	}

	/**
	 * If parameter is indexed, and the index is valid, returns the integer
	 * index, otherwise returns -1.
	 */
	public int getIndex() {
		// Parsing is retried on each call while the index stays -1. A negative or non-numeric
		// index string gives -1.
		if (index < 0) {
			try {
				index = Integer.parseInt(indexString);
			} catch (Exception ex) {
				// nothing
			}
		}
		return index;
	}

	/** Returns true if the parameter name has no value. */
	public boolean isFlagOnly() {
		return flagOnly;
	}

	/**
	 * Compare the given string to this parameters name.
	 */
	public boolean matches(String name) {
		return StringCodec2.namesMatch(this.name, name);
	}

	/**
	 * Returns the name of the parameter. If the parameter is indexed, this
	 * contains just the name. The index is excluded.
	 */
	public String getName() {
		return name;
	}

	/** Returns the raw string value of the parameter. */
	public String getValue() {
		return value;
	}

	public String getRawValue() {
		return value;
	}

	/** Returns the parameter as a boolean type. */
	public boolean getBoolean() throws CodedException {
		String val = value.toLowerCase().trim();
		if (val.equals("1") || val.equals("yes") || val.equals("true"))
			return true;
		if (val.equals("0") || val.equals("no") || val.equals("false"))
			return false;

		throw new CodedException(202, "Error parsing boolean value \"" + name + "\": [" + value + "]");
	}

	/** Returns the parameter as an integer type. */
	public int getInt() throws CodedException {
		String val = value.toLowerCase().trim();
		try {
			// A leading 0x marks a hexadecimal value.
			if (val.startsWith("0x")) {
				val = val.substring(2);
				return StringCodec2.parseHex(val);
			}
			return Integer.parseInt(val);
		} catch (Exception x) {
			throw new CodedException(202, "Error parsing integer value \"" + name + "\": [" + value
					+ "]");
		}
	}

	/** Returns the parameter as a long type. */
	public long getLong() throws CodedException {
		String val = value.toLowerCase().trim();
		try {
			if (val.startsWith("0x")) {
				val = val.substring(2);
				return StringCodec2.parseHexLong(val);
			}
			return Long.parseLong(val);
		} catch (Exception x) {
			throw new CodedException(202, "Error parsing long value \"" + name + "\": [" + value + "]");
		}
	}

	private String name = "";
	private String value = "";
	private boolean flagOnly = false;
	private int index = -1;
	private String indexString = "";
}
