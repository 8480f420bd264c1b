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
  
  public void encode(AsnOutput anOut) throws AsnException {
    anOut.writeElement(content, expectedTag);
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
      offset = parseHeader(bytes, offset);
      // The header is incomplete, so nothing is consumed and the caller retries with more bytes.
      if(!lengthKnown) {
        return offset;
      }
      
      // A zero definite length has no content octets, so the element finishes right after its
      // header.
      if(!indefinite && contentLength == 0) {
        done = true;
        return offset;
      }
      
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
    if(indefinite) {
      throw new AsnException(702, "Not implemented.");
    }
    
    // Content is taken whole or not at all; with 3 bytes left and a length of 5, the offset is
    // returned unchanged.
    if(!lengthKnown || offset + contentLength > bytes.length) {
      return offset;
    }
    
    content = StringCodec2.subArray(bytes, offset, contentLength);
    int result = offset + contentLength;
    done = true;
    return parseEnd(bytes, result);
  }
  
  protected void onDecoded() {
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
    done = (readTag & ~0x20) == 0 && (ln & ~0x20) == 0;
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
    return offset;
  }
  
  protected int readUnsigned(byte[] bytes, int offset) {
    return bytes[offset] & 0xFF;
  }
  
  public byte[] getBytes() {
    return encodeToBuffer().bytes;
  }
  
  public EncodedBytes encodeToBuffer() throws AsnException {
    AsnOutput anOut = new AsnOutput();
    this.encode(anOut);
    return anOut.toEncodedBytes();
  }
  
  protected void checkTagMatch() throws AsnException {
    // The constructed bit 0x20 is masked so primitive and constructed forms of the same tag
    // compare equal.
    if((readTag & ~0x20) != (expectedTag & ~0x20)) {
      throw new AsnException(222, "ASN type mismatch. Expected: " + 
              expectedTag + " Found: " + readTag);
    }
  }
  
  /**
   * Adopts the tag actually read, so encoding writes it back unchanged.
   */
  public void useReadTag() {
    expectedTag = readTag;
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
    
    done = true;
    return offset;
  }
}
