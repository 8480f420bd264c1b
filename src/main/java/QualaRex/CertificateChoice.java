package QualaRex;

class CertificateChoice extends DefaultItem
{
  RecordCodec2 certificate = null;
  ConstructedBlock extendedCertificate = null;
  private boolean choiceResolved = false;

  public CertificateChoice()
  {
  }

  @Override
  public void encode(BerCodec buffer) throws CodedException2
  {
    if (certificate == null && extendedCertificate == null)
    {
      throw new CodedException2(226, 
        "None of the choices were specified in ExtendedCertificateOrCertificate.");
    }
    
    if (certificate != null)
    {
      certificate.encode(buffer);
    }
    else if (extendedCertificate != null)
    {
      extendedCertificate.encode(buffer);
    }
  }

  /**
   * A choice that is already decoded is skipped, and derPtr is returned unchanged.
   */
  @Override
  public int parse(byte[] buffer, int derPtr)
  {
    if (decoded)
      return derPtr;

    certificate = null;
    extendedCertificate = null;
    choiceResolved = false;

    // This class is part of a choice. We need to determine the
    // first byte of the ASN.1 value (in order to determine which
    // object we need to use to decode the value.)
    if (choiceResolved == false)
    {
      // At the end of the buffer nothing is decoded, and both choices stay null.
      if (derPtr >= buffer.length)
      {
        return derPtr;
      }
      // The first tag byte selects the choice: 0xa0 decodes as ConstructedBlock and 0x30 as
      // RecordCodec2. Any other tag throws error 222.
      if (peekTag(buffer, derPtr) == 0xa0)
      {
        extendedCertificate = new ConstructedBlock();
        choiceResolved = true;
      }
      else if (peekTag(buffer, derPtr) == 0x30)
      {
        certificate = new RecordCodec2();
        choiceResolved = true;
      }
      else
        throw new CodedException2(222, 
          "Unrecognized ASN type found in ExtendedCertificateOrCertificate.");
    }

    // The offset, the length and the decoded flag are copied from the chosen item, so this wrapper
    // reports the same span.
    if (extendedCertificate != null)
    {
      derPtr = extendedCertificate.decode(buffer, derPtr);
      offset = extendedCertificate.offset;
      length = extendedCertificate.length;
      setDone(extendedCertificate.decoded);
    }
    else if (certificate != null)
    {
      derPtr = certificate.decode(buffer, derPtr);
      offset = certificate.offset;
      length = certificate.length;
      setDone(certificate.decoded);
    }

    return derPtr;
  }
}
