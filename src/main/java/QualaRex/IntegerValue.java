/*
 * Encodes an integer element under its expected tag, preferring value over content when value is
 * set.
 */
package QualaRex;

class IntegerValue extends BerDecoder2
{
  public IntegerValue()
  {
    // Default tag is 2 (INTEGER).
    expectedTag = 2;
  }

  @Override
  public void encode(BerCodec int4buffer) throws CodedException2
  {
    int4buffer.writeTagged(value != null ? value : content, expectedTag);
  }
}
