package QualaRex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads and writes BER tag-length-value data. Reading moves a cursor (position) through buffer up
 * to limit; writing accumulates encoded bytes in output.
 */
public class BerCodec {
  /**
   * Input / raw message buffer.
   */
  protected byte[] buffer = ConfigurableBase.EMPTY_BYTES;
  /**
   * Position in the buffer.
   */
  protected int position = 0;
  /**
   * Position in the buffer used to skip over objects while looking for ones at
   * a higher index.
   */
  private int markPosition = 0;
  /**
   * Number of objects skipped so far while seeking.
   */
  private int markCount = 0;
  /**
   * End of the readable data in the buffer.
   */
  protected int limit = 0;
  /**
   * The TLV tag byte of the currently decoded object.
   * <br/>Bits 6-7 indicate the class.
   * <br/>Bit 5 indicates primitive or constructed.
   */
  protected int tagByte = 0;
  /**
   * Length of the contents of the object being decoded.
   */
  protected int contentLength = 0;
  /**
   * Flag indicating whether the content length is indefinite.
   */
  protected boolean indefinite = false;
  /**
   * Flag indicating whether this block was opened from a parent with indefinite length,
   * so it ends with an end-of-contents marker.
   */
  protected boolean constructed = false;
  /**
   * Flag indicating whether the end-of-contents marker has been reached.
   */
  protected boolean endOfContents = false;
  /**
   * The tag to be used in an encoding.
   */
  private int tag = 0;
  private ByteArrayOutputStream output = null;
  protected BerCodec parent = null;
  boolean definiteLength = true;
  int pendingLength = 0;

  /**
   * Used by openSubBlock.
   */
  BerCodec (byte[] inputBuffer, int tagByte, BerCodec parent) {
    // Shares the parent's buffer without copying. The child counts as constructed when the
    // parent's length was indefinite, so it must consume a trailing end-of-contents marker.
    this.buffer = inputBuffer;
    this.tag = tagByte;
    this.constructed = parent.indefinite;
    this.limit = inputBuffer.length;
    this.parent = parent;
  }

  /**
   * Used by readChild / readChildAt / tryReadChild.
   */
  BerCodec (byte[] inputBuffer, int tagByte) {
    this.buffer = inputBuffer;
    this.tag = tagByte;
    this.limit = inputBuffer.length;
  }

  BerCodec (byte[] inputBuffer) {
    this.buffer = inputBuffer;
    this.limit = inputBuffer.length;
  }

  int getTag () {
    return this.tag;
  }

  /**
   * Full type byte value of the subBlock.
   */
  int getTagByte () {
    return this.tagByte;
  }

  /**
   * A null argument appends nothing. The position is left unchanged, so bytes not yet read stay
   * readable.
   */
  void appendBytes (byte[] b) {
    if (b == null) b = new byte[0];
    byte[] orig = this.buffer;
    this.limit += b.length;
    this.buffer = new byte[this.limit];
    System.arraycopy (orig, 0, this.buffer, 0, orig.length);
    System.arraycopy (b, 0, this.buffer, orig.length, b.length);
  }

  boolean atEnd ()
    throws EncodingException {
    return !hasNextElement ();
  }

  /**
   * Peeks at the next header, then restores position, contentLength and tagByte, so calling it
   * never consumes input.
   */
  protected boolean hasNextElement ()
    throws EncodingException {
    boolean rslt;
    int oldPosition = this.position;
    int oldContentLength = this.contentLength;
    int oldTagByte = this.tagByte;

    try {
      if (this.position >= this.limit) {
        rslt = false;
      }
      else {
        readHeader ();

        if (this.endOfContents) {
          rslt = false;
        }
        else if (this.constructed) {
          rslt = true;
        }
        else {
          // A definite-length element counts only if all of its content bytes are already in the
          // buffer.
          rslt = this.contentLength <= (this.buffer.length - this.position);
        }
      }
    }
    catch (EncodingException ex) {
      // Code 447 means the header itself ran past the data; that is reported as no further element
      // rather than as an error.
      if (ex.getCode () == 447) {  // No more data.
        rslt = false;
      }
      else {
        throw ex;
      }
    }

    this.position = oldPosition;
    this.contentLength = oldContentLength;
    this.tagByte = oldTagByte;

    return rslt;
  }

