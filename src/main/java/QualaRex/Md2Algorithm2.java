package QualaRex;

/** MD2 hash algorithm. */
public class Md2Algorithm2 extends JavaDigest3
{
	public Md2Algorithm2()
	{
		super("MD2", 128);
	}
}
