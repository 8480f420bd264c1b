/*
 * An ASN.1 SET (tag 49) holding CompositeRecord entries. encode writes each entry into a separate
 * codec, tags that buffer and copies it raw into the caller's codec. decode reads entries from a
 * duplicate of the codec until it reports EOF.
 */
package QualaRex;

import java.util.Vector;

class ExtendedCertificates extends AsnElement {
   Vector items = new Vector();

   public ExtendedCertificates() {
      super.tag = 49;
   }

   public void add(CompositeRecord value) {
      this.items.add(value);
   }

   public int count() {
      return this.items.size();
   }

   @Override
   public void encode(BerCodec2 codec) throws ErrorUtil {
      BerCodec2 sub = new BerCodec2();
      for (int i = 0; i < this.items.size(); i++) {
         // The check accepts any content info, yet the cast below needs a CompositeRecord, so
         // another subtype fails with ClassCastException instead of error 222.
         if (!(this.items.get(i) instanceof AsnElement)) {
            throw new ErrorUtil(222, "Type validation error in ExtendedCertificatesAndCertificates.");
         }
         ((CompositeRecord) this.items.get(i)).encode(sub);
      }
      sub.setExplicitTag(super.tag);
      // The definite-length flag, byte count and end-marker state are taken from the sub-codec, so
      // the outer write reflects how the set was built.
      codec.writeRaw(sub.toEncodedBytes(), sub.isDefinite(), sub.getByteCount(), sub.hasEndMarker());
   }

   @Override
   public void decode(BerCodec2 codec) throws ErrorUtil {
      BerCodec2 dec = codec.duplicate();
      verifyTag(dec);
      // Any entries added earlier are discarded before decoding.
      this.items = new Vector();
      while (!dec.isEof()) {
         CompositeRecord cer = new CompositeRecord();
         cer.decode(dec);
         this.items.add(cer);
      }
      // The end marker is skipped only after the loop has consumed every entry up to EOF.
      dec.skipEndMarker();
   }
}