  /**
   * Drops the bytes already read. For example, limit 10 and position 4 keep 6 bytes, and position
   * returns to 0.
   */
  void discardConsumed () {
    this.limit -= this.position;
    byte[] temp = this.buffer;
    this.buffer = new byte[this.limit];
    System.arraycopy (temp, this.position, this.buffer, 0, this.limit);
    this.position = 0;
  }

  /**
   * Decodes the object header and replaces the buffer with
   * the contents of that object.
   *
   * @throws EncodingException On decoding error.
   */
  void compactToContent ()
    throws EncodingException {
    // After this the codec holds only the content bytes, and seek marks restart from index 0.
    readHeader ();

    if (this.contentLength > (this.buffer.length - this.position)) {
      throw new EncodingException (447, "No more data.");
    }

    byte[] temp = new byte[this.contentLength];
    System.arraycopy (this.buffer, this.position, temp, 0, contentLength);
    this.buffer = temp;
    this.limit = contentLength;
    this.markCount = 0;
    this.markPosition = 0;
    this.position = 0;
  }

  static String formatOid (int[] id) {
    String rslt;
    StringBuffer sb = new StringBuffer ();
    int ic = id.length;  // count of array items.

    for (int i = 0; i < ic; i++) {
      // Masks to an unsigned 32-bit value, so -1 prints as 4294967295.
      sb.append (0x0FFFFFFFFL & id[i]);

      if (i < (ic - 1)) sb.append ('.');
    }

    rslt = sb.toString ();

    return rslt;
  }

  /**
   * User entry for a new block to be read.
   * Consumes the sub block from the buffer.  Caller can then decode the contents.
   *
   * @return A BerCodec containing the entire sub block,
   *         or <code>null</code> if there is not another such block.
   * @throws EncodingException On decoding error.
   */
  BerCodec readChild ()
    throws EncodingException {
    BerCodec rslt;
    if (hasNextElement ()) {
      // The child gets a copy of the element's content, tagged with the element's tag byte.
      rslt = new BerCodec (readBytes (), this.tagByte);
    }
    else {
      rslt = null;
    }

    return rslt;
  }

  /**
   * User entry for a new block to be read.
   * Returns a copy of the data of the block at the given index.
   */
  BerCodec readChildAt (int tag)
    throws EncodingException {
    return new BerCodec (readBytesAt (tag), this.tagByte);
  }

  /**
   * An EncodingException whose code equals expectedTag yields null instead of being thrown.
   */
  BerCodec tryReadChild (int tag, int expectedTag) {
    BerCodec rslt;
    try {
      byte[] temp = tryReadBytes (tag, expectedTag);

      if (temp != null) {
        rslt = new BerCodec (temp, this.tagByte);
      }
      else {
        rslt = null;
      }
    }
    catch (EncodingException ex) {
      if (ex.getCode () == expectedTag) {
        rslt = null;
      }
      else {
        throw ex;
      }
    }

    return rslt;
  }

  int readIntAt (int id)
    throws EncodingException {
    seekTo (id);
    return readInt ();
  }

  int readInt ()
    throws EncodingException {
    int rslt = 0;

    readHeader ();

    // Content longer than 4 bytes is accepted only if every leading extra byte is zero.
    if (this.contentLength > 4) {
      for (int i = 0; i < (this.contentLength - 4); i++) {
        if (readByte () != 0) {
          throw new EncodingException (446, "Error decoding.");
        }
      }
    }

    boolean isNeg = ((peekByte () & 0x80) != 0);

    if (isNeg) {
      // Starting at -1 sign-extends negative values: a single byte 0xFF gives -1, and 0x80 gives
      // -128.
      rslt = -1;
    }

    // Leading bytes beyond the last four were skipped above.
    int count = (this.contentLength > 4) ? 4 : this.contentLength;

    for (int i = 0; i < count; i++) {
      rslt = (rslt << 8) | readByte ();
    }

    return rslt;
  }

