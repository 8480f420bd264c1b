/*
 * Encodes and parses a sequence with three required fields and an optional [0]-tagged extensions
 * field, under tag 48. When parsing, the first absent required field stops the parse. Extensions
 * are read only when content remains and the next tag byte is 160.
 */
package QualaRex;

class SequenceEncoding extends BerDecoder2 {
  Asn1Integer2 issuer = new Asn1Integer2();
  StubCommand subject = new StubCommand();
  ProfileAttribute validity = new ProfileAttribute();
  SetOfAttributeValuesEncoder extensions = new SetOfAttributeValuesEncoder();

  /**
   * Once the extension tag has been checked it is not checked again by later parses on the same
   * object.
   */
  private boolean markedExplicit = false;

  public SequenceEncoding() {
    super();
    this.expectedTag = 48;
    // Extensions start absent, and 160 (0xA0) is the context-specific constructed tag [0].
    extensions.setPresent(false);
    extensions.setTag(160);
  }

  @Override
  public void encode(BerCodec dest) throws AsnException {
    BerCodec buf = new BerCodec();
    issuer.encode(buf);
    subject.encode(buf);
    validity.encode(buf);
    if (extensions.isPresent()) {
      extensions.setTag(160);
      extensions.encode(buf);
    }
    buf.writeTag(expectedTag);
    dest.writeBytes(buf.toByteArray());
  }

  @Override
  protected int parseContent(byte[] bytes, int position) {
    // maxPos is the end of this sequence's content; reaching it exactly means no optional field
    // follows.
    int maxPos = position + length;
    int nextPosition = position;
    nextPosition = issuer.parse(bytes, nextPosition);
    // A missing required field ends parsing at the position reached so far.
    if (!issuer.present)
      return nextPosition;

    nextPosition = subject.parse(bytes, nextPosition);
    if (!subject.present)
      return nextPosition;

    nextPosition = validity.parse(bytes, nextPosition);
    if (!validity.present)
      return nextPosition;

    if (nextPosition == maxPos)
      return parseEnd(bytes, nextPosition);

    if (!markedExplicit) {
      // Stops without reading past the input array when no byte is left to inspect.
      if (nextPosition >= bytes.length)
        return nextPosition;
      checkExplicitTag(bytes, nextPosition);
    }
    if (extensions.isPresent()) {
      nextPosition = extensions.parse(bytes, nextPosition);
      if (!extensions.present)
        return nextPosition;
    }

    return parseEnd(bytes, nextPosition);
  }

  // An optional [0] explicit element follows only when the next tag is 0xA0
  private void checkExplicitTag(byte[] bytes, int position) {
    // The byte is read as unsigned so 0xA0 compares equal to 160.
    int tagCheck = readUnsigned(bytes, position);
    if (tagCheck == 160)
      extensions.setPresent(true);
    markedExplicit = true;
  }
}
