package QualaRex;

/** SHA-384 hash algorithm. */
public class Sha384Algorithm extends JavaDigest3
{
	public Sha384Algorithm()
	{
		super("SHA-384", 384);
	}
}