  byte[] readBytesAt (int tag)
    throws EncodingException {
    seekTo (tag);
    return readBytes ();
  }

  byte[] tryReadBytes (int tag, int expectedTag) {
    byte[] rslt;
    try {
      seekTo (tag);

      if (this.position >= this.limit) {
        rslt = null;
      }
      else {
        rslt = readBytes ();
      }
    }
    catch (EncodingException ex) {
      if (ex.getCode () == expectedTag) {
        rslt = null;
      }
      else {
        throw ex;
      }
    }

    return rslt;
  }

  protected BerCodec openSubBlock ()
    throws EncodingException {
    BerCodec rslt;
    rslt = null;
    readHeader ();
    rslt = new BerCodec (this.buffer, this.tagByte, this);
    rslt.position = this.position;

    if (!this.indefinite) {
      rslt.limit = this.position + this.contentLength;
    }

    return rslt;
  }

  protected void consumeEndOfContents ()
    throws EncodingException {
    if (!atEnd ()) {
      throw new EncodingException (446, "Error decoding.");
    }

    if (this.constructed) {
      this.position += 2;
    }

    if (this.parent != null) this.parent.position = this.position;
  }

  byte[] readBytes ()
    throws EncodingException {
    byte[] rslt;
    readHeader ();

    if (!this.indefinite) {
      if (this.contentLength > (this.buffer.length - this.position)) {
        throw new EncodingException (447, "No more data.");
      }

      byte[] temp = new byte[this.contentLength];
      System.arraycopy (this.buffer, this.position, temp, 0, contentLength);
      this.position += contentLength;
      rslt = temp;
    }
    else if ((this.tagByte | 0x20) != 0) {
      // Backs up over the 2-byte header (tag and 0x80) so openSubBlock can re-read it.
      this.position = this.position - 2;  // To read the entire sub obj inc the id and len.
      BerCodec sb = openSubBlock ();
      ByteArrayBuilder baos = new ByteArrayBuilder ();

      while (!sb.atEnd ()) {
        baos.append (sb.readBytes ());
      }

      sb.consumeEndOfContents ();
      rslt = baos.toByteArray ();
    }
    else {
      throw new EncodingException (446, "Error decoding.");
    }

    return rslt;
  }

  /**
   * Reconstitutes the OID.
   */
  String readOid ()
    throws EncodingException {
    int[] id = readOidComponents ();
    return formatOid (id);
  }

  /**
   * Reads and decodes an ObjectIdentifier.
   */
  int[] readOidComponents ()
    throws EncodingException {
    int[] rslt;
    // Slot 0 is left free; the first encoded value is split into two components at the end. At
    // most 255 components are allowed.
    int[] tempId = new int[255];
    int ic;
    ic = 1;
    readHeader ();
    if (this.contentLength == 0) {
      throw new EncodingException (446, "Error decoding.");
    }
    int len = this.contentLength;
    while (len > 0) {
      int val = 0;
      int b = 0;
      do {
        b = readByte ();
        // Checked before the shift by 7, so the value cannot grow past 32 bits.
        if ((val & 0xFE000000) != 0) {
          throw new EncodingException (446, "Error decoding: subidentifier too loong.");
        }
        val = (val << 7) + (b & (~0x80));
        len--;
      }
      while ((b & 0x80) != 0);

      if (ic == 255) {
        throw new EncodingException (446, "Error decoding: MaxObjID value (255) has been reached.");
      }

      tempId[ic++] = val;
    }
    rslt = new int[ic];
    System.arraycopy (tempId, 0, rslt, 0, ic);
    // The first encoded value is 40*a + b. For example, 42 becomes 1.2.
    int temp = rslt[1];
    rslt[0] = (temp / 40);
    rslt[1] = (temp % 40);
    return rslt;
  }

