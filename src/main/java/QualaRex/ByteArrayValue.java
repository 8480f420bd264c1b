/*
 * Wraps a byte array as an element with tag 4. Encoding writes the bytes under that tag, and
 * decoding reads the value before checking the tag.
 */
package QualaRex;

class ByteArrayValue extends AsnElement
{
  byte[] data;

  public ByteArrayValue()
  {
    tag = 4;
    data = new byte[0];
  }

  public ByteArrayValue(byte[] srcData)
  {
    tag = 4;
    data = srcData;
  }

  @Override
  public void encode(BerCodec2 berWriter) throws ErrorUtil
  {
    berWriter.writeBytesWithTag(data, tag);
  }

  @Override
  public void decode(BerCodec2 berReader) throws ErrorUtil
  {
    data = berReader.readValue();
    checkTag(berReader);
  }
}
