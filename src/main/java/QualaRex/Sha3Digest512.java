package QualaRex;

/** SHA3-512 hash algorithm. */
public class Sha3Digest512 extends JavaDigest3
{
	public Sha3Digest512()
	{
		super("SHA3-512", 512);
	}
}
