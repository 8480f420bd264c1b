package QualaRex;

/** SHA3-256 hash algorithm. */
public class Sha3Digest256 extends JavaDigest3
{
	public Sha3Digest256()
	{
		super("SHA3-256", 256);
	}
}
