/*
 * Encoding writes each entry into a sub-codec, tags it and copies the result raw into the caller's
 * codec. Decoding replaces the contents with generic AsnElement objects read from a duplicated
 * codec until EOF, then skips the end marker.
 */
package QualaRex;

import java.util.Vector;

/**
 * Encodes a SET (tag 49) of AsnElement entries.
 */
class SignerInfoSet2 extends AsnElement {
   Vector items = new Vector();

   public SignerInfoSet2() {
      super.tag = 49;
   }

   public void add(AsnElement value) {
      this.items.add(value);
   }

   public int count() {
      return this.items.size();
   }

   public AsnElement get(int index) {
      // An index outside 0 to count()-1 throws ArrayIndexOutOfBoundsException from Vector.get.
      return (AsnElement) items.get(index);
   }

   @Override
   public void encode(BerCodec2 codec) throws ErrorUtil {
      BerCodec2 sub = new BerCodec2();
      for (int i = 0; i < this.items.size(); i++) {
         // Any item that is not a AsnElement stops encoding with error 222 before the set tag is
         // written.
         if (!(this.items.get(i) instanceof AsnElement)) {
            throw new ErrorUtil(222, "Type validation error in SignerInfos.");
         }
         ((AsnElement) this.items.get(i)).encode(sub);
      }
      sub.setExplicitTag(super.tag);
      // The length form, byte count and end-marker state are copied from the sub-codec.
      codec.writeRaw(sub.toEncodedBytes(), sub.isDefinite(), sub.getByteCount(), sub.hasEndMarker());
   }

   @Override
   public void decode(BerCodec2 codec) throws ErrorUtil {
      BerCodec2 dec = codec.duplicate();
      verifyTag(dec);
      // Decoding discards earlier entries, and each decoded item is a plain AsnElement rather than
      // a more specific type.
      this.items = new Vector();
      while (!dec.isEof()) {
         AsnElement cer = new AsnElement();
         cer.decode(dec);
         this.items.add(cer);
      }
      dec.skipEndMarker();
   }
}
