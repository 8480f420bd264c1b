package QualaRex;

/**
 * A BIT STRING (tag 3). bits holds the content octets: the count of unused bits in the last
 * octet, then the bit octets.
 */
class BitStringValue extends BerDecoder2
{
  byte[] bits = new byte[] { 0 };

  public BitStringValue()
  {
    expectedTag = 3;
    tag = 3;
  }

  @Override
  public void encode(BerCodec codec) throws AsnException
  {
    codec.writeBitString(bits, 3);
  }

  @Override
  protected void onComplete()
  {
    bits = content;
  }
}
