package QualaRex;

import java.util.Vector;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * The certificates of a PKCS#7 SignedData structure, read with the Bouncy Castle ASN.1 classes.
 */
class SignedData
{
  /** The certificates, as CertificateItem objects, in the order of the structure. */
  Vector certificates = new Vector();

  /**
   * Reads a PKCS#7 ContentInfo; returns null when its content is not SignedData. Data that is not
   * a ContentInfo at all is refused with code 271.
   */
  static SignedData fromContentInfo(byte[] data)
  {
    ContentInfo info;
    try
    {
      info = ContentInfo.getInstance(ASN1Primitive.fromByteArray(data));
    }
    catch (Exception ex)
    {
      throw new EncodingException(ex, 271, "Blob is not a correct PKCS7 structure.");
    }
    if (!PKCSObjectIdentifiers.signedData.equals(info.getContentType()))
      return null;
    SignedData sd = new SignedData();
    ASN1Set certs = org.bouncycastle.asn1.pkcs.SignedData.getInstance(info.getContent()).getCertificates();
    for (int i = 0; certs != null && i < certs.size(); i++)
    {
      CertificateItem item = new CertificateItem();
      try
      {
        item.setEncoded(certs.getObjectAt(i).toASN1Primitive().getEncoded("DER"));
      }
      catch (java.io.IOException ex)
      {
        throw new EncodingException(ex, 271, "Blob is not a correct PKCS7 structure.");
      }
      sd.certificates.add(item);
    }
    return sd;
  }
}
