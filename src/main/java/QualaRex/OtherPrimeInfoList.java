package QualaRex;

/**
 * 
 * The OtherPrimeInfoList.
 */

class OtherPrimeInfoList extends AbstractSequence {

  public OtherPrimeInfoList() {
    // 48 is 0x30, the DER tag of a constructed SEQUENCE.
    tag = 48;
  }

  /**
   * Encoding to DER.
   *
   * @param der the buffer receiving the encoded sequence
   * @throws CodedException2 when an element is not of the expected type
   */
  @Override
  public void encode(BerCodec der) throws CodedException2 {
    BerCodec temp = new BerCodec();

    for (int i = 0; i < elements.size(); i++) {
      // A wrong element type throws 222 before anything reaches der.
      if (!(elements.get(i) instanceof CompositeCodec2))
        throw new CodedException2(222,
        "Type validation error in OtherPrimeInfos.");

      ((CompositeCodec2) elements.get(i)).encode(temp);
    }

    temp.writeTag(tag);
    der.writeContent(temp.toBytes());
  }

  /**
   * Create a new element for this specific sequence.
   *
   * @return the new element
   */
  @Override
  protected BerDecoder2 createElement() {
    return new CompositeCodec2();
  }
    
}
