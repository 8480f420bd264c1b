package QualaRex;

class DualCodec
  extends AbstractBerElement
{
  IntegerValue first = new IntegerValue();
  IntegerValue second = new IntegerValue();
  
  public DualCodec()
  {
    // Tag 48 is the DER constructed SEQUENCE tag.
    expectedTag = 48;
  }
  
  /**
   * Encodes both integers into a buffer and then wraps them, so the outer length covers the full
   * contents.
   */
  @Override
  public void encode(DerBuffer out) throws AsnException
  {
    DerBuffer buffer = new DerBuffer();
    

    first.encode(buffer);
    
    second.encode(buffer);
    
    buffer.wrapWithTag(expectedTag);
    
    out.writeBytes(buffer.toByteArray());
  }
  
  @Override
  protected int parseContent(byte[] source, int offset) {
    offset = first.parse(source, offset);
    if (!first.complete) { return offset;
    }
    offset = second.parse(source, offset);
    if (!second.complete) { return offset;
    }
    return parseEnd(source, offset);
  }
}
