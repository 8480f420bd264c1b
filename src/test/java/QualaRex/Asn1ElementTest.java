package QualaRex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.KeyPairGenerator;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.junit.jupiter.api.Test;

/** The ASN.1 elements read from and written to BerCodec2 (X.509 parts). */
class Asn1ElementTest
{
  private static byte[] rsaAlgorithmIdentifier() throws Exception
  {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(1024);
    byte[] spki = generator.generateKeyPair().getPublic().getEncoded();
    return SubjectPublicKeyInfo.getInstance(spki).getAlgorithm().getEncoded("DER");
  }

  @Test
  void algorithmIdentifierOfARealKeyIsReadAndWrittenBackUnchanged() throws Exception
  {
    byte[] der = rsaAlgorithmIdentifier();
    ChainedCodec algorithm = new ChainedCodec();
    algorithm.decode(der);
    assertEquals("1.2.840.113549.1.1.1", algorithm.head.value);
    // The NULL parameters keep the tag they were read with.
    assertEquals(5, algorithm.tail.tag);
    assertArrayEquals(der, algorithm.getEncoded());
  }

  @Test
  void validityKeepsUtcAndGeneralizedTimes() throws Exception
  {
    byte[] der = new DERSequence(new ASN1Encodable[] {
        new DERUTCTime("260101120000Z"), new DERGeneralizedTime("20600101120000Z") }).getEncoded();
    BinaryPairCodec validity = new BinaryPairCodec();
    validity.decode(der);
    assertEquals("260101120000Z", validity.leftStream.timeString);
    assertEquals(23, validity.leftStream.tag);
    assertEquals("20600101120000Z", validity.rightStream.timeString);
    assertEquals(24, validity.rightStream.tag);
    assertArrayEquals(der, validity.getEncoded());
  }

  @Test
  void corruptDerIsRefused() throws Exception
  {
    byte[] der = rsaAlgorithmIdentifier();
    byte[] truncated = java.util.Arrays.copyOf(der, der.length - 3);
    ErrorUtil e = assertThrows(ErrorUtil.class, () -> new ChainedCodec().decode(truncated));
    assertEquals(447, e.getCode());

    byte[] wrongTag = der.clone();
    wrongTag[0] = 0x31;
    e = assertThrows(ErrorUtil.class, () -> new ChainedCodec().decode(wrongTag));
    assertEquals(222, e.getCode());
  }
}
