/*
 * Holds RSA key parts as big integers, and buildKey turns them into Java key objects through a
 * KeyFactory from getKeyFactory. A public key is built whenever the public exponent is set. A
 * private key is built whenever the private exponent is set: in CRT form when the public exponent
 * and both primes are also known, and from the modulus and private exponent alone otherwise.
 * Missing inputs and any exception during generation are reported as ErrorUtil code 280.
 */
package QualaRex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

abstract class RsaKeyData2 extends KeyHolder
{
  protected BigInteger modulus = null;
  protected BigInteger publicExponent = null;
  protected BigInteger privateExponent = null;
  protected BigInteger primeP = null;
  protected BigInteger primeQ = null;
  protected BigInteger primeExponentP = null;
  protected BigInteger primeExponentQ = null;
  protected BigInteger crtCoefficient = null;

  protected RsaKeyData2()
  {
    keySize = 1;
  }

  /**
   * Subclasses fill the fields before calling this; only the modulus plus at least one exponent
   * are required.
   */
  protected void buildKey(String providerName)
    throws ErrorUtil
  {
    // 280 is the error code for invalid key data.
    if (modulus == null)
    {
      throw new ErrorUtil(280, "RSA key data contained no modulus.");
    }

    if (publicExponent == null && privateExponent == null)
    {
      throw new ErrorUtil(280, "RSA key data contained no public or private values.");
    }

    try
    {
      KeyFactory keyFactory = getKeyFactory("RSA", providerName);

      if (publicExponent != null)
      {
        RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, publicExponent);
        publicKey = keyFactory.generatePublic(publicKeySpec);
      }
      if (privateExponent != null)
      {
        if (publicExponent == null || primeP == null || primeQ == null)
        {
          RSAPrivateKeySpec privateKeySpec = new RSAPrivateKeySpec(modulus, privateExponent);
          privateKey = keyFactory.generatePrivate(privateKeySpec);
        }
        else
        {
          if (primeExponentP == null)
          {
            // Missing CRT values are derived and kept in the fields. With p = 11, q = 3 and d = 7
            // this gives dP = 7 mod 10 = 7 and dQ = 7 mod 2 = 1. It also gives qInv = 4, since 3·4
            // = 12 ≡ 1 mod 11.
            primeExponentP = privateExponent.mod(primeP.subtract(BigInteger.ONE));
          }
          if (primeExponentQ == null)
          {
            primeExponentQ = privateExponent.mod(primeQ.subtract(BigInteger.ONE));
          }
          if (crtCoefficient == null)
          {
            crtCoefficient = primeQ.modInverse(primeP);
          }

          RSAPrivateCrtKeySpec privateKeySpec = new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent,
                                                                         primeP, primeQ, primeExponentP,
                                                                         primeExponentQ, crtCoefficient);
          privateKey = keyFactory.generatePrivate(privateKeySpec);
        }
      }
    }
    catch (Exception e)
    {
      // The underlying exception is replaced, so its message does not reach the caller.
      throw new ErrorUtil(280, "Could not validate RSA key data.");
    }
  }

  /** The key length in bits. */
  @Override
  public int getKeyType()
  {
    // For example, a 2048-bit modulus gives 2048; without a modulus the result is 0.
    return modulus != null ? modulus.bitLength() : 0;
  }

}