  void readNull ()
    throws EncodingException {
    readHeader ();

    if (this.contentLength != 0) {
      throw new EncodingException (446, "Error decoding: malformed NULL.");
    }
  }

  void readHeader ()
    throws EncodingException {
    this.tagByte = readByte ();
    // The high-tag-number form (low five bits all set) is not supported.
    if ((this.tagByte & 0x1F) == 0x1F) throw new EncodingException (305, "Unsupported version.");
    readLength ();
  }

  void readLength ()
    throws EncodingException {
    int oneByte = readByte ();
    // A tag and length both 0x00 (ignoring bit 0x20) is the end-of-contents marker; it carries no
    // length.
    this.endOfContents = ((this.tagByte & ~0x20) == 0) && ((oneByte & ~0x20) == 0);

    if (this.endOfContents) {
      return;  // the text below would cause problems with this situation.
    }

    if ((oneByte & 0x80) > 0)  // indefinite length or large size.
    {
      // In the long form, the low 7 bits give the number of length bytes, at most 4. For example,
      // 0x82 0x01 0x00 means 256. A value of 0 means indefinite length.
      byte length = (byte) (oneByte & (~0x80));
      this.indefinite = (length == 0);

      if (this.indefinite) {
        return;
      }
      else if (length > 4) {
        throw new EncodingException (446, "Error decoding.");
      }

      this.contentLength = 0;

      for (int i = 0; i < length; i++) {
        this.contentLength = (this.contentLength << 8) | readByte ();
      }

      // Four length bytes with the top bit set would overflow an int, so such lengths are
      // rejected.
      if (this.contentLength < 0) {
        throw new EncodingException (446, "Error decoding.");
      }
    }
    else  // definite and small size.
    {
      this.indefinite = false;
      this.contentLength = oneByte;
    }
  }

  /**
   * Peeks at the next byte in the buffer without advancing the buffer.
   */
  protected int peekByte ()
    throws EncodingException {
      int rslt;
      if (this.position < this.limit) {
        rslt = 0x00FF & this.buffer[this.position];
      }
      else {
        throw new EncodingException (447, "No more data.");
      }

    return rslt;
  }

  /**
   * Grabs the next byte in the buffer.
   */
  int readByte ()
    throws EncodingException {
      int rslt;
      if (this.position < this.limit) {
        rslt = (this.buffer[this.position++]) & 0x00FF;
      }
      else {
        throw new EncodingException (447, "No more data.");
      }

    return rslt;
  }

  /**
   * Moves to the element at zero-based index id. markCount and markPosition cache the last seek,
   * so seeking forward resumes from there; seeking to a lower index rescans from the start.
   */
  void seekTo (int id)
    throws EncodingException {

    if (id < this.markCount) {
      // Start from beginning because we are iterating backward.
      this.markPosition = 0;
      this.markCount = 0;
    }

    this.position = this.markPosition;

    while (this.markCount < id) {
      readHeader ();
      // A length that runs past limit moves the cursor to limit instead of beyond it.
      if (this.contentLength > (this.limit - this.position)) {
        this.position = this.limit;
      }
      else {
        this.position += this.contentLength;
      }
      this.markCount++;
    }

    this.markPosition = this.position;
  }

  BerCodec () {
    this.output = new ByteArrayOutputStream ();
  }

  /**
   * Parses OID of form a.b.c.d.
   */
  static int[] parseOid (String oidString) {
    int pos = 0;
    int oidStrl = oidString.length ();
    int[] oidId = new int[255];  // Creating a temporary array because we don't yet know how long it is.
    int oic = 0;  // ID count.

    while (pos < oidStrl) {
      for (; (pos < oidStrl) && !Character.isDigit (oidString.charAt (pos)); pos++);

      int prev = pos;

      for (; (pos < oidStrl) && Character.isDigit (oidString.charAt (pos)); pos++);

      if (prev != pos) {
        oidId[oic++] = (int) Long.parseLong (oidString.substring (prev, pos));
      }
    }

    int[] rslt = new int[oic];  // Return array should only be as large as needed.
    System.arraycopy (oidId, 0, rslt, 0, oic);
    return rslt;
  }

