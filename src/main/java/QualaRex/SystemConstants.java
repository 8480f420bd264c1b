/*
 * Shared constants: empty byte and char arrays, common control and whitespace byte sequences, the
 * path and line separators, and a Java version label.
 */
package QualaRex;

import java.io.File;

public class SystemConstants
{
  public static final byte[] EMPTY_BYTES = new byte[0];
  public static final char[] EMPTY_CHARS = new char[0];
  public static final byte[] CR = { 13 };
  public static final byte[] LF = { 10 };
  public static final byte[] SPACE = { 32 };
  public static final byte[] TAB = { 9 };
  public static final byte[] CRLF = { 13, 10 };

  public static final byte[] DOUBLE_CRLF = { 13, 10, 13, 10 };
  public static final String FILE_SEPARATOR = File.separator;
  public static final String LINE_SEPARATOR = lineSeparator();
  /**
   * Static fields initialize in textual order, so LINE_SEPARATOR must come before this line or it
   * would still be null here.
   */
  public static final byte[] LINE_SEPARATOR_BYTES = StringCodec2.toBytes(LINE_SEPARATOR);
  public static final String JAVA_VERSION_TAG = javaVersionTag();

  public static String lineSeparator()
  {
    // Falls back to CRLF when the property is missing.
    return System.getProperty("line.separator", "\r\n");
  }

  public static String javaVersionTag() {
    String version = System.getProperty("java.version", "1.1");
    // Drops text up to the first dot: "1.8.0_292" becomes "JDK8.0_292", the default "1.1" gives
    // "JDK1", and a version without a dot is kept whole.
    return "JDK" + version.substring(version.indexOf(".") + 1);
  }

  public static String platformName()
  {
    return "Java";
  }
}
