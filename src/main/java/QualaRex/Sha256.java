package QualaRex;

/** SHA-256 hash algorithm. */
public class Sha256 extends JavaDigest3
{
	public Sha256()
	{
		super("SHA-256", 256);
	}
}
