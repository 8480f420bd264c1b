/*
 * Decodes a BER-encoded RSA private key into KeyBase2's modulus, exponents, primes and
 * coefficient, then calls initKeys with the password. It accepts either the bare key sequence or
 * one wrapped in an algorithm identifier and an octet string; every decoding failure is raised as
 * CodedException 280.
 */
package QualaRex;

import java.math.BigInteger;

class RsaPrivateKey3 extends KeyBase2 {
  public RsaPrivateKey3(byte[] encodedKey, String pass) {
    var r = new BerCodec(encodedKey);

    try {
      r.compactToContent();
      r.readInt();
    } catch (Exception e) {
      throw new CodedException(
          280,
          "Error decoding key: password was incorrect.");
    }

    var data = r.readContent();

    // Bit 0x10, which the SEQUENCE tag 0x30 has, marks the wrapped form; when the next item's tag
    // has bit 4, as an OCTET STRING does, that item is reopened as the inner key and its version
    // is skipped.
    if ((r.lastTag() & 0x10) == 16) {
      BerCodec reader = new BerCodec(data);
      reader.readOid();
      reader.readNull();
      data = r.readContent();

      if ((r.lastTag() & 4) == 4) {
        r = new BerCodec(data);
        r.compactToContent();
        r.readInt();
        data = r.readContent();
      }
    }

    if ((r.lastTag() & 2) != 2)
      throw new CodedException(
          280,
          "Unknown ASN.1 format for RSA key.");

    try {
      modulus = new BigInteger(1, data);
      publicExponent = new BigInteger(1, r.readContent());
      privateExponent = new BigInteger(1, r.readContent());
      prime1 = new BigInteger(1, r.readContent());
      prime2 = new BigInteger(1, r.readContent());
      exponent1 = new BigInteger(1, r.readContent());
      exponent2 = new BigInteger(1, r.readContent());
      coefficient = new BigInteger(1, r.readContent());
    } catch (Exception e) {
      throw new CodedException(
          280,
          "Error decoding key: password was incorrect.");
    }
    super.initKeys(pass);
  }
}
