package QualaRex;

/**
 * Base of the block ciphers that work on one block buffer: the key, the round count, the block
 * size, the mode (1 CBC, 2 ECB, 3 OFB, 4 CFB) and padding, the working block and the IV that
 * chains from one call to the next.
 */
abstract class CipherBase
{
	protected byte[] key;
	protected int numRounds;
	protected int blockSize;
	protected int blockMode;
	protected int padding;
	protected byte[] block;
	protected byte[] iv;

	protected CipherBase(byte[] key, int numRounds, int inputBlockSize, int blockMode, int padding)
	{
		this.key = key != null ? key.clone() : null;
		this.numRounds = numRounds;
		this.blockSize = inputBlockSize;
		this.blockMode = blockMode;
		this.padding = padding;
		this.block = new byte[inputBlockSize];
		this.iv = new byte[inputBlockSize];
	}

	protected abstract void transformEcb(byte[] messageIn, int offsetIn, int length, byte[] messageOut, int offsetOut) throws Exception;

	protected abstract void transformCbc(byte[] messageIn, int offsetIn, int length, byte[] messageOut, int offsetOut) throws Exception;

	protected abstract void transformOfb(byte[] messageIn, int offsetIn, int length, byte[] messageOut, int offsetOut) throws Exception;

	protected abstract void transformCfb(byte[] messageIn, int offsetIn, int length, byte[] messageOut, int offsetOut) throws Exception;

	/** Transforms length bytes at offsetIn, padded as the padding setting asks. */
	public abstract byte[] transform(byte[] messageIn, int offsetIn, int length) throws Exception;

	/** Runs the data through the transform of the cipher's mode. */
	protected void applyMode(byte[] messageIn, int offsetIn, int length, byte[] messageOut, int offsetOut) throws Exception
	{
		switch (blockMode)
		{
			case 1: transformCbc(messageIn, offsetIn, length, messageOut, offsetOut); break;
			case 2: transformEcb(messageIn, offsetIn, length, messageOut, offsetOut); break;
			case 3: transformOfb(messageIn, offsetIn, length, messageOut, offsetOut); break;
			case 4: transformCfb(messageIn, offsetIn, length, messageOut, offsetOut); break;
			default: throw new Exception("Cipher mode " + blockMode + " is not supported.");
		}
	}
}
