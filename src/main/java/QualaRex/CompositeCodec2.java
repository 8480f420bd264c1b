package QualaRex;

/**
 * Sequence made of three consecutive fields.
 */
class CompositeCodec2 extends BerDecoder2 {

  BerDecoder2 headerCodec = new BerDecoder2();
  BerDecoder2 bodyCodec = new BerDecoder2();
  BerDecoder2 trailerCodec = new BerDecoder2();

  public CompositeCodec2() {
    // 0x30 is the BER tag of a constructed SEQUENCE.
    expectedTag = 0x30;
  }

  /**
   * Encodes the three fields and wraps them with the tag.
   * @param output the buffer that receives the encoding
   */
  @Override
  public void encode(BerCodec output) throws CodedException2 {

    // The fields go into a separate buffer first so the whole content can be wrapped with one tag.
    BerCodec result = new BerCodec();

    headerCodec.encode(result);
    bodyCodec.encode(result);
    trailerCodec.encode(result);

    result.wrap(expectedTag);
    output.write(result.toByteArray());

  }

  /**
   * Parses the three fields in order, stopping at the first that fails.
   */
  @Override
  protected int parseContent(byte[] content, int initialOffset) {

    // Each field starts where the previous one ended; on failure the offset reached so far is
    // returned and parseEnd is skipped.
    int offset = headerCodec.parse(content, initialOffset);
    if (!headerCodec.parsed) {
      return offset;
    }

    offset = bodyCodec.parse(content, offset);
    if( !bodyCodec.parsed)
      return offset;

    offset = trailerCodec.parse(content, offset);
    if( !trailerCodec.parsed)
      return offset;

    //If parse is ok, then end parse
    return parseEnd(content, offset);

  }

}
