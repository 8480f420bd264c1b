/*
 * Encodes and decodes a tagged element whose content is two child elements, always in the same
 * order. Encoding writes both children into a scratch buffer, wraps that buffer with this
 * element's tag, and emits the result. Decoding reads the children in that same order and stops at
 * the first incomplete one.
 */
package QualaRex;

class FrameCodec extends BerDecoder2
{
  BerDecoder2 firstBlock = new BerDecoder2();
  BerDecoder2 secondBlock = new BerDecoder2();
  public FrameCodec()
  {
    this.tag = 0x30;
  }
  @Override
  public void encode(BerCodec data) throws EncodingException
  {
    // The scratch buffer collects both children so the wrapper can hold their combined content.
    BerCodec cres = new BerCodec();
    this.firstBlock.encode(cres);
    this.secondBlock.encode(cres);
    cres.wrap(this.tag);
    data.write(cres.toByteArray());
  }
 @Override
 protected int decodeContent(byte[] src, int begin)
  {
    // stop as soon as an element could not be read completely
    begin = this.firstBlock.decode(src, begin);
    if (this.firstBlock.complete == false)
    {
      // Returns the position reached so far; finishParse is skipped, so the element stays
      // incomplete until more bytes arrive.
      return begin;
    }
    begin = this.secondBlock.decode(src, begin);
    if (this.secondBlock.complete == false)
    {
      return begin;
    }
    return finishParse(src, begin);
  }
}
