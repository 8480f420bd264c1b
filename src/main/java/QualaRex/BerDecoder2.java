package QualaRex;

/**
 * Incremental decoder for one BER element: parse can be called again with more data until done is
 * set, and state carries across calls.
 */
class BerDecoder2 {

  int expectedTag = 5;
  byte[] content = new byte[0];
  boolean checkTag = true;
  boolean enabled = true;
  int headerLength = 0;
  int readTag = 0;
  int contentLength = 0;
  boolean indefinite = false;
  boolean lengthKnown = false;
  boolean done = false;
  
  public void setExpectedTag(int aValue) {
    expectedTag = aValue;
  }
  
  public void setCheckTag(boolean aValue) {
    this.checkTag = aValue;
  }
  
  public void setEnabled(boolean aValue) {
    enabled = aValue;
  }
  
  public boolean isEnabled() {
    return enabled;
  }
  
  public void encode(BerCodec anOut) throws AsnException {
    anOut.writeElement(value != null ? value : content, tagValue());
  }
  
  /**
   * Decodes a complete buffer in one call; an element that is not finished within the given bytes
   * is reported as an error.
   */
  public void decode(byte[] bytes) throws AsnException {
    this.parse(bytes, 0);
    if(!done) {
      throw new AsnException(447, "No more data.");
    }
  }
  
  /**
   * Returns the offset after what was consumed, or the same offset when more data is needed. Once
   * done, further calls consume nothing.
   */
  public int parse(byte[] bytes, int offset) throws AsnException {
    if(done) {
      return offset;
    }
    
    if(!lengthKnown) {
      this.offset = offset;
      offset = parseHeader(bytes, offset);
      // The header is incomplete, so nothing is consumed and the caller retries with more bytes.
      if(!lengthKnown) {
        return offset;
      }
      
      // A zero definite length has no content octets, so the element finishes right after its
      // header.
      if(!indefinite && contentLength == 0) {
        if(checkTag) {
          checkTagMatch();
        }
        setDone(true);
        return offset;
      }
      
      contentStart = offset;
      // The tag is only checked once the full header is known, so a partial header never raises a
      // mismatch.
      if(checkTag) {
         checkTagMatch();
      }
    }
    
    int result = this.parseContent(bytes, offset);
    // onDecoded runs only on the call that completes the element.
    if(done) {
      onDecoded();
    }
    return result;
  }
  
  protected int parseContent(byte[] bytes, int offset) {
    return decodeContent(bytes, offset);
  }

  // Element classes override the content step under any of the names below.
  protected int decodeContent(byte[] bytes, int offset) {
    return decodeFrame(bytes, offset);
  }

  protected int decodeFrame(byte[] bytes, int offset) {
    return decodeBody(bytes, offset);
  }

  protected int decodeBody(byte[] bytes, int offset) {
    return parseFrom(bytes, offset);
  }

  protected int parseFrom(byte[] bytes, int offset) {
    if(indefinite) {
      throw new AsnException(702, "Not implemented.");
    }
    
    // Content is taken whole or not at all; with 3 bytes left and a length of 5, the offset is
    // returned unchanged.
    if(!lengthKnown || offset + contentLength > bytes.length) {
      return offset;
    }
    
    content = StringCodec2.subArray(bytes, offset, contentLength);
    value = content;
    int result = offset + contentLength;
    setDone(true);
    return parseEnd(bytes, result);
  }
  
  protected void onDecoded() {
    onComplete();
  }
  
  /**
   * Reads the tag and length octets. Returns the offset behind them, or the
   * original offset when not enough data is available yet.
   */
  public int parseHeader(byte[] bytes, int offset) {
    // A header needs at least one tag octet and one length octet.
    if(bytes.length - offset < 2) {
      return offset;
    }
    
    this.readTag = readUnsigned(bytes, offset++);
    int headLen = 1;
    // Low five bits all set mean a multi-octet tag, which this decoder does not accept.
    if((readTag & 0x1F) == 0x1F) {
      throw new AsnException(305, "Unsupported version.");
    }
    
    int ln = readUnsigned(bytes, offset++);
    headLen += 1;
    // Ignoring the constructed bit, a tag of 0 with a length of 0 is treated as an end-of-contents
    // pair and ends the element.
    setDone((readTag & ~0x20) == 0 && (ln & ~0x20) == 0);
    if(done) {
      return offset;
    }
    
    if((ln & 0x80) > 0) {
      // With the high bit set, the low seven bits count the length octets that follow; 0x82 means
      // two octets, and 0x80 means indefinite length.
      byte byteCount = (byte)(ln & ~0x80);
      indefinite = byteCount == 0;
      if(indefinite) {
        lengthKnown = true;
        return offset;
      }
      
      // More than four octets cannot fit in an int length.
      if(byteCount > 4) {
        throw new AsnException(446, "Error decoding.");
      }
      
      contentLength = 0;
      if(offset + byteCount > bytes.length) {
        // Rewinds past the tag and first length octet so the whole header is read again once more
        // data arrives.
        return offset - 2;
      }
      
      for(int idx = 0; idx < byteCount; idx++) {
        // Big-endian: octets 0x01 0x2C give 0x012C, which is 300.
        contentLength = (contentLength << 8) | readUnsigned(bytes, offset++);
        headLen += 1;
      }
    }
    else {
      contentLength = ln;
    }
    
    lengthKnown = true;
    headerLength = headLen;
    length = contentLength;
    tagLength = headLen;
    return offset;
  }
  
  protected int readUnsigned(byte[] bytes, int offset) {
    return bytes[offset] & 0xFF;
  }
  
  public byte[] getBytes() {
    return encodeToBuffer().bytes;
  }
  
