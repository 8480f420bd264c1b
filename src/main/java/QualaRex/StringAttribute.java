/*
 * ASN element holding one string value, written and read with tag 6 through BerCodec2.
 */
package QualaRex;

class StringAttribute extends AsnElement {

   String value;

   public StringAttribute() {
      tag = 6;
   }

   @Override
   public void encode( BerCodec2 buffer ) throws ErrorUtil {

      buffer.writeString( value, tag );

   }

   @Override
   public void decode( BerCodec2 buffer ) throws ErrorUtil {

      value = buffer.readString();
      checkTag( buffer );

   }

}
