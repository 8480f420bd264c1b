package QualaRex;

/** SHA3-384 hash algorithm. */
public class Sha3Digest384 extends JavaDigest3
{
	public Sha3Digest384()
	{
		super("SHA3-384", 384);
	}
}