  /**
   * Used for building the sequence tag.
   * The contents of the sequence are encoded automatically as they are added.
   */
  void setTag (int tag) {
    this.tag = tag;
  }

  void writeBuffer (ByteRange br)
    throws EncodingException {
    // This storage discrepancy must be accounted for.
    if (br.offset > 0) this.pendingLength = br.offset + output.size();

    try {
      output.write (br.bytes);
    }
    catch (IOException ex) {
      throw new EncodingException (ex);
    }
  }

  void writeOctetString (byte[] buf)
    throws EncodingException {
    writeRawBytes (buf, 4);
  }

  void writeInteger (int i)
    throws EncodingException {
    writeIntegerTagged (i, 2);
  }

  void writeBooleanTagged (boolean b, int tag)
    throws EncodingException {
    try {
      writeTagAndLength (output, tag, 1);
      output.write (b ? 0xFF : 0x00);
    }
    catch (IOException ex) {
      throw new EncodingException (ex);
    }
  }

  void writeBoolean (boolean b)
    throws EncodingException {
    writeBooleanTagged (b, 1);
  }

  void writeEnumerated (int i)
    throws EncodingException {
    writeSignedInt (i, 10);
  }

  void writeBytes (byte[] buf, int tag)
    throws EncodingException {
    writeRawBytes (buf, tag);
  }

  void writeOidString (String oid, int tag)
    throws EncodingException {
    int[] oidIds = parseOid (oid);
    writeOidComponents (oidIds, tag);
  }

  void setTagSequence ()
    throws EncodingException {
    this.tag = 48;
  }

  void setTagSet ()
    throws EncodingException {
    this.tag = 49;
  }

  void writeIntegerTagged (int i, int tag)
    throws EncodingException {
    int number = 4;
    int highbit = 0xFF800000;

    // First compare word by word, dispose high-end bits that contain 0's
    while ((((i & (highbit)) == 0) || ((i & (highbit)) == highbit)) && (number > 1)) {
      i = (i << 8);
      number--;
    }

    try {
      writeTagAndLength (output, tag, number);

      // Next, compare byte-by-byte
      highbit = 0xFF000000;

      while (number > 0) {
        output.write ((byte) ((i & (highbit)) >>> 24));
        i = i << 8;
        number--;
      }
    }
    catch (IOException ex) {
      throw new EncodingException (ex);
    }
  }

  /**
   * Writes a non negative integer, leading 0, or negative integer.
   */
  void writeSignedInt (int i, int tag)
    throws EncodingException {
    int number = 4;
    int highbit = 0xFF800000;

    // When the top byte has its high bit set, a leading 0x00 is added. For example, 0x80000000
    // encodes as 00 80 00 00 00.
    int nonNegative =
        ((i & 0xFF000000) >>> 24) & (0x80);

    if (nonNegative != 0) {
      number = number + 1;  // Need extra byte for non negative number when high bit is set.
    }

    // First compare word by word, dispose high-end bits that contain 0's.
    while (((i & (highbit)) == 0) && (number > 1)) {
      i = (i << 8);
      number--;
    }

    try {
      writeTagAndLength (output, tag, number);

      if (nonNegative != 0) {
        output.write (0);
        number--;
      }

      highbit = 0xFF000000;

      // Next, compare byte-by-byte
      while (number > 0) {
        output.write ((byte) ((i & (highbit)) >>> 24));
        i = i << 8;
        number--;
      }
    }
    catch (IOException ex) {
      throw new EncodingException (ex);
    }
  }

  void writeRawBytes (byte[] buf, int tag)
    throws EncodingException {
    if (buf == null) {
      throw new EncodingException (445, "Error encoding.");
    }

    try {
      writeTagAndLength (output, tag, buf.length);
      output.write (buf);
    }
    catch (IOException ex) {
      throw new EncodingException (ex);
    }
  }

