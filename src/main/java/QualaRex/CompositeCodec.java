/*
 * Encodes and parses a constructed SEQUENCE holding an object identifier followed by a second
 * element whose tag check is turned off. On encode, both parts are written into a separate buffer,
 * which is finished and then copied to the output.
 */
package QualaRex;

class CompositeCodec extends BerDecoder2 {
  ObjectIdentifier firstStage = new ObjectIdentifier();
  BerDecoder2 secondStage = new BerDecoder2();

  public CompositeCodec() {
    // 0x30: constructed SEQUENCE
    this.tag = 48;
    this.secondStage.setCheckTag(false);
  }

  @Override
  public void encode(BerCodec output) throws AsnException {
    BerCodec content = new BerCodec();
    this.firstStage.encode(content);
    this.secondStage.encode(content);
    content.finish();
    output.write(content.toByteArray());
  }

  @Override
  protected int parseContent(byte[] data, int offset) {
    // Parsing works in stages: if either part has not reached done, it stops and returns the
    // offset reached so far. Only when both parts are done is the end of the sequence read.
    offset = this.firstStage.parse(data, offset);
    if (!this.firstStage.done) {
      return offset;
    } else {
      offset = this.secondStage.parse(data, offset);
      if (!this.secondStage.done) {
        return offset;
      } else {
        this.secondStage.useReadTag();
        return this.parseEnd(data, offset);
      }
    }
  }
}
