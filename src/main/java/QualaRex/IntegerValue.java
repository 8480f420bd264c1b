package QualaRex;

class IntegerValue extends BerDecoder2
{
  public IntegerValue()
  {
    // Default value length is 2.
    valueLength = 2;
  }

  @Override
  public void encode(BerCodec int4buffer) throws CodedException2
  {
    int4buffer.writeTagged(content, valueLength);
  }
}
