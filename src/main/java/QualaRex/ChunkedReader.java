package QualaRex;

/**
 * Reads an element whose content is either one definite-length value or a sequence of chunks;
 * content goes to the sink when one is set, otherwise into value.
 */
class ChunkedReader extends RawBytesElement {
  ByteSink sink = null;
  /**
   * Counts bytes already streamed to the sink for a definite-length value that arrives across
   * several buffers.
   */
  int consumed = 0;
  public
  ChunkedReader() {
    tag = 4;
  }
  public
  ChunkedReader(ByteSink sink){
    tag = 4;
    this.sink = sink;
    this.consumed = 0;
  }
  /**
  * Writes the Value of this tag to the BerCodec.
  * @param buffer BerCodec to write to
  * @exception ProtocolException2 when writing to the BerCodec fails
  */
  @Override
  public
  void encode(BerCodec buffer) throws ProtocolException2 {
    if ( value.length == 0 ) {
      // empty value: write a constructed tag only
      BerCodec b = new BerCodec();
      b.setDefinite(false);
      // 0x20 sets the constructed bit, so tag 4 is written as 0x24.
      b.writeTag(tag | 0x20);
      buffer.write(b.toByteArray());
    } else {
      super.encode(buffer);
    }
  }
  @Override
  protected
  int parseContent(byte[] buffer, int offset) {
    if ( indefinite ) {
      while ( ! done ) {
        lengthKnown = false;
        // Each loop iteration reads one chunk header; if the header is incomplete, parsing resumes
        // from this offset with the next buffer.
        int vstart = readHeader(buffer, offset);
        indefinite = true;
        if ( done )
            break;
        if ( ! lengthKnown ) {
            lengthKnown = true;
            return offset;
        }
        if ( done )
            break;
        // A chunk that is not fully in the buffer is left unconsumed and re-read on the next call.
        if ( headerLength <= 0 || vstart + contentLength >= buffer.length )
          return offset;
        if ( sink != null ) {
          sinkWrite(buffer, vstart, contentLength);
        } else {
          // Without a sink every chunk reallocates value, so the cost grows with the square of the
          // chunk count.
          byte[] temp = StringCodec2.copyOf(value);
          value = new byte[temp.length + contentLength];
          System.arraycopy(temp, 0, value, 0, temp.length);
          System.arraycopy(buffer, vstart, value, temp.length, contentLength);
        }
        offset = vstart + contentLength;
      }
    } else { // not chunked
      if ( ! lengthKnown || offset + contentLength > buffer.length ) {
        if ( lengthKnown && sink != null ) {
          // stream the part that is available to the sink
          int n = Math.min(contentLength - consumed, buffer.length - offset);
          sinkWrite(buffer, offset, n);
          offset += n;
          consumed += n;
          if ( consumed < contentLength )
            return offset;
        } else {
          return offset;
        }
      } else {
        if ( sink != null ) {
          sinkWrite(buffer, offset, contentLength);
        } else
          value = StringCodec2.slice(buffer, offset, contentLength);
        offset += contentLength;
      }
    }
    // Reached only once the whole value has been consumed or the chunk sequence has ended.
    return endContent(buffer, offset);
  }

  /** Hands content to the sink; a sink that fails ends the decode with an error. */
  private void sinkWrite(byte[] buffer, int offset, int length) {
    try {
      sink.write(buffer, offset, length);
    } catch (java.io.IOException e) {
      throw new AsnException(446, "Error decoding: " + e.getMessage());
    }
  }
}
