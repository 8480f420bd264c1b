/*
 * Base for RSA keys that holds the raw BigInteger components and turns them into JCA key objects
 * through initKeys. A subclass fills the fields and then calls initKeys, which requires a modulus
 * and at least one exponent. It builds publicKey and, when a private exponent exists, privateKey,
 * using the CRT form only when e, p and q are all present.
 */
package QualaRex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Abstract class for RSA keys.
 */
abstract class KeyBase2 extends KeyHolder {

  protected BigInteger modulus = null;
  protected BigInteger publicExponent = null;
  protected BigInteger privateExponent = null;

  // Optional private key CRT fields
  protected BigInteger prime1 = null;
  protected BigInteger prime2 = null;
  protected BigInteger exponent1 = null;
  protected BigInteger exponent2 = null;
  protected BigInteger coefficient = null;

  protected KeyBase2() {

    keySize = 1;

  }

  protected void initKeys(String provider) throws CodedException {

    if (modulus == null) {

      throw new CodedException(280,
              "RSA key data contained no modulus.");

    }

    if ((publicExponent == null) && (privateExponent == null)) {

      throw new CodedException(280,
              "RSA key data contained no public or private values.");

    }

    try {

      KeyFactory f = getKeyFactory("RSA", provider);

      if (publicExponent != null) {

        RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, publicExponent);
        publicKey = f.generatePublic(spec);

      }

      if (privateExponent != null) {

        // Without e, p or q, a plain (n, d) private key is built, and any supplied CRT exponents
        // or coefficient are ignored.
        if ((publicExponent == null) || (prime1 == null) || (prime2 == null)) {

          RSAPrivateKeySpec spec =
                  new RSAPrivateKeySpec(modulus, privateExponent);

          privateKey = f.generatePrivate(spec);

        } else {

          // Derived CRT values are written back into the fields; for example, d=7 and p=5 give
          // exponent1 = 7 mod 4 = 3.
          if (exponent1 == null) {

            exponent1 = privateExponent.mod(prime1.subtract(BigInteger.ONE));

          }

          if (exponent2 == null) {

            exponent2 = privateExponent.mod(prime2.subtract(BigInteger.ONE));

          }

          if (coefficient == null) {

            // The coefficient is q inverse mod p; with p=5 and q=3 it is 2, because 3·2 = 6 ≡ 1
            // mod 5.
            coefficient = prime2.modInverse(prime1);

          }

          RSAPrivateCrtKeySpec spec = new RSAPrivateCrtKeySpec(modulus,
                  publicExponent,
                  privateExponent,
                  prime1,
                  prime2,
                  exponent1,
                  exponent2,
                  coefficient);

          privateKey = f.generatePrivate(spec);

        }

      }

    } catch (Exception err) {

      // Any failure inside the try, including a q with no inverse mod p or a rejection by the
      // factory, becomes code 280. The missing-data checks above the try throw their own messages
      // directly.
      throw new CodedException(
              280,
              "Could not validate RSA key data."
      );

    }

  }

  @Override
  public int getKeyType() {
    // For example, a 2048-bit modulus yields 2048, and with no modulus the result is 0.
    return modulus != null ? modulus.bitLength() : 0;
  }


}
