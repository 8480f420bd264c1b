/*
 * Encodes byte data normally, but for null or empty data only switches the codec to indefinite
 * form; decodes only when the codec lacks an input stream.
 */
package QualaRex;

class EmptyGuardFilter extends ByteArrayValue {
   @Override
   public void encode(BerCodec2 codec) throws ErrorUtil {
      if (this.data == null || this.data.length == 0) {
         codec.setDefinite(false);
      } else {
         super.encode(codec);
      }

   }

   @Override
   public void decode(BerCodec2 codec) throws ErrorUtil {
      if (!codec.hasInputStream()) {
         super.decode(codec);
      }
   }
}
