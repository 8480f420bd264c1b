/*
 * Encodes and decodes a tagged composite of four sections held in fields. encode writes the
 * sections in a fixed order into a scratch codec and copies the tagged result into the caller's
 * codec. decode checks the tag on a duplicate and reads the sections in that same order, so the
 * two orders must change together.
 */
package QualaRex;

class CompositeSerializer extends AsnElement {
  SessionBase firstSection = new SessionBase();
  AsnElement secondSection = new AsnElement();
  AsnElement thirdSection = new AsnElement();
  ServerStarter fourthSection = new ServerStarter();

  public CompositeSerializer() {
    tag = 48;
  }

  @Override
  public void encode(BerCodec2 binary) throws ErrorUtil {
    BerCodec2 bb = new BerCodec2();
    firstSection.encode(bb);
    secondSection.encode(bb);
    thirdSection.encode(bb);
    fourthSection.encode(bb);

    bb.setExplicitTag(tag);
    binary.writeRaw(
      bb.toEncodedBytes(),
      bb.isDefinite(),
      bb.getByteCount(), bb.hasEndMarker());
  }

  @Override
  public void decode(BerCodec2 binary) throws ErrorUtil {
    BerCodec2 bb = binary.duplicate();
    verifyTag(bb);

    firstSection.decode(bb);
    secondSection.decode(bb);
    thirdSection.decode(bb);
    fourthSection.decode(bb);

    bb.skipEndMarker();
  }
}
