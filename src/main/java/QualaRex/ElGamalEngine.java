package QualaRex;

/**
 * ElGamal public-key algorithm: the key size and its legal range.
 */
public class ElGamalEngine extends AsymmetricAlgorithm
{
    public ElGamalEngine()
    {
        keySize = 1024;
        legalKeySizes = new KeySizeRange[] { new KeySizeRange(512, 8192, 1) };
    }
}