  public ByteRange encodeToBuffer() throws AsnException {
    BerCodec anOut = new BerCodec();
    this.encode(anOut);
    return anOut.toEncodedBytes();
  }
  
  protected void checkTagMatch() throws AsnException {
    // The constructed bit 0x20 is masked so primitive and constructed forms of the same tag
    // compare equal.
    if((readTag & ~0x20) != (tagValue() & ~0x20)) {
      throw new AsnException(222, "ASN type mismatch. Expected: " + 
              tagValue() + " Found: " + readTag);
    }
  }
  
  /**
   * Adopts the tag actually read, so encoding writes it back unchanged.
   */
  public void useReadTag() {
    expectedTag = readTag;
    tag = readTag;
  }
  
  /**
   * Consumes the end-of-contents octets of an indefinite length element.
   */
  public int parseEnd(byte[] bytes, int offset) {
    if(indefinite) {
      // Both end-of-contents octets must be present before they are checked.
      if(offset + 1 >= bytes.length) {
        return offset;
      }
      
      if(readUnsigned(bytes, offset) != 0 ||
         readUnsigned(bytes, offset + 1) != 0) {
        throw new AsnException(446, "Error decoding.");
      }
      
      offset += 2;
    }
    
    setDone(true);
    return offset;
  }

  // Element classes name the members above in several ways; the members below are those names.
  // The tag may be set as tag or as expectedTag, and the done flag is read under each name below.

  /** The tag set under its other name. */
  int tag = 5;
  /** Length of the content octets of the element read. */
  int length = 0;
  /** Length of the tag and length octets of the element read. */
  int tagLength = 0;
  boolean complete = false;
  boolean decoded = false;
  boolean parsed = false;
  boolean parseOk = false;
  boolean present = false;
  boolean valid = false;
  /** The content octets set under their other name; encode writes these when set. */
  byte[] value = null;
  /** Offset of the element, and of its content octets, in the buffer being parsed. */
  int offset = 0;
  int contentStart = 0;

  /** The tag to write and to expect: expectedTag when it was set, else tag. */
  protected int tagValue() {
    return expectedTag != 5 ? expectedTag : tag;
  }

  protected void setDone(boolean value) {
    done = value;
    complete = value;
    decoded = value;
    parsed = value;
    parseOk = value;
    present = value;
    valid = value;
  }

  public void setTag(int aValue) {
    expectedTag = aValue;
    tag = aValue;
  }

  protected void onComplete() {
  }

  public void setVerifyTag(boolean aValue) {
    setCheckTag(aValue);
  }

  public void setValidateTag(boolean aValue) {
    setCheckTag(aValue);
  }

  public void adoptTag() {
    useReadTag();
  }

  /** Whether an optional element is present. */
  public boolean isPresent() {
    return isEnabled();
  }

  public void setPresent(boolean aValue) {
    setEnabled(aValue);
  }

  public boolean isActive() {
    return isEnabled();
  }

  public void setActive(boolean aValue) {
    setEnabled(aValue);
  }

  public int decode(byte[] bytes, int offset) throws AsnException {
    return parse(bytes, offset);
  }

  public int decodeFrom(byte[] bytes, int offset) throws AsnException {
    return parse(bytes, offset);
  }

  public int read(byte[] bytes, int offset) throws AsnException {
    return parse(bytes, offset);
  }

  public int decodeHeader(byte[] bytes, int offset) {
    return parseHeader(bytes, offset);
  }

  protected int readHeader(byte[] bytes, int offset) {
    return parseHeader(bytes, offset);
  }

  protected int readByte(byte[] bytes, int offset) {
    return readUnsigned(bytes, offset);
  }

  public int skipEndOfContents(byte[] bytes, int offset) {
    return parseEnd(bytes, offset);
  }

  public int finishDecode(byte[] bytes, int offset) {
    return parseEnd(bytes, offset);
  }

  public int decodeTrailer(byte[] bytes, int offset) {
    return parseEnd(bytes, offset);
  }

  public int decodeEnd(byte[] bytes, int offset) {
    return parseEnd(bytes, offset);
  }

  public int endDecode(byte[] bytes, int offset) {
    return parseEnd(bytes, offset);
  }

  public int finishContent(byte[] bytes, int offset) {
    return parseEnd(bytes, offset);
  }

  public int endContent(byte[] bytes, int offset) {
    return parseEnd(bytes, offset);
  }

  public void writeTo(BerCodec anOut) throws AsnException {
    encode(anOut);
  }

  public void serialize(BerCodec anOut) throws AsnException {
    encode(anOut);
  }

  public void encodeTo(BerCodec anOut) throws AsnException {
    encode(anOut);
  }

  /** The complete encoding of the element. */
  public byte[] toBytes() {
    return getBytes();
  }

  public byte[] encodedBytes() {
    return getBytes();
  }

  public byte[] toDerBytes() {
    return getBytes();
  }

  public byte[] encode() throws AsnException {
    return getBytes();
  }

  public ByteRange encodeResult() throws AsnException {
    return encodeToBuffer();
  }

  /** Whether the optional element is present. */
  public boolean hasTrailer() {
    return isPresent();
  }

  /** Whether a constructed element is written with a definite length. */
  boolean definiteLength = true;

  public void setDefiniteLength(boolean aValue) {
    definiteLength = aValue;
  }

  public int endParse(byte[] bytes, int offset) {
    return parseEnd(bytes, offset);
  }

  /** The tag octet at offset, without consuming it. */
  protected int peekTag(byte[] bytes, int offset) {
    return readUnsigned(bytes, offset);
  }

  public int finishParse(byte[] bytes, int offset) {
    return parseEnd(bytes, offset);
  }
}
