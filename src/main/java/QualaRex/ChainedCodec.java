/*
 * Encodes and decodes a BER sequence holding a string attribute followed by an optional element.
 */
package QualaRex;

class ChainedCodec
  extends AsnElement
{
  StringAttribute head = new StringAttribute();
  public AsnElement tail = new AsnElement();
  
  public ChainedCodec()
  {
    // 48 is the BER universal constructed SEQUENCE tag.
    tag = 48;


    // The tail's tag is not checked, so any element type can follow the head.
    tail.setValidateTag(false);
    tail.setPresent(true);
  }
  
  @Override
  public void encode(BerCodec2 out) throws ErrorUtil
  {
    BerCodec2 data = new BerCodec2();
    
    head.encode(data);
    

    if (tail.isPresent()) {
      tail.encode(data);
    }
    
    // Both parts are buffered first so that the sequence tag wraps their combined content.
    data.setExplicitTag(tag);
    

    out.writeRaw(data.toEncodedBytes(), data.isDefinite(), data.getByteCount(), data.hasEndMarker());
  }
  






  @Override
  public void decode(BerCodec2 in)
    throws ErrorUtil
  {
    BerCodec2 data = in.duplicate();
    
    verifyTag(data);
    

    head.decode(data);
    

    // Presence is inferred from leftover content: when nothing follows the head, the tail is
    // marked absent and decoding stops.
    tail.setPresent(!data.isEof());
    if (!tail.isPresent()) {
      data.skipEndMarker();
      
      return;
    }
    tail.decode(data);
    tail.readTag(data);
    

    data.skipEndMarker();
  }
}
