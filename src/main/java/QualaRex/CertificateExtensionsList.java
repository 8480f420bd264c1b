/*
 * Encodes a list of certificate choices as one BER element tagged 49: each item writes itself into
 * a scratch codec, the joined bytes are wrapped with the tag, and the whole is written to the
 * caller's codec.
 */
package QualaRex;

class CertificateExtensionsList extends AbstractSequence
{
   public CertificateExtensionsList()
   {
      tag = 49;
   }

   @Override
   public void encode(BerCodec writer)
      throws CodedException
   {
      BerCodec buf = new BerCodec();

      for (int i = 0; i < items.size(); i++)
      {
         // Items are type-checked as BerDecoder2 before being cast to CertificateChoice.
         if (!(items.get(i) instanceof BerDecoder2))
            throw new CodedException(222, "Type validation error in ExtendedCertificatesAndCertificates.");

         CertificateChoice cert = (CertificateChoice) items.get(i);

         cert.encode(buf);
      }

      buf.wrapTag(tag);

      writer.write(buf.toByteArray());
   }

   @Override
   protected BerDecoder2 createElement()
   {
      return new CertificateChoice();
   }
}
