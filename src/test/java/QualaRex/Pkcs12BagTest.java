package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.pkcs.CertBag;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.MacData;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Pfx;
import org.bouncycastle.asn1.pkcs.SafeBag;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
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

  /**
   * A PFX without MAC, and a MAC without iteration count, end at their own length: the element
   * after them in the data is not read as the missing part. A PFX cut short is refused.
   */
  @Test
  void pfxOptionalPartsAreNotTakenFromTheNextElement() throws Exception
  {
    ContentInfo data = new ContentInfo(PKCSObjectIdentifiers.data, new DEROctetString(new byte[] { 0x30, 0 }));
    byte[] noMac = new Pfx(data, null).getEncoded("DER");
    DigestInfo digest = new DigestInfo(new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.3.14.3.2.26")), new byte[20]);
    byte[] withMac = new Pfx(data, new MacData(digest, new byte[8], 1)).getEncoded("DER");

    SequenceEncoder2 pfx = new SequenceEncoder2();
    assertEquals(noMac.length, pfx.parse(Arrays.copyOf(noMac, noMac.length + 2), 0));
    assertFalse(pfx.paddingField.isEnabled());

    byte[] followed = Arrays.copyOf(withMac, withMac.length + 3);
    followed[withMac.length] = 2;
    followed[withMac.length + 1] = 1;
    pfx = new SequenceEncoder2();
    assertEquals(withMac.length, pfx.parse(followed, 0));
    assertFalse(pfx.paddingField.trailer.isPresent());

    byte[] cut = Arrays.copyOf(withMac, withMac.length - 1);
    assertEquals(447, assertThrows(AsnException.class, () -> new SequenceEncoder2().decode(cut)).getErrorCode());
  }
}
