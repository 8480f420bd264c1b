package QualaRex;

/**
 * In order to support standard parsing of connection strings, this class provides the means
 * to loop over the key/value pairs of a connection string.
 */
public class ConnectionStringParser {
    /**
     * Kept between calls: nextPair resumes scanning from here, so one parser walks the string
     * once, pair by pair.
     */
    private String connectionString;
    private int position;
    private StringBuffer buffer;

    // States for parser state machine
    private static final int STATE_START = 1;
    private static final int STATE_KEY = 2;
    private static final int STATE_KEY_END = 3;
    private static final int STATE_VALUE_START = 4;
    private static final int STATE_UNQUOTED_VALUE = 5;
    private static final int STATE_DOUBLE_QUOTED = 6;
    private static final int STATE_DOUBLE_QUOTE_CLOSE = 7;
    private static final int STATE_SINGLE_QUOTED = 8;
    private static final int STATE_SINGLE_QUOTE_CLOSE = 9;
    private static final int STATE_VALUE_END = 10;
    private static final int STATE_TRAILING = 11;

    /**
     * Construct a parser.
     *
     * @param connectString the connection string to parse
     *
     * @throws Exception if the connection string is null
     */
    public ConnectionStringParser(final String connectString) throws Exception {
        if (connectString == null) {
            throw ErrorFactory.create(
                "ConnectionStringException",
                "The connection string is invalid.",
                new Object[0]
            );
        }

        connectionString = connectString;
        position = 0;

        // Reused for every pair and cleared at the start of each nextPair call, so a caller must
        // not hold onto its contents.
        buffer = new StringBuffer();
    }

