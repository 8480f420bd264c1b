/*
 * Encodes and decodes a BER SEQUENCE (tag 48) of nine integers in fixed order, a leading
 * Asn1Integer2 followed by eight IntegerValue fields, then an optional other-prime list. Decoding
 * runs field by field and stops at the first field that reports it is not decoded, returning the
 * offset reached. The checked flag makes the presence test for the optional list happen once.
 */
package QualaRex;

class IntegerSequenceElement extends BerDecoder2
{

  Asn1Integer2 headerFilter = new Asn1Integer2();
  IntegerValue modulus = new IntegerValue();
  IntegerValue publicExponent = new IntegerValue();
  IntegerValue privateExponent = new IntegerValue();
  IntegerValue prime1 = new IntegerValue();
  IntegerValue prime2 = new IntegerValue();
  IntegerValue exponent1 = new IntegerValue();
  IntegerValue exponent2 = new IntegerValue();
  IntegerValue coefficient = new IntegerValue();
  OtherPrimeInfoList transformer = new OtherPrimeInfoList();
  private boolean checked = false;


  public IntegerSequenceElement()
  {
    expectedTag = 48;
    // The other-prime list is absent until its SEQUENCE tag is seen.
    transformer.setPresent(false);
  }

  @Override
  public void encode(BerCodec output) throws CodedException2
  {
    // Fields are written into a separate buffer first, so that the whole contents can be wrapped
    // with tag 48 before anything reaches the output.
    BerCodec contents = new BerCodec();
    headerFilter.encode(contents);
    modulus.encode(contents);
    publicExponent.encode(contents);
    privateExponent.encode(contents);
    prime1.encode(contents);
    prime2.encode(contents);
    exponent1.encode(contents);
    exponent2.encode(contents);
    coefficient.encode(contents);
    if (transformer.isPresent())
    {
      // The list is written only when it is marked present, and it is written with tag 160.
      transformer.setTag(160);
      transformer.encode(contents);
    }
    contents.wrap(expectedTag);
    output.write(contents.toByteArray());
  }

  @Override
  protected int parseContent(byte[] bs, int i)
  {
    int offset = headerFilter.decode(bs, i);
    if (!headerFilter.decoded)
    {
      return offset;
    }
    offset = modulus.decode(bs, offset);
    if (!modulus.decoded)
    {
      return offset;
    }
    offset = publicExponent.decode(bs, offset);
    if (!publicExponent.decoded)
    {
      return offset;
    }
    offset = privateExponent.decode(bs, offset);
    if (!privateExponent.decoded)
    {
      return offset;
    }
    offset = prime1.decode(bs, offset);
    if (!prime1.decoded)
    {
      return offset;
    }
    offset = prime2.decode(bs, offset);
    if (!prime2.decoded)
    {
      return offset;
    }
    offset = exponent1.decode(bs, offset);
    if (!exponent1.decoded)
    {
      return offset;
    }
    offset = exponent2.decode(bs, offset);
    if (!exponent2.decoded)
    {
      return offset;
    }
    offset = coefficient.decode(bs, offset);
    if (!coefficient.decoded)
    {
      return offset;
    }
    if (!checked)
    {
      // If the coefficient ends the input, the element finishes without the list and checked stays
      // false, so no byte past the end is read.
      if (offset >= bs.length)
      {
        return parseEnd(bs, offset);
      }
      checkFirstBytes(bs, offset);
    }
    if (transformer.isPresent())
    {
      offset = transformer.decode(bs, offset);
      if (!transformer.decoded)
      {
        return offset;
      }
    }
    return parseEnd(bs, offset);
  }

  private void checkFirstBytes(byte[] bs, int i)
  {
    // a trailing SEQUENCE (tag 48) marks the optional list as present
    if (readUnsigned(bs, i) == 48)
    {
      transformer.setPresent(true);
    }
    checked = true;
  }
}
