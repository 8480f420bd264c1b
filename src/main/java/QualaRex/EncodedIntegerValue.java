/*
 * Holds an ASN.1 INTEGER (tag 2) as raw content bytes read and written through BerCodec2; getValue
 * reads them as unsigned, so a single 0xFF byte yields 255.
 */
package QualaRex;

import java.math.BigInteger;

class EncodedIntegerValue extends AsnElement {
   byte[] payload = null;

   public BigInteger getValue() {
      return new BigInteger(1, this.payload);
   }

   public EncodedIntegerValue() {
      this.tag = 2;
   }

   @Override
   public void encode(BerCodec2 codec) throws ErrorUtil {
      codec.writeBytesWithTag(this.payload, this.tag);
   }

   @Override
   public void decode(BerCodec2 codec) throws ErrorUtil {
      this.payload = codec.readValue();
      this.checkTag(codec);
   }
}
