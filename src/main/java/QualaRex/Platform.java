package QualaRex;

import java.io.File;

/**
 * Platform-specific constants and functions (Java).
 */

public class Platform
{
	// Empty byte and character array that can be shared

	public static final byte[] EMPTY_BYTES = new byte[0];
	public static final char[] EMPTY_CHARS = new char[0];

	// Some common byte sequences

	public static final byte[] CR_BYTES = { (byte)13 };
	public static final byte[] LF_BYTES = { (byte)10 };
	public static final byte[] SPACE_BYTES = { (byte)32 };
	public static final byte[] TAB_BYTES = { (byte)9 };
	public static final byte[] CRLF_BYTES = { (byte)13, (byte)10 };
	public static final byte[] DOUBLE_CRLF_BYTES = { (byte)13, (byte)10, (byte)13, (byte)10 };

	// Platform-specific values

	public static final String FILE_SEPARATOR = File.separator;

	/**
	 * LINE_SEPARATOR_BYTES is initialised from this field, and static fields initialise in textual
	 * order, so it must stay declared after it.
	 */
	public static final String LINE_SEPARATOR = readLineSeparator();
	public static String readLineSeparator()
	{
		return System.getProperty("line.separator", "\r\n");
	}

	public static final byte[] LINE_SEPARATOR_BYTES = StringCodec2.toBytes(LINE_SEPARATOR);

	// Platform name and JDK version

	public static final String JDK_VERSION = readJdkVersion();
	public static String readJdkVersion()
	{
		String version = System.getProperty("java.version", "1.1");

		// Keeps the text after the first dot, e.g. "17.0.2" gives "JDK0.2". With no dot the whole
		// string is kept, e.g. "21" gives "JDK21".
		return "JDK" + version.substring(version.indexOf(".") + 1);
	}

	public static String getPlatformName()
	{
		return "Java";
	}

}//class
