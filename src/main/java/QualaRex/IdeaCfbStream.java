package QualaRex;

/**
 * IDEA in an 8-byte feedback mode; the key is expanded once into the 52 16-bit subkeys IDEA uses.
 */
class IdeaCfbStream extends CipherModeBase
{
	private short[] subkeys = new short[52];

	// Initialize a new instance of the IdeaCfbStream class
	IdeaCfbStream(byte[] key, byte[] iv, int mode, int padding)
	{
		super(iv, 8, 8, mode, padding);
		IdeaCipher2.expandKey(key, subkeys);
		this.finished = this.padded = true;
	}

	// Encipher or decipher the current block
	@Override
	protected void cipherBlock() throws Exception
	{
		// Runs IDEA over the iv buffer with the expanded subkeys.
		IdeaCipher2.cipherBlock(iv, subkeys);
	}
}
