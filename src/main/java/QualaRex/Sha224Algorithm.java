package QualaRex;

/** SHA-224 hash algorithm. */
public class Sha224Algorithm extends JavaDigest3
{
	public Sha224Algorithm()
	{
		super("SHA-224", 224);
	}
}
