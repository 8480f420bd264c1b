package QualaRex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.jupiter.api.Test;

/** The DER elements parsed from byte arrays and written to BerCodec (PKCS#1 keys, X.509 extensions). */
class DerElementTest
{
  private static RSAPrivateCrtKey rsaKey() throws Exception
  {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(1024);
    return (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
  }

  private static byte[] pkcs1(RSAPrivateCrtKey key) throws Exception
  {
    return PrivateKeyInfo.getInstance(key.getEncoded()).parsePrivateKey().toASN1Primitive().getEncoded("DER");
  }

  @Test
  void pkcs1PrivateKeyIsReadAndWrittenBackUnchanged() throws Exception
  {
    RSAPrivateCrtKey key = rsaKey();
    byte[] der = pkcs1(key);
    IntegerSequenceElement rsa = new IntegerSequenceElement();
    rsa.decode(der);
    assertEquals(key.getModulus(), new BigInteger(rsa.modulus.content));
    assertEquals(key.getPublicExponent(), new BigInteger(rsa.publicExponent.content));
    assertEquals(key.getPrivateExponent(), new BigInteger(rsa.privateExponent.content));
    assertEquals(key.getCrtCoefficient(), new BigInteger(rsa.coefficient.content));
    assertArrayEquals(der, rsa.getBytes());
  }

  @Test
  void criticalExtensionKeepsItsFlagAndValue() throws Exception
  {
    byte[] usage = new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyCertSign).getEncoded();
    byte[] der = new Extension(Extension.keyUsage, true, usage).getEncoded();
    CertExtension extension = new CertExtension();
    extension.decode(der);
    assertEquals("2.5.29.15", extension.getOid());
    assertTrue(extension.isCritical());
    assertArrayEquals(usage, extension.getValue());
    assertArrayEquals(der, extension.getBytes());
    assertArrayEquals(der, new CertExtension("2.5.29.15", usage, true).getBytes());
  }

  @Test
  void corruptDerIsRefused() throws Exception
  {
    byte[] der = pkcs1(rsaKey());
    AsnException e = assertThrows(AsnException.class, () -> new IntegerSequenceElement().decode(Arrays.copyOf(der, der.length - 5)));
    assertEquals(447, e.getErrorCode());

    byte[] wrongTag = der.clone();
    wrongTag[0] = 0x31;
    e = assertThrows(AsnException.class, () -> new IntegerSequenceElement().decode(wrongTag));
    assertEquals(222, e.getErrorCode());
  }

  @Test
  void optionalTrailingElementWrittenWithTagA0IsRead() throws Exception
  {
    // nine INTEGERs, then the optional element as the encoder writes it: [0] holding one SEQUENCE
    byte[] der = { 0x30, 0x28, 2, 1, 2, 2, 1, 1, 2, 1, 1, 2, 1, 1, 2, 1, 1, 2, 1, 1, 2, 1, 1, 2, 1, 1, 2, 1, 1,
        (byte) 0xa0, 0x0b, 0x30, 0x09, 2, 1, 1, 2, 1, 2, 2, 1, 3 };
    SequenceCodec4 sequence = new SequenceCodec4();
    sequence.decode(der);
    assertEquals(1, sequence.extensions.items.size());
    assertEquals(3, ((DerSequence2) sequence.extensions.items.get(0)).trailer.value);
  }

  @Test
  void definiteElementAfterAnIndefiniteOneIsRead() throws Exception
  {
    // a constructed OCTET STRING of indefinite length ("A"), then a definite one ("BC")
    BerCodec ber = new BerCodec(new byte[] { 0x24, (byte) 0x80, 0x04, 0x01, 'A', 0x00, 0x00, 0x04, 0x02, 'B', 'C' });
    assertArrayEquals(new byte[] { 'A' }, ber.readBytes());
    assertArrayEquals(new byte[] { 'B', 'C' }, ber.readBytes());
  }
}
