/*
 * Decodes and encodes BER elements whose tags fit in one byte. A reading codec walks a byte array
 * or an input stream. readIdentifier and readLength parse each header, and the read methods
 * consume the content at position. Indefinite-length values are read through child codecs made by
 * duplicate, and skipEndMarker hands a child's position back to its parent. A writing codec, made
 * by the no-argument constructor, appends whole elements to outBuffer, nests other writers with
 * writeSubstream, and lets toEncodedBytes wrap the result in explicitTag when one is set.
 */
package QualaRex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class BerCodec2 {
  public static final int ENCODING_ERROR = 445;
  public static final int DECODING_ERROR = 446;
  public static final int NO_DATA_ERROR = 447;
  public static final int UNSUPPORTED_VERSION = 305;
  
  public static final int TAG_BOOLEAN = 1;
  
  public static final int TAG_INTEGER = 2;
  
  public static final int TAG_BIT_STRING = 3;
  
  public static final int TAG_OCTET_STRING = 4;
  
  public static final int TAG_NULL = 5;
  
  public static final int TAG_OID = 6;
  
  public static final int TAG_ENUMERATED = 10;
  
  public static final int TAG_UTF8_STRING = 12;
  
  public static final int TAG_SEQUENCE = 16;
  
  public static final int TAG_SET = 17;
  
  public static final int TAG_PRINTABLE_STRING = 19;
  
  public static final int TAG_IA5_STRING = 22;
  
  /**
   * Class and form values are bits of the identifier byte, so a SEQUENCE header is TAG_SEQUENCE |
   * FORM_CONSTRUCTED, 48.
   */
  public static final int CLASS_UNIVERSAL = 0;
  
  public static final int CLASS_APPLICATION = 64;
  
  public static final int CLASS_CONTEXT = 128;
  
  public static final int CLASS_PRIVATE = 192;
  
  public static final int FORM_PRIMITIVE = 0;
  
  public static final int FORM_CONSTRUCTED = 32;
  
  /**
   * LENGTH_LONG_FORM and LENGTH_FLAG are both 0x80. In a length byte this bit marks the long or
   * indefinite form, and readInt also uses it to test the sign bit of the first content byte.
   */
  public static final int LENGTH_LONG_FORM = 128;
  
  public static final int TAG_EXTENDED_MIN = 30;
  
  /**
   * An identifier whose low five bits all equal TAG_MASK uses the multi-byte tag form, which
   * readIdentifier rejects.
   */
  public static final int TAG_MASK = 31;
  
  public static final int LENGTH_FLAG = 128;
  
  static final int ALL_ONES = -1;
  
  static final int BYTE_MASK = 255;
  
  private static final int INT_BYTE_LIMIT = 4;
  
  private static final int INT_WIDTH = 4;
  
  private static final int LONG_LENGTH_LIMIT = 8;
  
  /**
   * Holds the input bytes in array mode; position is the next byte to read, and length is the
   * limit that readByte and peekByte check.
   */
  protected byte[] buffer = Constants.EMPTY;
  
  protected int position = 0;
  
  /**
   * markPosition is where element number markCount starts, so seekForward can continue from there
   * instead of rescanning.
   */
  private int markPosition = 0;
  
  private int markCount = 0;
  
  protected int length = 0;
  
  /**
   * identifier, contentLength and the flags below describe the header most recently read by
   * readIdentifier.
   */
  protected int identifier = 0;
  
  protected int contentLength = 0;
  
  protected boolean indefiniteLength = false;
  
  /**
   * Set in child codecs when the parent header had indefinite length, so skipEndMarker steps over
   * the two end-of-contents bytes.
   */
  protected boolean constructed = false;
  
  protected boolean endOfContents = false;
  
  /**
   * When encoding, explicitTag is the header byte wrapped around outBuffer; a codec made from a
   * read element holds that element's identifier.
   */
  private int explicitTag = 0;
  
  private ByteArrayOutputStream outBuffer = null;
  
  protected BerCodec2 parent = null;
  
  protected InputStream inStream = null;
  
  protected OutputStream outStream = null;
  
  boolean definite = true;
  
  boolean endMarker = false;
  
  int byteCount = 0;
  
  /**
   * Builds a child over a buffer. constructed follows the parent's indefiniteLength, and the
   * parent receives this codec's final position in skipEndMarker.
   */
  BerCodec2(byte[] buffer, int tag, BerCodec2 parent) {
    this.buffer = buffer;
    this.explicitTag = tag;
    this.constructed = parent.indefiniteLength;
    this.length = buffer.length;
    this.parent = parent;
  }
  
  BerCodec2(byte[] buffer, int tag) {
    this.buffer = buffer;
    this.explicitTag = tag;
    this.length = buffer.length;
  }
  
  BerCodec2(byte[] buffer) {
    this.buffer = buffer;
    this.length = buffer.length;
  }
  
  BerCodec2() {
    this.outBuffer = new ByteArrayOutputStream();
  }
  
  /**
   * Restores the writer state so the codec can be reused; definite, endMarker, byteCount and the
   * header flags keep their values.
   */
  void reset() {
    this.outBuffer = new ByteArrayOutputStream();
    this.buffer = Constants.EMPTY;
    this.explicitTag = 0;
    this.parent = null;
    this.inStream = null;
    this.outStream = null;
    this.position = 0;
    this.markPosition = 0;
    this.markCount = 0;
    this.length = 0;
    this.identifier = 0;
    this.contentLength = 0;
  }
  
  BerCodec2(InputStream inStream, int tag, BerCodec2 parent) {
    this.inStream = inStream;
    this.explicitTag = tag;
    this.constructed = parent.indefiniteLength;
    this.parent = parent;
    this.length = parent.length;
  }
  
  BerCodec2(InputStream inStream, OutputStream outStream, int tag, BerCodec2 parent) {
    this.inStream = inStream;
    this.explicitTag = tag;
    this.constructed = parent.indefiniteLength;
    this.parent = parent;
    this.outStream = outStream;
    this.length = parent.length;
  }
  
  BerCodec2(InputStream inStream, int tag) throws Exception {
    this.inStream = inStream;
    this.explicitTag = tag;
    this.length = inStream.available();
  }
  
  BerCodec2(InputStream inStream) throws Exception {
    this.inStream = inStream;
    this.length = inStream.available();
  }
  
  BerCodec2(InputStream inStream, OutputStream outStream) throws Exception {
    this.inStream = inStream;
    this.outStream = outStream;
    this.length = inStream.available();
  }
  
  int getExplicitTag() { return this.explicitTag; }
  
  int getIdentifier() { return this.identifier; }
  
  boolean hasInputStream() { return (this.inStream != null); }
  
  boolean hasOutputStream() { return (this.outStream != null); }
  
  InputStream getInputStream() { return this.inStream; }
  
  void setInputStream(InputStream inStream) throws Exception {
    this.inStream = inStream;
    this.length = inStream.available();
  }
  
  OutputStream getOutputStream() { return this.outStream; }
  
  void setOutputStream(OutputStream outStream) { this.outStream = outStream; }
  
  /**
   * Grows buffer by copying, so appending 3 bytes to a 5-byte buffer yields a new 8-byte array;
   * null counts as empty.
   */
  void appendBytes(byte[] buf) {
    if (buf == null)
      buf = new byte[0]; 
    byte[] reallocated = this.buffer;
    this.length += buf.length;
    this.buffer = new byte[this.length];
    System.arraycopy(reallocated, 0, this.buffer, 0, reallocated.length);
    System.arraycopy(buf, 0, this.buffer, reallocated.length, buf.length);
  }
  
  boolean isEof() throws ErrorUtil { return !hasMore(); }
  
  /**
   * Peeks the next header, then restores position, contentLength and identifier; indefiniteLength
   * and endOfContents keep the peeked header's values. In array mode an element counts as present
   * when its content fits: position 2, contentLength 3 and a 5-byte buffer give 2 + 3 - 1 < 5.
   * NO_DATA_ERROR becomes false, and other errors propagate.
   */
  protected boolean hasMore() throws ErrorUtil {
    boolean hasMore;
    int saved = this.position;
    int savedc = this.contentLength;
    int savedid = this.identifier;
    try {
      if (this.inStream == null && this.position >= this.length) {
        hasMore = false;
      } else {
        readIdentifier();
        if (this.endOfContents) {
          hasMore = false;
        } else if (this.indefiniteLength) {
          hasMore = true;
        } else if (this.inStream == null) {
          hasMore = (this.position + this.contentLength - 1 < this.buffer.length);
        } else {
          hasMore = (this.position + this.contentLength - 1 < this.length);
        } 
      } 
    } catch (ErrorUtil error) {
      if (error.getCode() != NO_DATA_ERROR)
        throw error; 
      hasMore = false;
    } 
    this.position = saved;
    this.contentLength = savedc;
    this.identifier = savedid;
    return hasMore;
  }
  
  /**
   * Drops the consumed bytes: with length 10 and position 4, six bytes remain and position becomes
   * 0.
   */
  void trimToStart() {
    this.length -= this.position;
    byte[] reallocated = this.buffer;
    this.buffer = new byte[this.length];
    System.arraycopy(reallocated, this.position, this.buffer, 0, this.length);
    this.position = 0;
  }
  
  /**
   * Replaces the buffer with the content of the next element, so later reads and seekForward
   * offsets count from inside it. The mark cache is cleared because its positions referred to the
   * old buffer.
   */
  void trimToLength() throws ErrorUtil {
    readIdentifier();
    if (this.contentLength > this.buffer.length - this.position)
      throw new ErrorUtil(NO_DATA_ERROR, "No more data."); 
    byte[] reallocated = new byte[this.contentLength];
    System.arraycopy(this.buffer, this.position, reallocated, 0, this.contentLength);
    this.buffer = reallocated;
    this.length = this.contentLength;
    this.markCount = 0;
    this.markPosition = 0;
    this.position = 0;
  }
  
  /**
   * Each component is printed as an unsigned 32-bit value, so -1 appears as 4294967295, and {1, 2,
   * 840} gives "1.2.840".
   */
  static String formatOid(int[] inId) {
    StringBuffer result = new StringBuffer();
    int len = inId.length;
    for (int ii = 0; ii < len; ii++) {
      result.append((inId[ii] & 0xFFFFFFFFL));
      if (ii < len - 1)
        result.append('.'); 
    } 
    return result.toString();
  }
  
  /**
   * The new codec reads the element's content bytes and keeps its identifier as explicitTag; null
   * is returned when hasMore finds no further element.
   */
  BerCodec2 readOptionalSequence() throws ErrorUtil { return hasMore() ? new BerCodec2(readValue(), this.identifier) : null; }
  
  BerCodec2 readSequence() throws ErrorUtil { return new BerCodec2(readValue(), this.identifier); }
  
  BerCodec2 readSequenceAt(int offset) throws ErrorUtil { return new BerCodec2(readBytesAt(offset), this.identifier); }
  
  /**
   * In array mode offset counts elements, and null is returned only when that skip reaches the end
   * of the buffer.
   */
  BerCodec2 readOptionalSequenceAt(int offset) throws ErrorUtil {
    seekForward(offset);
    if (this.inStream == null && this.position >= this.buffer.length)
      return null; 
    return new BerCodec2(readValue(), this.identifier);
  }
  
  int readIntAt(int offset) throws ErrorUtil {
    seekForward(offset);
    return readInt();
  }
  
  /**
   * Content is limited to 4 bytes and read as two's complement. Starting from -1 when the first
   * byte has its top bit set sign-extends the result, so FF 7F gives -129.
   */
  int readInt() throws ErrorUtil {
    int result = 0;
    readIdentifier();
    if (this.contentLength > INT_BYTE_LIMIT)
      throw new ErrorUtil(DECODING_ERROR, "Error decoding."); 
    if ((peekByte() & LENGTH_LONG_FORM) != 0)
      result = -1; 
    for (int index = 0; index < this.contentLength; index++)
      result = result << 8 | readByte(); 
    return result;
  }
  
  /**
   * Accepts 5 content bytes only with a leading zero, then masks to 32 bits, so 00 FF FF FF FF
   * gives 4294967295.
   */
  long readUnsignedAt(int offset) throws ErrorUtil {
    seekForward(offset);
    readIdentifier();
    int outSignedLen = 0;
    int firstByteVal = peekByte();
    if (this.contentLength > 5 || (this.contentLength == 5 && firstByteVal != 0))
      throw new ErrorUtil(DECODING_ERROR, "Error decoding."); 
    if ((firstByteVal & LENGTH_LONG_FORM) != 0)
      outSignedLen = -1; 
    for (int index = 0; index < this.contentLength; index++)
      outSignedLen = outSignedLen << 8 | readByte(); 
    return outSignedLen & 0xFFFFFFFFL;
  }
  
  /**
   * Uses the same scheme as readUnsignedAt over 64 bits without masking, so 9 bytes are allowed
   * only with a leading zero.
   */
  long readLongAt(int offset) throws ErrorUtil {
    seekForward(offset);
    readIdentifier();
    long outSignedLen = 0L;
    int firstByteVal = peekByte();
    if (this.contentLength > 9 || (this.contentLength == 9 && firstByteVal != 0))
      throw new ErrorUtil(DECODING_ERROR, "Error decoding."); 
    if ((firstByteVal & LENGTH_LONG_FORM) != 0)
      outSignedLen = -1L; 
    for (int index = 0; index < this.contentLength; index++)
      outSignedLen = outSignedLen << 8 | readByte(); 
    return outSignedLen;
  }
  
  byte[] readBytesAt(int offset) throws ErrorUtil {
    seekForward(offset);
    return readValue();
  }
  
  /**
   * Consumes this element's header and returns a child positioned at its content. For a definite
   * element the child's limit is the content's end; an indefinite element keeps the whole limit,
   * because its end is found by the end-of-contents marker.
   */
  protected BerCodec2 duplicate() throws ErrorUtil {
    BerCodec2 copy;
    readIdentifier();
    if (this.inStream == null) {
      copy = new BerCodec2(this.buffer, this.identifier, this);
    } else {
      copy = new BerCodec2(this.inStream, this.outStream, this.identifier, this);
    } 
    copy.position = this.position;
    // The child never reaches past the bytes at hand, so a truncated element ends in "No more data".
    if (!this.indefiniteLength)
      copy.length = (this.inStream == null) ? Math.min(this.position + this.contentLength, this.buffer.length)
          : this.position + this.contentLength; 
    return copy;
  }
  
  /**
   * Fails if elements remain before the end. A child of an indefinite-length parent steps over the
   * two end-of-contents bytes, and the position is then copied to the parent so it continues after
   * this element.
   */
  protected void skipEndMarker() throws ErrorUtil {
    if (hasMore())
      throw new ErrorUtil(DECODING_ERROR, "Error decoding."); 
    if (this.constructed) {
      this.position += 2;
      if (this.inStream != null)
        try {
          readRawByte();
          readRawByte();
        } catch (Exception exception) {
          throw new ErrorUtil(exception);
        }  
    } 
    if (this.parent != null)
      this.parent.position = this.position; 
  }
  
  protected int readRawByte() throws ErrorUtil {
    try {
      return this.inStream.read();
    } catch (Exception exception) {
      throw new ErrorUtil(exception);
    } 
  }
  
  /**
   * A definite value is copied whole after checking that contentLength bytes remain. In stream
   * mode the bytes are read one at a time and position is advanced by the total.
   */
  byte[] readValue() throws ErrorUtil {
    readIdentifier();
    if (!this.indefiniteLength) {
      if (this.contentLength > ((this.inStream != null) ? this.length : this.buffer.length) - this.position)
        throw new ErrorUtil(NO_DATA_ERROR, "No more data."); 
      byte[] result = new byte[this.contentLength];
      if (this.inStream != null) {
        for (int i = 0; i < this.contentLength; i++) {
          try {
            result[i] = (byte)readRawByte();
          } catch (Exception exception) {
            throw new ErrorUtil(exception);
          } 
        } 
      } else {
        System.arraycopy(this.buffer, this.position, result, 0, this.contentLength);
      } 
      this.position += this.contentLength;
      return result;
    } 
    int testVal = FORM_CONSTRUCTED;
    if ((this.identifier | testVal) == 0)
      throw new ErrorUtil(DECODING_ERROR, "Error decoding."); 
    // An indefinite header is always two bytes here, the tag and 0x80, so stepping back by 2 lets
    // duplicate re-read it and build a child at its content.
    this.position -= 2;
    if (this.inStream != null) {
      try {
        this.inStream.skip(-2L);
      } catch (Exception exception) {
        throw new ErrorUtil(exception);
      } 
    } 
    // The contents of the inner elements are concatenated up to the end-of-contents header, and
    // skipEndMarker moves this codec past the marker.
    BerCodec2 duplicate = duplicate();
    ByteArrayBuilder builder = new ByteArrayBuilder();
    while (!duplicate.isEof())
      builder.appendBytes(duplicate.readValue()); 
    duplicate.skipEndMarker();
    return builder.toArray();
  }
  
  String readIpAddress() throws ErrorUtil {
    byte[] value = readValue();
    if (value.length != 4)
      throw new ErrorUtil(DECODING_ERROR, "Error decoding."); 
    return ((value[0] & 0xFF) + "." + (value[1] & 0xFF) + "." + (value[2] & 0xFF) + "." + (value[3] & 0xFF));
  }
  
  String readIpAddressAt(int offset) throws ErrorUtil {
    byte[] value = readBytesAt(offset);
    if (value.length != 4)
      throw new ErrorUtil(DECODING_ERROR, "Error decoding."); 
    return ((value[0] & 0xFF) + "." + (value[1] & 0xFF) + "." + (value[2] & 0xFF) + "." + (value[3] & 0xFF));
  }
  
  /**
   * The first content byte counts the unused bits of the last byte. The length check runs first,
   * so an empty value never reaches value[0].
   */
  byte[] readBitString() throws ErrorUtil {
    byte[] value = readValue();
    if (this.contentLength == 0 || value[0] > 7)
      throw new ErrorUtil(DECODING_ERROR, "Error decoding."); 
    return value;
  }
  
  int[] readOidAt(int offset) throws ErrorUtil {
    seekForward(offset);
    return readOidComponents();
  }
  
  String readOid() throws ErrorUtil {
    int[] components = readOidComponents();
    return formatOid(components);
  }
  
  /**
   * Slot 0 of tmpId is left free so that the first sub-identifier, which packs two components as
   * 40 * X + Y, can be split into slots 0 and 1 at the end. The 0xFE000000 test stops a shift that
   * would drop set bits. Bytes 2A 86 48 give 42 and 840, and so 1, 2, 840. At most 254
   * sub-identifiers fit.
   */
  int[] readOidComponents() throws ErrorUtil {
    int tmpId[] = new int[255];
    int fillIndex = 1;
    readIdentifier();
    if (this.contentLength == 0)
      throw new ErrorUtil(DECODING_ERROR, "Error decoding."); 
    int readLength = this.contentLength;
    while (readLength > 0) {
      int byteValue;
      int subIdValue = 0;
      // base-128 sub-identifier, high bit marks continuation
      do {
        byteValue = readByte();
        if ((subIdValue & 0xFE000000) != 0)
          throw new ErrorUtil(DECODING_ERROR, "Error decoding: subidentifier too loong."); 
        subIdValue = (subIdValue << 7) + (byteValue & 0x7F);
        readLength--;
      } while ((byteValue & 0x80) != 0);
      if (fillIndex == 255)
        throw new ErrorUtil(DECODING_ERROR, "Error decoding: MaxObjID value (255) has been reached."); 
      tmpId[fillIndex++] = subIdValue;
    } 
    int[] result = new int[fillIndex];
    System.arraycopy(tmpId, 0, result, 0, fillIndex);
    int first = result[1];
    result[0] = first / 40;
    result[1] = first % 40;
    return result;
  }
  
  String readOidStringAt(int offset) throws ErrorUtil {
    int[] value = readOidAt(offset);
    return formatOid(value);
  }
  
  void readNull() throws ErrorUtil {
    readIdentifier();
    if (this.contentLength != 0)
      throw new ErrorUtil(DECODING_ERROR, "Error decoding: malformed NULL."); 
  }
  
  int peekByteAt(int offset) throws ErrorUtil {
    seekForward(offset);
    return peekByte();
  }
  
  int peekOrNegative() {
    int result;
    try {
      result = peekByte();
    } catch (ErrorUtil exceptObj) {
      result = -1;
    } 
    return result;
  }
  
  /**
   * Every read starts here: the header bytes are consumed, and the results go to identifier,
   * contentLength and the length flags.
   */
  void readIdentifier() throws ErrorUtil {
    int oratute_indentfierMask = TAG_MASK;
    this.identifier = readByte();
    if ((this.identifier & oratute_indentfierMask) == oratute_indentfierMask)
      throw new ErrorUtil(UNSUPPORTED_VERSION, "Unsupported version."); 
    readLength();
  }
  
  /**
   * An identifier that is 0 apart from the constructed bit, followed by a zero length byte, is an
   * end-of-contents marker, and the other fields keep their earlier values. When the top bit is
   * set, the low seven bits count the length bytes: 0 means indefinite, more than 4 is rejected,
   * and 82 01 2C gives 300. Otherwise the byte is the length itself.
   */
  void readLength() throws ErrorUtil {
    int indefiniteLen = LENGTH_FLAG;
    int indefLenTest = ((this.identifier & 0xFFFFFFDF) == 0) ? 1 : 0;
    int fetchedByte = readByte();
    this.endOfContents = (indefLenTest != 0 && (fetchedByte & 0xFFFFFFDF) == 0);
    if (this.endOfContents)
      return; 
    if ((fetchedByte & indefiniteLen) > 0) {
      byte usedBytesCount = (byte)(fetchedByte & (indefiniteLen ^ 0xFFFFFFFF));
      this.indefiniteLength = (usedBytesCount == 0);
      if (this.indefiniteLength)
        return; 
      if (usedBytesCount > INT_BYTE_LIMIT)
        throw new ErrorUtil(DECODING_ERROR, "Error decoding."); 
      this.contentLength = 0;
      for (int index = 0; index < usedBytesCount; index++)
        this.contentLength = this.contentLength << 8 | readByte(); 
      // Four length bytes can go beyond the int range, which shows up here as a negative value.
      if (this.contentLength < 0)
        throw new ErrorUtil(DECODING_ERROR, "Error decoding."); 
    } else {
      this.indefiniteLength = false;
      this.contentLength = fetchedByte;
    } 
  }
  
  /**
   * In stream mode the byte is read and skip(-1) is called; if that throws, a single read is
   * retried and its byte returned. In array mode the byte at position is returned without
   * advancing.
   */
  protected int peekByte() throws ErrorUtil {
    if (this.inStream != null) {
      try {
        int byteval = readRawByte() & 0xFF;
        this.inStream.skip(-1L);
        return byteval;
      } catch (Exception throwobj) {
        try {
          return readRawByte() & 0xFF;
        } catch (Exception retryError) {
          throw new ErrorUtil(NO_DATA_ERROR, "No more data.");
        } 
      } 
    } 
    if (this.position < this.length)
      return this.buffer[this.position] & 0xFF; 
    throw new ErrorUtil(NO_DATA_ERROR, "No more data.");
  }
  
  int getPosition() { return this.position; }
  
  /**
   * Stream mode increments position before each read, so position counts the bytes taken from the
   * stream; a -1 result means end of stream.
   */
  int readByte() throws ErrorUtil {
    if (this.inStream != null) {
      int value;
      try {
        this.position++;
        value = readRawByte();
      } catch (Exception throwobj) {
        try {
          value = readRawByte();
        } catch (Exception retryError) {
          throw new ErrorUtil(NO_DATA_ERROR, "No more data.");
        } 
      } 
      if (value < 0)
        throw new ErrorUtil(NO_DATA_ERROR, "No more data."); 
      return value & 0xFF;
    } 
    if (this.position < this.length)
      return this.buffer[this.position++] & 0xFF; 
    throw new ErrorUtil(NO_DATA_ERROR, "No more data.");
  }
  
  /**
   * For a stream, offset is a byte count skipped from the current point. For a buffer it counts
   * whole elements from the buffer's start, and the scan resumes from markPosition when offset is
   * at least markCount. So after seekForward(2), seekForward(3) skips one more element, while
   * seekForward(1) rescans from 0.
   */
  void seekForward(int offset) throws ErrorUtil {
    if (this.inStream != null) {
      try {
        this.inStream.skip(offset);
      } catch (Exception exception) {
        throw new ErrorUtil(exception);
      } 
      this.position += offset;
    } else {
      if (offset < this.markCount) {
        this.markPosition = 0;
        this.markCount = 0;
      } 
      this.position = this.markPosition;
      while (this.markCount < offset) {
        readIdentifier();
        if (this.contentLength > this.length - this.position)
          throw new ErrorUtil(NO_DATA_ERROR, "No more data."); 
        this.position += this.contentLength;
        this.markCount++;
      } 
      this.markPosition = this.position;
    } 
  }
  
  /**
   * Every run of digits becomes a component, and any other characters only separate them, so
   * "1..2" gives {1, 2}. Each run is parsed as a long and cast to int, and the scratch array holds
   * 255 components.
   */
  static int[] parseOid(String oid) {
    int result[] = new int[255];
    int compCnt = 0;
    int oidLength = oid.length();
    for (int indx = 0; indx < oidLength; ) {
      int ii = indx;
      while (ii < oidLength && !Character.isDigit(oid.charAt(ii)))
        ii++; 
      indx = ii;
      while (indx < oidLength && Character.isDigit(oid.charAt(indx)))
        indx++; 
      if (ii != indx)
        result[compCnt++] = (int)Long.parseLong(oid.substring(ii, indx)); 
    } 
    int[] array = new int[compCnt];
    System.arraycopy(result, 0, array, 0, compCnt);
    return array;
  }
  
  void setExplicitTag(int explicitTag) { this.explicitTag = explicitTag; }
  
  /**
   * Appends a ready-made header. definite and endMarker are taken only while definite is still
   * true, so once false it stays false. byteCount grows by the given amount, not by rawHdr.length.
   */
  void writeRaw(byte[] rawHdr, boolean definite, int byteCount, boolean endMarker) throws ErrorUtil {
    try {
      if (this.definite) {
        this.definite = definite;
        this.endMarker = endMarker;
      } 
      this.outBuffer.write(rawHdr);
      this.byteCount += byteCount;
    } catch (IOException exception) {
      throw new ErrorUtil(exception);
    } 
  }
  
  void writeOctetString(byte[] value) throws ErrorUtil { writeBytesWithTag(value, TAG_OCTET_STRING); }
  
  void writeInteger(int value) throws ErrorUtil {
    int integerTag = TAG_INTEGER;
    writeIntWithTag(value, integerTag);
  }
  
  void writeNonNegativeInteger(int value) throws ErrorUtil {
    int integerTag = TAG_INTEGER;
    writeNonNegativeIntWithTag(value, integerTag);
  }
  
  void writeLong(long value) throws ErrorUtil { writeLongTagged(value, TAG_INTEGER); }
  
  void writeBooleanTagged(boolean value, int tag) throws ErrorUtil {
    try {
      writeHeader(this.outBuffer, tag, 1);
      this.outBuffer.write(value ? 255 : 0);
    } catch (IOException exception) {
      throw new ErrorUtil(exception);
    } 
  }
  
  void writeBoolean(boolean value) throws ErrorUtil { writeBooleanTagged(value, TAG_BOOLEAN); }
  
  void writeIntTagged(int value, int tag) throws ErrorUtil { writeIntWithTag(value, tag); }
  
  /**
   * Uses the non-negative encoder, so a negative value is written in its unsigned 32-bit form.
   */
  void writeEnumerated(int value) throws ErrorUtil {
    int enumTag = TAG_ENUMERATED;
    writeNonNegativeIntWithTag(value, enumTag);
  }
  
  void writeBytesTagged(byte[] bytes, int tag) throws ErrorUtil { writeBytesWithTag(bytes, tag); }
  
  void writeBytes(byte[] bytes) throws ErrorUtil {
    int stringTag = TAG_OCTET_STRING;
    writeBytesWithTag(bytes, stringTag);
  }
  
  void writeIpAddress(String ip) throws ErrorUtil {
    int stringTag = TAG_OCTET_STRING;
    writeIpAddressTagged(ip, stringTag);
  }
  
  void writeNull() throws ErrorUtil { writeTag(TAG_NULL); }
  
  void writeOidTagged(String oid, int tag) throws ErrorUtil { encodeOid(parseOid(oid), tag); }
  
  void writeOid(String oid) throws ErrorUtil {
    int oidTag = TAG_OID;
    encodeOid(parseOid(oid), oidTag);
  }
  
  /**
   * 48 is TAG_SEQUENCE with FORM_CONSTRUCTED; setSetTag's 49 is TAG_SET with the same bit.
   */
  void setSequenceTag() throws ErrorUtil {
    int squenceId = 48;
    this.explicitTag = squenceId;
  }
  
  void setSetTag() throws ErrorUtil {
    int squenceId = 49;
    this.explicitTag = squenceId;
  }
  
  /**
   * classBits is the whole identifier byte passed to writeHeader. The value is shrunk to the
   * fewest two's-complement bytes: 5 becomes 05, -1 becomes FF, and 128 becomes 00 80 because 80
   * alone would read back as negative.
   */
  void writeIntWithTag(int value, int classBits) throws ErrorUtil {
    try {
      int negativeBit = -8388608;
      int shiftCnt = 24;
      int length = INT_WIDTH;
      // drop leading bytes that only repeat the sign
      while ((value & negativeBit) == 0 || (value & negativeBit) == negativeBit) {
        if (length <= 1)
          break; 
        length--;
        value <<= 8;
      } 
      writeHeader(this.outBuffer, classBits, length);
      int bitmask = -16777216;
      for (; length > 0; length--) {
        this.outBuffer.write((byte)((value & bitmask) >>> (shiftCnt & 0x1F)));
        value <<= 8;
      } 
    } catch (IOException exception) {
      throw new ErrorUtil(exception);
    } 
  }
  
  /**
   * A zero byte is prepended when the top byte's high bit is set, so -1 becomes 00 FF FF FF FF.
   * Leading zero bytes are then dropped while the next bit stays clear, so 200 becomes 00 C8.
   */
  void writeNonNegativeIntWithTag(int value, int classBits) throws ErrorUtil {
    int bitmask;
    int shiftCnt = 24;
    int length = INT_WIDTH;
    boolean needExtraByte = false;
    if ((((value & 0xFF000000) >>> (shiftCnt & 0x1F) & 0x80) != 0)) {
      needExtraByte = true;
      length++;
    } 
    bitmask = -8388608;
    while ((value & bitmask) == 0 && length > 1) {
      length--;
      value <<= 8;
    } 
    try {
      writeHeader(this.outBuffer, classBits, length);
      if (needExtraByte) {
        this.outBuffer.write(0);
        length--;
      } 
      bitmask = -16777216;
      for (; length > 0; length--) {
        this.outBuffer.write((byte)((value & bitmask) >>> (shiftCnt & 0x1F)));
        value <<= 8;
      } 
    } catch (IOException exception) {
      throw new ErrorUtil(exception);
    } 
  }
  
  /**
   * Always writes 8 value bytes, plus a leading zero when the top bit is set, so 1 becomes seven
   * 00 bytes and 01, and -1 becomes 00 and eight FF bytes. Each pass moves the top byte of
   * valRight into valLeft.
   */
  void writeLongTagged(long bigval, int classBits) throws ErrorUtil {
    boolean needExtraByte = false;
    int bytesRemain = 8;
    int valRight = (int)bigval;
    int valLeft = (int)(bigval >>> 32L);
    int signBit = -16777216;
    int shiftCnt = 24;
    if (((valLeft & signBit) >>> (shiftCnt & 0x1F) & 0x80) > 0) {
      needExtraByte = true;
      bytesRemain++;
    } 
    try {
      writeHeader(this.outBuffer, classBits, bytesRemain);
      if (needExtraByte) {
        this.outBuffer.write(0);
        bytesRemain--;
      } 
      for (; bytesRemain > 0; bytesRemain--) {
        this.outBuffer.write((byte)((valLeft & signBit) >>> (shiftCnt & 0x1F)));
        valLeft = valLeft << 8 | (valRight & signBit) >>> (shiftCnt & 0x1F);
        valRight <<= 8;
      } 
    } catch (IOException exception) {
      throw new ErrorUtil(exception);
    } 
  }
  
  /**
   * A null array raises ENCODING_ERROR; an empty one gives a header with zero length.
   */
  void writeBytesWithTag(byte[] bytes, int classBits) throws ErrorUtil {
    if (bytes == null)
      throw new ErrorUtil(ENCODING_ERROR, "Error encoding."); 
    try {
      writeHeader(this.outBuffer, classBits, bytes.length);
      this.outBuffer.write(bytes);
    } catch (IOException exception) {
      throw new ErrorUtil(exception);
    } 
  }
  
  /**
   * The first byte is the unused-bit count, so it must exist and must not exceed 7.
   */
  void writeBitStringTagged(byte[] bytes, int classBits) throws ErrorUtil {
    if (bytes == null || bytes.length == 0 || bytes[0] > 7)
      throw new ErrorUtil(ENCODING_ERROR, "Error encoding."); 
    writeBytesWithTag(bytes, classBits);
  }
  
  /**
   * InetAddress.getByName also resolves host names, and an IPv6 address gives 16 content bytes
   * instead of 4.
   */
  void writeIpAddressTagged(String ip, int classBits) throws ErrorUtil {
    try {
      writeBytesWithTag(InetAddress.getByName(ip).getAddress(), classBits);
    } catch (UnknownHostException exceptObj) {
      throw new ErrorUtil(ENCODING_ERROR, "Error encoding: IPAddress not known.");
    } 
  }
  
  void writeTag(int tagId) throws ErrorUtil {
    try {
      writeHeader(this.outBuffer, tagId, 0);
    } catch (IOException exception) {
      throw new ErrorUtil(exception);
    } 
  }
  
  /**
   * The first two components share one byte as 40 * a + b; with fewer than two, a single 0 is
   * written and the first component is skipped. Components from 0 to 126 take one byte. Others are
   * written in base 128, highest group first, with 0x80 on every byte but the last, so 840 becomes
   * 86 48.
   */
  private void encodeOid(int[] inId, int tag) throws ErrorUtil {
    int len = inId.length, i = 0;
    int testVal;
    int extraBitsCnt;
    int origCompVal;
    int origBitsCnt;
    int currentBitsCnt;
    ByteArrayOutputStream bio = new ByteArrayOutputStream();
    if (len < 2) {
      bio.write(0);
      i++;
    } else {
      bio.write(40 * inId[0] + inId[1]);
      i += 2;
    } 
    while (i < len) {
      origCompVal = inId[i++];
      if (0 <= origCompVal && origCompVal < 127) {
        bio.write(origCompVal);
        continue;
      } 
      origBitsCnt = 127;
      extraBitsCnt = 0;
      testVal = 127;
      currentBitsCnt = 0;
      // find the highest 7-bit group that holds set bits
      while (testVal != 0) {
        if ((origCompVal & testVal) != 0) {
          origBitsCnt = testVal;
          extraBitsCnt = currentBitsCnt;
        } 
        testVal <<= 7;
        currentBitsCnt += 7;
      } 
      while (origBitsCnt != 127) {
        // 0xF0000000 >>> 7 equals 31457280, which lacks three bits of the group at shift 21, so
        // the mask is widened to 266338304, that full group.
        if (origBitsCnt == 31457280)
          origBitsCnt = 266338304; 
        byte b = (byte)(128 | (origCompVal & origBitsCnt) >>> extraBitsCnt);
        bio.write(b);
        origBitsCnt >>>= 7;
        extraBitsCnt -= 7;
      } 
      bio.write((byte)(origCompVal & origBitsCnt));
    } 
    byte[] idBytes = bio.toByteArray();
    try {
      writeHeader(this.outBuffer, tag, idBytes.length);
      this.outBuffer.write(idBytes);
    } catch (IOException exception) {
      throw new ErrorUtil(exception);
    } 
  }
  
  /**
   * A substream with an explicit tag is wrapped in a definite-length header of its outBuffer size;
   * without one, its bytes are appended bare.
   */
  void writeSubstream(BerCodec2 substream) throws ErrorUtil {
    try {
      if (substream.explicitTag != 0)
        writeHeader(this.outBuffer, substream.explicitTag, substream.outBuffer.size()); 
      this.outBuffer.write(substream.outBuffer.toByteArray());
    } catch (IOException exception) {
      throw new ErrorUtil(exception);
    } 
  }
  
  private static void writeHeader(OutputStream out, int type, int len) throws IOException {
    out.write(type);
    writeLength(out, len);
  }
  
  private static void writeIndefiniteHeader(OutputStream out, int type) throws IOException {
    out.write(type);
    out.write(LENGTH_FLAG);
  }
  
  /**
   * A length below 128 takes one byte. Otherwise 0x80 plus the count of significant bytes comes
   * first, then those bytes big-endian, so 300 becomes 82 01 2C.
   */
  private static void writeLength(OutputStream out, int length) throws IOException {
    if (length < 128) {
      out.write(length);
    } else {
      int size = 0;
      for (int i = 0; i < INT_WIDTH; i++) {
        if (length >>> 8 * i != 0)
          size = i + 1; 
      } 
      out.write(size | 0x80);
      for (int i = size; i > 0; i--) {
        int val = length >>> 8 * i - 8 & 0xFF;
        out.write(val);
      } 
    } 
  }
  
  boolean isDefinite() { return this.definite; }
  
  int getByteCount() { return this.byteCount; }
  
  void setDefinite(boolean definite) { this.definite = definite; }
  
  boolean hasEndMarker() { return this.endMarker; }
  
  void setEndMarker(boolean endMarker) { this.endMarker = endMarker; }
  
  /**
   * With an explicit tag, definite output is a header plus outBuffer. Indefinite output is the
   * tag, 0x80 and outBuffer, plus two zero bytes when endMarker is set; without endMarker, each
   * call adds 2 to byteCount. With no explicit tag the content is returned bare.
   */
  byte[] toEncodedBytes() throws ErrorUtil {
    if (this.explicitTag != 0) {
      ByteArrayOutputStream bio = new ByteArrayOutputStream();
      try {
        if (this.definite) {
          writeHeader(bio, this.explicitTag, this.outBuffer.size());
        } else {
          writeIndefiniteHeader(bio, this.explicitTag);
          if (!this.endMarker)
            this.byteCount += 2; 
        } 
        bio.write(this.outBuffer.toByteArray());
        if (!this.definite && this.endMarker)
          bio.write(new byte[2]); 
        return bio.toByteArray();
      } catch (IOException ioerror) {
        throw new ErrorUtil(ioerror);
      } 
    } 
    return this.outBuffer.toByteArray();
  }
  
  byte[] getRawBytes() throws ErrorUtil { return this.outBuffer.toByteArray(); }

  // The element classes call the members below; each hands on to the member above that does the work.

  /** Writes an object identifier given in dotted form. */
  void writeString(String oid, int tag) throws ErrorUtil { writeOidTagged(oid, tag); }

  /** Reads an object identifier in dotted form. */
  String readString() throws ErrorUtil { return readOid(); }

  void writeValue(byte[] bytes, int tag) throws ErrorUtil { writeBytesWithTag(bytes, tag); }
}