    /**
     * Get the next key/value pair from the connection string, skipping spaces and semicolons as required.
     *
     * @return a {@link NameValuePair6} object representing the property name and value, or null if the end of the
     *             string has been reached
     *
     * @throws Exception if a syntax error was reached while parsing the string
     */
    public NameValuePair6 nextPair() throws Exception {
        // Once the whole string is consumed, every further call returns null.
        if (position >= connectionString.length()) {
            return null;
        }

        char c;
        int state;
        NameValuePair6 pair;
        int length;

        pair = new NameValuePair6();
        buffer.setLength(0);
        state = STATE_START;
        length = connectionString.length();
        // Holds the last character examined after the loop, which decides whether a terminating
        // ';' is skipped at the end.
        c = 0;

        // Parse through the chars until we hit a semi-colon outside of quotes or until
        // we hit the end of the connectionString
        while (position < length) {
            c = connectionString.charAt(position);

            switch (state) {
            case STATE_START:
                // Eat all space and semi-colons and get to a key name
                if (';' == c || Character.isWhitespace(c)) {
                    break;
                } else if (c == 0) {
                    // A NUL character ends the meaningful input; only whitespace or further NULs
                    // may follow it.
                    state = STATE_TRAILING;
                    break;
                } else if ('=' == c) {
                    // A leading '=' goes straight to the key-end state with an empty buffer, so a
                    // following non-'=' character raises the syntax error below.
                    state = STATE_KEY_END;
                } else {
                    state = STATE_KEY;
                    buffer.append(c);
                }

                break;
            case STATE_KEY:

                if ('=' == c) {
                    state = STATE_KEY_END;
                } else {
                    buffer.append(c);
                }

                break;
            case STATE_KEY_END:

                // "==" inside a key is an escaped literal '=', e.g. "a==b=1" yields the key "a=b"
                // and the value "1".
                if ('=' == c) {
                    state = STATE_KEY;
                    buffer.append('=');
                } else {
                    // The character after the single '=' is not consumed here; it is handled by
                    // the value-start logic after the switch in this same iteration.
                    pair.name = extractKey(buffer);

                    if (pair.name == null || pair.name.length() == 0) {
                        throw ErrorFactory.create(
                            "ConnectionStringException",
                            "Invalid connection string syntax at index: {0}",
                            new Object[] {position}
                        );
                    } else if (!isValidKey(pair.name)) {
                        throw ErrorFactory.create(
                            "ConnectionStringException",
                            "Invalid connection string key name [{0}]",
                            new Object[] {pair.name}
                        );
                    }

                    buffer.setLength(0);
                    state = STATE_VALUE_START;
                }

                break;
            case STATE_VALUE_START:
            case STATE_UNQUOTED_VALUE:
            // These states are processed after the switch so that the first value character can be
            // examined in the same pass in which the key ended.
            case STATE_VALUE_END:
                // Handled after the switch
                break;
            case STATE_SINGLE_QUOTED:

                if ('\'' == c) {
                    state = STATE_SINGLE_QUOTE_CLOSE;
                } else if (c == 0) {
                    throw ErrorFactory.create(
                        "ConnectionStringException",
                        "Invalid connection string syntax at index: {0}",
                        new Object[] {position}
                    );
                } else {
                    buffer.append(c);
                }

                break;
            case STATE_SINGLE_QUOTE_CLOSE:

                // A doubled quote inside a quoted value is a literal quote, e.g. 'it''s' yields
                // it's.
                if ('\'' == c) {
                    state = STATE_SINGLE_QUOTED;
                    buffer.append(c);
                } else {
                    // Quoted values keep their inner whitespace exactly; only unquoted values are
                    // trimmed.
                    pair.value = extractValue(buffer, false);
                    state = STATE_VALUE_END;
                }

                break;
            case STATE_DOUBLE_QUOTED:

                if ('"' == c) {
                    state = STATE_DOUBLE_QUOTE_CLOSE;
                } else if (c == 0) {
                    throw ErrorFactory.create(
                        "ConnectionStringException",
                        "Invalid connection string syntax at index: {0}",
                        new Object[] {position}
                    );
                } else {
                    buffer.append(c);
                }

                break;
            case STATE_DOUBLE_QUOTE_CLOSE:

                if ('"' == c) {
                    state = STATE_DOUBLE_QUOTED;
                    buffer.append(c);
                } else {
                    pair.value = extractValue(buffer, false);
                    state = STATE_VALUE_END;
                }

                break;
            case STATE_TRAILING:

                // Everything's good if we get to the end of the string, but there cannot be any trailing
                // non-whitespace
                if (c == 0 || Character.isWhitespace(c)) {
                    break;
                } else {
                    throw ErrorFactory.create(
                        "ConnectionStringException",
                        "Invalid connection string syntax at index: {0}",
                        new Object[] {position}
                    );
                }

            default:
                throw ErrorFactory.create(
                    "ConnectionStringException",
                    "Invalid connection string syntax at index: {0}",
                    new Object[] {position}
                );
            }

            // State-specific transitionary logic
            if (state == STATE_UNQUOTED_VALUE) {
                if (';' == c) {
                    // Leaves the loop without advancing, so position still points at the ';' and
                    // is stepped past it after the final switch.
                    break;
                } else {
                    buffer.append(c);
                }
            } else if (state == STATE_VALUE_START) {
                // Find open quote or the start of an unquoted value
                if ('\'' == c) {
                    state = STATE_SINGLE_QUOTED;
                } else if ('"' == c) {
                    state = STATE_DOUBLE_QUOTED;
                } else if (';' == c || c == 0) {
                    // Value is a zero-length string, get out
                    break;
                } else if (Character.isWhitespace(c)) {
                    // Skip whitespace before the value
                } else {
                    state = STATE_UNQUOTED_VALUE;
                    buffer.append(c);
                }
            } else if (state == STATE_VALUE_END) {
                // After a closing quote, only whitespace, ';' or NUL may follow; anything else,
                // such as 'a'b, is a syntax error.
                if (!Character.isWhitespace(c)) {
                    if (';' == c) {
                        break;
                    } else if (c != 0) {
                        throw ErrorFactory.create(
                            "ConnectionStringException",
                            "Invalid connection string syntax at index: {0}",
                            new Object[] {position}
                        );
                    } else {
                        state = STATE_TRAILING;
                    }
                }
            }

            position++;
        }

        // Decides the result from the state the loop stopped in, whether at a ';' or at the end of
        // the string.
        switch (state) {
        case STATE_TRAILING:
        case STATE_START:
            if (pair.name == null) {
                return null;
            }

            break;
        case STATE_VALUE_START:
            break;
        case STATE_KEY_END:
            // A key that runs to the end without a value ends here (e.g. "key="), giving a pair
            // whose value stays null.
            pair.name = extractKey(buffer);

            if ((pair.name == null) || (pair.name.length() <= 0)) {
                throw ErrorFactory.create(
                    "ConnectionStringException",
                    "Invalid connection string syntax at index: {0}",
                    new Object[] {position}
                );
            }

            break;
        case STATE_UNQUOTED_VALUE:
            pair.value = extractValue(buffer, true);

            if (pair.value.length() > 0) {
                char tail = pair.value.charAt(pair.value.length() - 1);

                // An unquoted value ending in a quote means an unterminated or misplaced quote, as
                // in abc' or ab"; it is rejected.
                if ('\'' == tail || '"' == tail) {
                    throw ErrorFactory.create(
                        "ConnectionStringException",
                        "Invalid connection string syntax at index: {0}",
                        new Object[] {position}
                    );
                }
            }

            break;

        case STATE_SINGLE_QUOTE_CLOSE:
        case STATE_DOUBLE_QUOTE_CLOSE:
        case STATE_VALUE_END:
            pair.value = extractValue(buffer, false);

            break;

        // Ending inside an open quote, e.g. 'abc with no closing quote, or inside a key with no
        // '=', reaches here and fails.
        default:
            throw ErrorFactory.create(
                "ConnectionStringException",
                "Invalid connection string syntax at index: {0}",
                new Object[] {position}
            );
        }

        // Skips the separating ';' so that the next call begins at the next pair.
        if (';' == c && position < connectionString.length()) {
            position++;
        }

        return pair;
    }

