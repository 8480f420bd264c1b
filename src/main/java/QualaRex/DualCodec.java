/*
 * Encodes and incrementally parses a BER sequence (tag 48) of exactly two integers.
 */
package QualaRex;

class DualCodec
  extends BerDecoder2
{
  IntegerValue first = new IntegerValue();
  IntegerValue second = new IntegerValue();
  
  public DualCodec()
  {
    expectedTag = 48;
  }
  
  @Override
  public void encode(BerCodec out) throws AsnException
  {
    BerCodec buffer = new BerCodec();
    

    first.encode(buffer);
    
    second.encode(buffer);
    
    // Both integers are buffered first so that the tag wraps their combined content.
    buffer.wrapWithTag(expectedTag);
    
    out.writeBytes(buffer.toByteArray());
  }
  
  @Override
  protected int parseContent(byte[] source, int offset) {
    offset = first.parse(source, offset);
    // If an integer is incomplete, the offset reached so far is returned without parsing further;
    // parseEnd runs only after both integers are complete.
    if (!first.complete) { return offset;
    }
    offset = second.parse(source, offset);
    if (!second.complete) { return offset;
    }
    return parseEnd(source, offset);
  }
}
