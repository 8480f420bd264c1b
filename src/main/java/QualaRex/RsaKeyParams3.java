package QualaRex;

/**
 * The parts of an RSA key as unsigned big-endian bytes (null when absent): modulus and
 * exponents, and the CRT values of a private key.
 */
public class RsaKeyParams3
{
    public byte[] modulus;
    public byte[] publicExponent;
    public byte[] privateExponent;
    public byte[] primeP;
    public byte[] primeQ;
    public byte[] exponentP;
    public byte[] exponentQ;
    public byte[] crtCoefficient;
}