    /**
     * Return trailing trimmed string.
     *
     * @param buffer the buffer to trim
     *
     * @return the string
     */
    private static String extractKey(final StringBuffer buffer) {
        int end = buffer.length();

        for (; 0 < end && Character.isWhitespace(buffer.charAt(end - 1)); end--) {
            // Eat trailing whitespace
        }

        // Keys are lower-cased, so lookups by key ignore case: "Server " and "server" both become
        // "server".
        return buffer.substring(0, end).toLowerCase();
    }

    /**
     * Returns a substring containing the data between start and end.
     *
     * @param buffer the buffer from which to extract
     * @param unquoted true if the value is unquoted
     *
     * @return the substring
     */
    private static String extractValue(final StringBuffer buffer, final boolean unquoted) {
        int end = buffer.length();
        int start = 0;

        if (unquoted) {
            for (; start < end && Character.isWhitespace(buffer.charAt(start)); start++) {
                // Eat whitespace
            }

            for (; 0 < end && Character.isWhitespace(buffer.charAt(end - 1)); end--) {
                // Eat whitespace
            }
        }

        return buffer.substring(start, end);
    }

    /**
     * The key cannot start with ';' or whitespace or contain \0.
     *
     * @param key the key
     *
     * @return true if valid, false otherwise
     */
    private static boolean isValidKey(final String key) {
        // Leading whitespace never reaches here, because the start state skips it; this check
        // applies to keys as they come in.
        return 
            (
                key != null
                && 0 < (key.length())
                && ';' != (key.charAt(0))
                && !Character.isWhitespace((key.charAt(0)))
                && -1 == (key.indexOf(0))
            );
    }
}
