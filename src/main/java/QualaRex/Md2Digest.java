package QualaRex;

/**
 * MD2 (RFC 1319) of the DigestBase family, handed on to the digest engine.
 */
public class Md2Digest extends JavaDigest4
{
	public Md2Digest()
	{
		super("MD2", 128);
	}
}
