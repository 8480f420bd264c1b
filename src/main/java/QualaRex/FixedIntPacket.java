/*
 * Encodes an element with tag 0x02 as raw bytes, using value when it is non-null and content
 * otherwise.
 */
package QualaRex;

  class FixedIntPacket extends BerDecoder2
  {

    public FixedIntPacket(){
      this.tag = 0x02;
    }

    @Override
    public void encode(BerCodec out)
      throws EncodingException
    {
      out.writeRawBytes(value != null ? value : content, tag);
    }

  }
