package QualaRex;

/** SHA-512 hash algorithm. */
public class Sha512Algorithm extends JavaDigest3
{
	public Sha512Algorithm()
	{
		super("SHA-512", 512);
	}
}
