package QualaRex;

class StreamFilterAdapter extends BerDecoder2 {

  /**
   * Encodes value.
   *
   * @param berCodec the encoding context
   */
  @Override
  public void encode (BerCodec berCodec) throws EncodingException {
    encoder.encode (berCodec);
  }

  /**
   * Decodes from source using index.
   *
   * @param source the byte source
   * @param beginIndex the starting offset
   */
  @Override
  public int decodeFrom (byte [] source, int beginIndex) throws EncodingException {
    // After decoding has completed once, later calls consume nothing and return the offset
    // unchanged.
    if (complete) {
      return (beginIndex);
    }
    int newIndex = encoder.decode (source, beginIndex);
    // Completion is copied from the inner RdnSequence2, so a partial decode can continue on a later
    // call.
    complete = encoder.complete;
    return (newIndex);
  }

  RdnSequence2 encoder = new RdnSequence2 ();

}
