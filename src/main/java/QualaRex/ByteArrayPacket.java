/*
 * Wraps a byte array as an element with tag 0x03: encode writes it as a tagged bit string, and
 * decode reads a bit string into payload and then checks the tag.
 */
package QualaRex;

class ByteArrayPacket extends AsnElement{
  byte[] payload = new byte[0]; //packaged into bit string.

  public ByteArrayPacket(){
    this.tag = 0x03;
  }

  public ByteArrayPacket(byte[] payload){
    this.tag = 0x03;
    this.payload = payload;
  }

  @Override
  public void encode(BerCodec2 out) 
    throws ErrorUtil
  {
    out.writeBitStringTagged(payload, tag);
  }

  @Override
  public void decode(BerCodec2 in) 
    throws ErrorUtil
  {
    payload = in.readBitString();
    checkTag(in);
  }
}
