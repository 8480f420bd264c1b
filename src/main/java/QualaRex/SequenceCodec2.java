/*
 * Encodes and decodes a sequence element whose content is a header, a body and a trailer in that
 * order, wrapped under tag 48. Both directions must visit the three parts in the same order so
 * that decoding reads back what encoding wrote.
 */
package QualaRex;

class SequenceCodec2 extends AsnElement {

  public SequenceCodec2() {
    super();
    this.tag = 48;
  }

  @Override
  public void encode(BerCodec2 left) throws ErrorUtil {
    BerCodec2 buf = new BerCodec2();
    header.encode(buf);
    body.encode(buf);
    trailer.encode(buf);

    // The tag is applied after all three parts are in buf, so it wraps the finished content.
    buf.setExplicitTag(tag);
    left.writeRaw(buf.toEncodedBytes(), buf.isDefinite(), buf.getByteCount(), buf.hasEndMarker());
  }

  @Override
  public void decode(BerCodec2 right) throws ErrorUtil {
    BerCodec2 buf = right.duplicate();
    verifyTag(buf);
    // Same order as encode: header, body, trailer.
    header.decode(buf);
    body.decode(buf);
    trailer.decode(buf);
    buf.skipEndMarker();
  }

  SessionBase header = new SessionBase();
  CompositeRecord body = new CompositeRecord();
  AsnElement trailer = new AsnElement();
}
