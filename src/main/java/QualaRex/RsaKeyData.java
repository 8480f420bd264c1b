package QualaRex;

/**
 * An RSA public key as ASN.1: SEQUENCE { modulus INTEGER, publicExponent INTEGER }.
 */
class RsaKeyData extends AsnElement
{
  EncodedIntegerValue modulus = new EncodedIntegerValue();
  EncodedIntegerValue publicExponent = new EncodedIntegerValue();

  public RsaKeyData()
  {
    tag = 48;
  }

  @Override
  public void encode(BerCodec2 output) throws ErrorUtil
  {
    BerCodec2 codec = new BerCodec2();
    modulus.encode(codec);
    publicExponent.encode(codec);
    codec.setExplicitTag(tag);
    output.writeRaw(codec.toEncodedBytes(), codec.isDefinite(),
                    codec.getByteCount(), codec.hasEndMarker());
  }

  @Override
  public void decode(BerCodec2 stream) throws ErrorUtil
  {
    BerCodec2 codec = stream.duplicate();
    verifyTag(codec);
    modulus.decode(codec);
    publicExponent.decode(codec);
    codec.skipEndMarker();
  }
}
