package QualaRex;

/** RIPEMD-160 hash algorithm. */
public class Ripemd160Digest extends JavaDigest4
{
	public Ripemd160Digest()
	{
		super("RIPEMD160", 160);
	}
}
