package QualaRex;

/** MD4 hash algorithm. */
public class Md4Digest2 extends JavaDigest4
{
	public Md4Digest2()
	{
		super("MD4", 128);
	}
}