  void writeBitString (byte[] buf, int tag)
    throws EncodingException {
    // Possible to have exact multiple of 8.
    if ((buf == null) || (buf.length == 0) || (buf[0] > 7)) {
      throw new EncodingException (445, "Error encoding.");
    }

    writeRawBytes (buf, tag);
  }

  void writeNullTagged (int tag)
    throws EncodingException {
    try {
      writeTagAndLength (output, tag, 0);
    }
    catch (IOException ex) {
      throw new EncodingException (ex);
    }
  }

  private void writeOidComponents (int[] oidId, int tag)
    throws EncodingException {
    int idCount = oidId.length;
    int cur = 0;
    ByteArrayOutputStream subOutput = new ByteArrayOutputStream ();

    if (idCount < 2) {
      subOutput.write (0);
      cur++;
    }
    else {
      // The first two components share one byte: 1.2 is written as 42.
      subOutput.write ((40 * oidId[0]) + oidId[1]);
      cur += 2;
    }

    while (cur < idCount) {
      int subId = oidId[cur++];

      if ((0 <= subId) && (subId < 127)) {
        subOutput.write (subId);
      }
      else {
        int mask = 0x7F;
        int maskShift = 0;
        int max = 0x7F;
        int maxShift = 0;

        // find first one
        while (max != 0) {
          if ((subId & max) != 0) {
            mask = max;
            maskShift = maxShift;
          }

          max = max << 7;
          maxShift += 7;
        }

        // Writes the groups from high to low, setting 0x80 on every group except the last. For
        // example, 840 becomes 86 48.
        while (mask != 0x7F) {
          if (mask == 0x01E00000) mask = 0x0FE00000;

          subOutput.write (0x80 | ((subId & mask) >>> maskShift));
          mask = mask >>> 7;
          maskShift -= 7;
        }

        subOutput.write (subId & mask);
      }
    }

    byte[] rslt = subOutput.toByteArray ();

    try {
      writeTagAndLength (output, tag, rslt.length);
      output.write (rslt);
    }
    catch (IOException ex) {
      throw new EncodingException (ex);
    }
  }

  void writeSubBlock (BerCodec berObj)
    throws EncodingException {
    try {
      // A child with tag 0 has its content appended with no header of its own.
      if (berObj.tag != 0) writeTagAndLength (output, berObj.tag, berObj.output.size ());
      output.write (berObj.output.toByteArray ());
    }
    catch (IOException ex) {
      throw new EncodingException (ex);
    }
  }

  private static void writeTagAndLength (OutputStream os, int tag, int length)
    throws IOException {
    os.write (tag);
    writeLength (os, length);
  }

  private static void writeIndefiniteHeader (OutputStream os, int tag)
    throws IOException {
    os.write (tag);
    os.write (0x0080);
  }

  /**
   * Lengths under 128 use one byte. Otherwise the first byte is 0x80 plus the byte count, followed
   * by the length big-endian: 300 becomes 82 01 2C.
   */
  private static void writeLength (OutputStream os, int length)
    throws IOException {
    if (length < 128) {
      os.write (length);
    }
    else {
      int size = 0;

      for (int i = 0; i < 4; i++)  // Find length (maximum of 1,2,3 or 4 bytes).
      {
        if ((length >>> (8 * i)) != 0) size = i + 1;
      }

      os.write (0x80 | size);

      for (int i = size; i > 0; i--) {
        os.write (((length >>> ((8 * i) - 8)) & 0xFF));
      }
    }
  }

  void setWriteDefiniteLength (boolean flag) {
    this.definiteLength = flag;
  }

  /**
   * Encoded buffer for full block.
   */
  byte[] toBytes () {
    return encodeResult().bytes;
  }

