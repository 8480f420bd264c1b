package QualaRex;

/**
 * elliptic curve public-key algorithm: the key size and its legal range.
 */
public class EccEngine extends AsymmetricAlgorithm
{
    public EccEngine()
    {
        keySize = 256;
        legalKeySizes = new KeySizeRange[] { new KeySizeRange(160, 521, 1) };
    }
}
