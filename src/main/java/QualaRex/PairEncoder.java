/*
 * Encodes and decodes a tag-48 structure made of two fixed-integer parts, tagPart followed by
 * lengthPart, always in that order.
 */
package QualaRex;

class PairEncoder extends BerDecoder2 {
   FixedIntPacket tagPart = new FixedIntPacket();
   FixedIntPacket lengthPart = new FixedIntPacket();

   public PairEncoder() {
      tag = 48;
   }

   @Override
   public void encode (BerCodec parent) throws EncodingException  {
      // The parts are written into a separate codec first so the tag can wrap them before the
      // result is appended to the parent.
      BerCodec dw = new BerCodec();
      tagPart.encode (dw);
      lengthPart.encode (dw);
      dw.setTag (tag);
      parent.appendBytes (dw.encodeResult()); 
   }

   @Override
   protected int decodeContent (byte[] source, int pos) {
      // If either part is incomplete, the position reached is returned and skipEndOfContents is
      // not called.
      pos = tagPart.decode (source, pos);
      if (!tagPart.complete) {
         return pos;
      }
      pos = lengthPart.decode (source, pos);
      if (!lengthPart.complete) {
         return pos;
      }
      
      return skipEndOfContents (source, pos);
   }

}
