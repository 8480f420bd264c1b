package QualaRex;

/**
 * The parts of an RSA (or DSA) key as unsigned big-endian bytes: a TLS temporary RSA key
 * (modulus, exponent) and the key parts CryptoUtils reads from and writes to keys.
 */
class RsaKeyParams2
{
  public byte[] modulus;
  public byte[] exponent;
  public byte[] publicExponent;
  public byte[] privateExponent;
  public byte[] primeP;
  public byte[] primeQ;
  public byte[] primeExponentP;
  public byte[] primeExponentQ;
  public byte[] crtCoefficient;
  public byte[] p;
  public byte[] q;
  public byte[] g;
  public byte[] x;
  public byte[] y;
}
