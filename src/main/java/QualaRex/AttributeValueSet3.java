package QualaRex;

/**
 * A SET OF whose elements are encoded in list order with no sorting, then wrapped under tag 49
 * (0x31).
 */
class AttributeValueSet3 extends AbstractSequence {

  public AttributeValueSet3() { super(); this.expectedTag = 49; }

  @Override
  public void encode(BerCodec dest) throws AsnException {
    BerCodec buf = new BerCodec();
    int i;
    for (i = 0; i < elements.size(); i++) {
      // Any element that is not an BerDecoder2 aborts the whole encode before the tag is
      // written.
      if (!(elements.get(i) instanceof BerDecoder2))
        throw new AsnException(222, "Type validation error in SetOfAttributeValues.");
      ((BerDecoder2) elements.get(i)).encode(buf);
    }
    // The children are encoded first so the tag is written over the finished content.
    buf.writeTag(expectedTag);
    dest.writeBytes(buf.toByteArray());
  }

  @Override
  protected BerDecoder2 createElement() { return new BerDecoder2(); }
}
