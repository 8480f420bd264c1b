package QualaRex;

import java.io.File;

/**
 * Text and character constants.
 * <p>
 * This module defines frequently-used text and character constants. It includes
 * definitions of common three keyboard control characters plus the frequently
 * used white_space characters.
 */

public class TextConstants {

	// Empty constants
	
	public static final byte[] EMPTY_BYTES = {};
	public static final char[] EMPTY_CHARS = {};
	public static final String EMPTY_STRING = "";

    // Frequently used string and character constants
    
	public static final char CR_CHAR    = (char)13;
	public static final char LF_CHAR    = (char)10;
	public static final char SPACE_CHAR = (char)32;
	public static final char TAB_CHAR   = (char)9;
	public static final char COLON_CHAR = ':';

	public static final byte CR_BYTE    = (byte)CR_CHAR;
	public static final byte LF_BYTE    = (byte)LF_CHAR;
	public static final byte SPACE_BYTE = (byte)SPACE_CHAR;
	public static final byte TAB_BYTE   = (byte)TAB_CHAR;
	public static final byte COLON_BYTE = (byte)':';
	
	public static final String CR_STRING = "\r";
	public static final String LF_STRING = "\n";
	public static final String COLON_STRING = ":";
	public static final String CRLF_STRING = "\r\n";

	public static final byte[] CR_BYTES        = { CR_BYTE };
	public static final byte[] LF_BYTES        = { LF_BYTE };
	public static final byte[] SPACE_BYTES     = { SPACE_BYTE };
	public static final byte[] TAB_BYTES       = { TAB_BYTE };
	public static final byte[] CRLF_BYTES      = { CR_BYTE, LF_BYTE };
	public static final byte[] CRLFCRLF_BYTES  = { CR_BYTE, LF_BYTE,
												CR_BYTE, LF_BYTE };
			
	// Frequently used platform-dependent string constants
				 
	public static final String FILE_SEPARATOR = File.separator;
	/**
	 * Not final, so it can be reassigned; LINE_SEPARATOR_BYTES is computed once at class
	 * initialization and will not follow such a change.
	 */
	public static String LINE_SEPARATOR = lineSeparator();
	public static final byte[] LINE_SEPARATOR_BYTES =
					StringCodec2.toBytes(LINE_SEPARATOR);

    //  Java-specific string constants

    public static String JAVA_VERSION_ID = javaVersionId();

	//---------------------------------------------------------------------------------------
	
	static public String lineSeparator() {
		String  lineSep;			// The target string

		// Falls back to CRLF when the property is not set.
		lineSep = System.getProperty("line.separator", TextConstants.CRLF_STRING);

		return(lineSep);
	}

	static public String javaVersionId() {
		String  version;			// The target string

		version = System.getProperty("java.version", "1.1");
		// Drops everything up to and including the first dot. For example, "1.8.0_281" becomes
		// "JDK8.0_281" and "17.0.2" becomes "JDK0.2".
		version = "JDK" + version.substring(version.indexOf('.') + 1);

		return(version);
	}

	static public String platformName() {
		return("Java");
	}

}
