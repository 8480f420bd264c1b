package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.pkcs.CertBag;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SafeBag;
import org.junit.jupiter.api.Test;

class Pkcs12BagTest
{
  /** A PKCS#12 certificate bag made by another library is read back to the certificate bytes. */
  @Test
  void certBagDecodesToCertificateBytes() throws Exception
  {
    byte[] cert = new byte[] { 0x30, 0x03, 0x02, 0x01, 0x07 };
    byte[] der = new SafeBag(PKCSObjectIdentifiers.certBag,
        new CertBag(PKCSObjectIdentifiers.x509Certificate, new DEROctetString(cert))).getEncoded("DER");

    ContentInfoParser bag = new ContentInfoParser();
    bag.decode(der);

    assertEquals("1.2.840.113549.1.12.10.1.3", bag.oidReader.oid);
    CertBagDecoder certBag = (CertBagDecoder) bag.sequence.inner;
    assertEquals("1.2.840.113549.1.9.22.1", certBag.oid.oid);
    assertArrayEquals(cert, ((RawBytesElement) certBag.value.inner).content);
  }

  /** A bag of a type the readers do not know (here a plain key bag) is refused, not read past. */
  @Test
  void bagOfAnotherTypeIsRefused() throws Exception
  {
    byte[] der = new SafeBag(PKCSObjectIdentifiers.keyBag, new DEROctetString(new byte[] { 1, 2, 3 })).getEncoded("DER");

    assertEquals(224, assertThrows(CodedException2.class, () -> new ContentInfoParser().decode(der)).getErrorCode());
    assertEquals(224, assertThrows(CodedException.class, () -> new Asn1ContentInfo().decode(der)).getCode());
  }
}
