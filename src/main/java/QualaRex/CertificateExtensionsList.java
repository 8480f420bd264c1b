package QualaRex;

class CertificateExtensionsList extends SequenceType
{
   public CertificateExtensionsList()
   {
      tag = 49;
   }

   @Override
   public void encode(Asn1Reader writer)
      throws CodedException
   {
      Asn1Reader buf = new Asn1Reader();

      for (int i = 0; i < items.size(); i++)
      {
         // Items are type-checked as Asn1Element before being cast to ParsedCertificate.
         if (!(items.get(i) instanceof Asn1Element))
            throw new CodedException(222, "Type validation error in ExtendedCertificatesAndCertificates.");

         ParsedCertificate cert = (ParsedCertificate) items.get(i);

         cert.encode(buf);
      }

      // Certificates are encoded one after another into a buffer, then wrapped once in the set tag
      // 49.
      buf.wrapTag(tag);

      writer.write(buf.toByteArray());
   }

   @Override
   protected Asn1Element createElement()
   {
      return new ParsedCertificate();
   }
}
