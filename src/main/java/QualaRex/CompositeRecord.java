/*
 * Encodes and decodes a constructed SEQUENCE made of three children: a header, a payload and a
 * trailer. They are written and read in that fixed order, so decode mirrors encode.
 */
package QualaRex;

class CompositeRecord extends AsnElement
{
  AsnElement  header = new AsnElement();
  ChainedCodec  payload = new ChainedCodec();
  ByteArrayPacket  trailer = new ByteArrayPacket();

  public CompositeRecord()
  {
    tag = 0x30; // constructed SEQUENCE
  }

  @Override
  public void encode(BerCodec2 writer) throws ErrorUtil
  {
    // The children are encoded into a separate writer first, so the outer tag and length can be
    // put around their combined bytes in one raw write.
    BerCodec2 nestedWriter = new BerCodec2();
    header.encode(nestedWriter);
    payload.encode(nestedWriter);
    trailer.encode(nestedWriter);

    nestedWriter.setExplicitTag(tag);
    writer.writeRaw(nestedWriter.toEncodedBytes(),
        nestedWriter.isDefinite(),
        nestedWriter.getByteCount(),
        nestedWriter.hasEndMarker());
  }

  @Override
  public void decode(BerCodec2 reader) throws ErrorUtil
  {
    BerCodec2 nestedReader = reader.duplicate();
    verifyTag(nestedReader);
    
    header.decode(nestedReader);
    payload.decode(nestedReader);
    trailer.decode(nestedReader);

    nestedReader.skipEndMarker();
  }
}
