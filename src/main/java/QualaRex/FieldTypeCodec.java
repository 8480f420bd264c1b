/*
 * A fixed-value encoder whose constructor sets its tag to 22.
 */
package QualaRex;

class FieldTypeCodec extends FixedValueEncoder {

   public FieldTypeCodec() {
      tag = 22;
   }
}
