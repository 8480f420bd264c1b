package QualaRex;

/**
 * Lookup of known collations by their numeric code.
 */
public class CollationRegistry {
private static TokenInfo[] KNOWN_COLLATIONS = {
    new TokenInfo("SQL_Latin1_General_CP1_CI_AS", 38735446068L),
    new TokenInfo("SQL_Latin1_General_CP1_CI_AI", 38737543222L),
    new TokenInfo("Japanese_CI_AS", 73095184384L),
    new TokenInfo("Japanese_CI_AI", 73097281536L),
    new TokenInfo("Latin1_General_CI_AS", 38735446016L),
    new TokenInfo("Latin1_General_CI_AI", 38737543168L)
    };

/**
 * Find a collation from a code.
 */
public static TokenInfo findByCode(long code) {
    for (int i = 0; i < KNOWN_COLLATIONS.length; i ++) {
        // Only exact codes listed in the table are found; any other code gives null.
        if (code == KNOWN_COLLATIONS[i].getValue()) return KNOWN_COLLATIONS[i];
        }
    return null;
    }

/**
 * Find a collation from a hexadecimal code, with or without a 0x prefix.
 */
public static TokenInfo findByHexCode(String code) {
    if (code.startsWith("0x") || code.startsWith("0X")) code = code.substring(2);
    // Long.parseLong throws NumberFormatException for a string that is not hex or is empty after
    // the prefix is removed.
    return findByCode(Long.parseLong(code, 16));
    }
}
