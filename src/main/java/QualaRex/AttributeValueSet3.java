package QualaRex;

/**
 * A SET OF whose elements are encoded in list order with no sorting, then wrapped under tag 49
 * (0x31).
 */
class AttributeValueSet3 extends AbstractSequence {

  public AttributeValueSet3() { super(); this.expectedTag = 49; }

  @Override
  public void encode(DerBuffer dest) throws AsnException {
    DerBuffer buf = new DerBuffer();
    int i;
    for (i = 0; i < elements.size(); i++) {
      // Any element that is not an AbstractBerElement aborts the whole encode before the tag is
      // written.
      if (!(elements.get(i) instanceof AbstractBerElement))
        throw new AsnException(222, "Type validation error in SetOfAttributeValues.");
      ((AbstractBerElement) elements.get(i)).encode(buf);
    }
    // The children are encoded first so the tag is written over the finished content.
    buf.writeTag(expectedTag);
    dest.writeBytes(buf.toByteArray());
  }

  @Override
  protected AbstractBerElement createElement() { return new AbstractBerElement(); }
}
