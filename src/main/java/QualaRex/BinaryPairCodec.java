/*
 * Tagged BER pair of two TimeValue fields; encode and decode both visit leftStream before
 * rightStream, and swapping either order breaks round trips.
 */
package QualaRex;

// ASN.1 SEQUENCE (tag 48) of two elements.
class BinaryPairCodec extends AsnElement {
  TimeValue leftStream = new TimeValue();
  TimeValue rightStream = new TimeValue();

  public BinaryPairCodec() {
    this.tag = 48;
  }

  @Override
  public void encode(BerCodec2 output) {
    // The children go into a scratch codec first, so their combined encoding exists before the tag
    // wraps it.
    BerCodec2 codec = new BerCodec2();
    this.leftStream.encode(codec);
    this.rightStream.encode(codec);
    codec.setExplicitTag(this.tag);
    output.writeRaw(codec.toEncodedBytes(), codec.isDefinite(),
                    codec.getByteCount(), codec.hasEndMarker());
  }

  @Override
  public void decode(BerCodec2 stream) {
    BerCodec2 codec = stream.duplicate();
    verifyTag(codec);
    this.leftStream.decode(codec);
    this.rightStream.decode(codec);

    codec.skipEndMarker();
  }
}
