package QualaRex;

/** SHA3-224 hash algorithm. */
public class Sha3Digest224 extends JavaDigest3
{
	public Sha3Digest224()
	{
		super("SHA3-224", 224);
	}
}
