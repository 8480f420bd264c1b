package QualaRex;

/**
 * Constants shared by the byte codecs.
 */
public class CodecBase {
  public static final byte[] EMPTY_BYTES = new byte[0];
  /** The line break written between encoded lines (CR LF). */
  public static final byte[] LINE_END = new byte[] { '\r', '\n' };
}
