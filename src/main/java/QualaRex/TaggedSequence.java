/*
 * Models an ASN.1 SEQUENCE (tag 48) with six fixed fields and two optional context-tagged fields:
 * [0] (tag 160) after the third field and [1] (tag 161) at the end. encode writes the fields in
 * order into a fresh codec, including the optional ones only when enabled, and then writes the
 * sequence tag. parseContent reads the fields one after another and returns the offset reached
 * when a field is not yet done. It decides once for each optional field whether that field is
 * present by looking at its first byte.
 */
package QualaRex;

class TaggedSequence extends BerDecoder2 {
   Asn1Integer2 versionField = new Asn1Integer2();
   TaggedSequence3 lengthField = new TaggedSequence3();
   TransformBase serialField = new TransformBase();
   SetOfAttributeValuesEncoder tag0Field = new SetOfAttributeValuesEncoder();
   BerDecoder2 valueField = new BerDecoder2();
   DefaultHandler extensionField = new DefaultHandler();
   BerDecoder2 tag1Field = new BerDecoder2();

   private boolean tag0Seen = false;
   private boolean tag1Seen = false;

   public TaggedSequence() {
      super.expectedTag = 48;

      // Both optional fields start disabled; parsing enables one only when its tag byte is seen.
      tag0Field.setEnabled(false);
      tag1Field.setEnabled(false);

      tag0Field.expectedTag = 160;
      tag1Field.expectedTag = 161;
   }

   @Override
   public void encode(BerCodec buf) throws CodedException2 {
      BerCodec ms = new BerCodec();

      versionField.encode(ms);

      lengthField.encode(ms);

      serialField.encode(ms);

      if (tag0Field.isEnabled()) {
         // The tag is set again just before writing, so the optional field is always written with
         // 160 whatever expectedTag holds.
         tag0Field.setExpectedTag(160);
         tag0Field.encode(ms);
      }

      valueField.encode(ms);

      extensionField.encode(ms);

      if (tag1Field.isEnabled()) {
         tag1Field.setExpectedTag(161);
         tag1Field.encode(ms);
      }

      ms.writeTag(super.expectedTag);
      buf.writeBytes(ms.toBytes());
   }

   @Override
   protected int parseContent(byte[] buf, int offset) {
      int ofs = offset;

      ofs = versionField.parse(buf, ofs);
      // Each required field must be done before the next is tried; otherwise the offset reached so
      // far is returned.
      if (!versionField.done)
         return ofs;

      ofs = lengthField.parse(buf, ofs);
      if (!lengthField.done)
         return ofs;

      ofs = serialField.parse(buf, ofs);
      if (!serialField.done)
         return ofs;

      // The presence check for [0] runs once, and only when there is a byte to inspect. tag0Seen
      // keeps the decision across later calls.
      if (!tag0Seen) {
         if (ofs >= buf.length)
            return ofs;
         detectTag0(buf, ofs);
      }
      if (tag0Field.isEnabled()) {
         ofs = tag0Field.parse(buf, ofs);
      }

      ofs = valueField.parse(buf, ofs);
      if (!valueField.done)
         return ofs;

      ofs = extensionField.parse(buf, ofs);
      if (!extensionField.done)
         return ofs;

      // [1] is looked for only if bytes remain after the extension field.
      if (ofs < buf.length) {
         if (!tag1Seen) {
            detectTag1(buf, ofs);
         }
         if (tag1Field.isEnabled())
            ofs = tag1Field.parse(buf, ofs);
      }

      return parseEnd(buf, ofs);
   }

   protected void detectTag0(byte[] buf, int offset) {
      // Presence depends on the exact byte 160 (0xA0, context-specific constructed [0]). Any other
      // byte means the field is absent, and the byte is left for the value field.
      int b = readUnsigned(buf, offset);
      if (b == 160)
         tag0Field.setEnabled(true);
      else
         tag0Field.setEnabled(false);
      tag0Seen = true;
   }

   protected void detectTag1(byte[] buf, int offset) {
      int b = readUnsigned(buf, offset);
      // Likewise, only byte 161 (0xA1) enables the trailing [1] field.
      if (b == 161)
         tag1Field.setEnabled(true);
      else
         tag1Field.setEnabled(false);
      tag1Seen = true;
   }
}
