package QualaRex;

/**
 * The parts of an RSA key as unsigned big-endian bytes, as the XML key form names them (null when
 * absent): modulus and exponents, and the CRT values of a private key.
 */
public class RsaXmlParts
{
    public byte[] modulus;
    public byte[] publicExponent;
    public byte[] privateExponent;
    public byte[] primeP;
    public byte[] primeQ;
    public byte[] primeExponentP;
    public byte[] primeExponentQ;
    public byte[] crtCoefficient;
}
