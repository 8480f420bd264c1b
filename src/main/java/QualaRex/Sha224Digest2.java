/*
 * SHA-224 built on the SHA-256 digest: it sets a 224-bit output and replaces the eight starting
 * state words after the base initialisation.
 */
package QualaRex;

public class Sha224Digest2 extends Sha256Digest
{
    public Sha224Digest2()
    {
		hashBits = 224;

        try
        {
		    initState();
        }
        catch (Exception e)
        {
        }
	}

	@Override
	public Object clone() throws CloneNotSupportedException 
	{
		// Builds a fresh instance and copies the running state into it, so the copy continues from
		// the same point.
		Sha224Digest2 copy = new Sha224Digest2();
		copyStateTo(copy);
		return copy;
	}

	@Override
	public void initState() throws CryptoException 
	{
        super.initState();

        state[0] = 0xC1059ED8;
        state[1] = 0x367CD507;
        state[2] = 0x3070DD17;
        state[3] = 0xF70E5939;
        state[4] = 0xFFC00B31;
        state[5] = 0x68581511;
        state[6] = 0x64F98FA7;
        state[7] = 0xBEFA4FA4;
	}
}
