/*
 * Shared delimiter constants: brackets, semicolon and hash are held as Strings, while equals and
 * colon are held as chars.
 */
package QualaRex;

/**
* Delimiter strings and characters.
*/
class Delimiters {
	public final static String OPEN_BRACKET = "[";
	public final static String CLOSE_BRACKET = "]";
	public final static String SEMICOLON = ";";
	public final static String HASH = "#";
	public final static char EQUALS = '=';
	public final static char COLON = ':';
}