  ByteRange encodeResult()
    throws EncodingException {
    ByteRange rslt = new ByteRange ();

    if (this.tag != 0) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream ();

      try {
        // Falls back to the indefinite form when a nested indefinite block was written or definite
        // length was turned off.
        if ((this.pendingLength <= 0) && (this.definiteLength)) {
          writeTagAndLength (baos, this.tag, this.output.size ());
        }
        else {
          writeIndefiniteHeader (baos, this.tag);
          // The offset accounts for the 2-byte indefinite header written in front.
          rslt.offset = this.pendingLength + 2;  // The 2 additional bytes for an indefinite length header must be counted.
        }

        baos.write (this.output.toByteArray ());

        if (rslt.offset != 0) {
          // Two zero bytes form the end-of-contents marker that closes the indefinite form.
          baos.write (new byte[2]);
        }

        rslt.bytes = baos.toByteArray ();
      }
      catch (IOException ex) {
        throw new EncodingException (ex);
      }
    }
    else {
      rslt.bytes = this.output.toByteArray ();
      rslt.offset = this.pendingLength;
    }

    return rslt;
  }

  // The element classes and key readers call the members below; each one hands on to the member
  // above that does the work.

  /** Appends already encoded bytes to the output. */
  void write (byte[] encoded)
    throws EncodingException {
    ByteRange br = new ByteRange ();
    br.bytes = encoded;
    writeBuffer (br);
  }

  void writeBytes (byte[] encoded) throws EncodingException { write (encoded); }

  void writeContent (byte[] encoded) throws EncodingException { write (encoded); }

  void writeEncoded (byte[] encoded) throws EncodingException { write (encoded); }

  void append (byte[] encoded) throws EncodingException { write (encoded); }

  void appendBytes (ByteRange br) throws EncodingException { writeBuffer (br); }

  void writeElement (byte[] buf, int tag) throws EncodingException { writeRawBytes (buf, tag); }

  void writeInt (int i, int tag) throws EncodingException { writeIntegerTagged (i, tag); }

  /** Sets the tag that wraps everything written so far. */
  void wrap (int tag) { setTag (tag); }

  void wrapWithTag (int tag) { setTag (tag); }

  void writeTag (int tag) { setTag (tag); }

  void finish () throws EncodingException { setTagSequence (); }

  void closeSequence () throws EncodingException { setTagSequence (); }

  void setDefinite (boolean flag) { setWriteDefiniteLength (flag); }

  void setIndefinite (boolean flag) { setWriteDefiniteLength (!flag); }

  byte[] toByteArray () throws EncodingException { return toBytes (); }

  byte[] getEncoded () throws EncodingException { return toBytes (); }

  ByteRange toEncodedBytes () throws EncodingException { return encodeResult (); }

  /** The content of the next element. */
  byte[] readValue () throws EncodingException { return readBytes (); }

  byte[] readContent () throws EncodingException { return readBytes (); }

  /** Full tag byte of the element read last. */
  int lastTag () { return getTagByte (); }

  /** A reader over the content of the element at the given index. */
  BerCodec child (int index) throws EncodingException { return readChildAt (index); }

  byte[] bytesAt (int index) throws EncodingException { return readBytesAt (index); }

  /** Reads the outer header and keeps only its content to read from. */
  void checkEnd () throws EncodingException { compactToContent (); }

  void openSequence () throws EncodingException { compactToContent (); }

  void enterSequence () throws EncodingException { compactToContent (); }

  void skipHeader () throws EncodingException { compactToContent (); }

  /** Skips the next element. */
  void skipNext () throws EncodingException { readBytes (); }

  boolean hasMore () throws EncodingException { return !atEnd (); }

  void wrapInTag (int tag) { setTag (tag); }

  void wrapTag (int tag) { setTag (tag); }

  void writeRaw (byte[] encoded) throws EncodingException { write (encoded); }

  void writeValue (byte[] buf, int tag) throws EncodingException { writeRawBytes (buf, tag); }

  void writeTagged (byte[] buf, int tag) throws EncodingException { writeRawBytes (buf, tag); }

  void writeSubBlock (ByteRange br) throws EncodingException { writeBuffer (br); }
}
