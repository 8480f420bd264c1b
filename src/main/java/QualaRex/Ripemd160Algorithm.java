package QualaRex;

/** RIPEMD-160 hash algorithm. */
public class Ripemd160Algorithm extends JavaDigest3
{
	public Ripemd160Algorithm()
	{
		super("RIPEMD160", 160);
	}
}
