package QualaRex;

import java.util.Vector;

/**
 * Encodes a SET (tag 49) of SignerInfo entries.
 */
class SignerInfoSet2 extends AsnElement {
   Vector items = new Vector();

   public SignerInfoSet2() {
      super.tag = 49;
   }

   public void add(SignerInfo value) {
      this.items.add(value);
   }

   public int count() {
      return this.items.size();
   }

   public SignerInfo get(int index) {
      return (SignerInfo) items.get(index);
   }

   @Override
   public void encode(BerCodec2 codec) throws ErrorUtil {
      BerCodec2 sub = new BerCodec2();
      for (int i = 0; i < this.items.size(); i++) {
         // Any item that is not a SignerInfo stops encoding with error 222 before the set tag is
         // written.
         if (!(this.items.get(i) instanceof SignerInfo)) {
            throw new ErrorUtil(222, "Type validation error in SignerInfos.");
         }
         ((SignerInfo) this.items.get(i)).encode(sub);
      }
      sub.setExplicitTag(super.tag);
      codec.writeRaw(sub.toEncodedBytes(), sub.isDefinite(), sub.getByteCount(), sub.hasEndMarker());
   }

   @Override
   public void decode(BerCodec2 codec) throws ErrorUtil {
      // Decodes from a copy of the codec and replaces any previous items; an empty set gives zero
      // items.
      BerCodec2 dec = codec.duplicate();
      verifyTag(dec);
      this.items = new Vector();
      while (!dec.isEof()) {
         SignerInfo cer = new SignerInfo();
         cer.decode(dec);
         this.items.add(cer);
      }
      dec.skipEndMarker();
   }
}
