package QualaRex;

/**
 * Base for the signature algorithms that check a key's modulus size against allowed ranges: the
 * key size in bits (from AsymmetricAlgorithm) and those ranges.
 */
public abstract class AbstractSignature extends AsymmetricAlgorithm
{
	protected BlindingParams[] blindingParams;
}
