package QualaRex;

class KeyedBlockCipherStream2 extends CipherModeBase
{
	private int[] roundKeys = new int[4];
	private int rounds = 32;

	KeyedBlockCipherStream2(byte[] key, byte[] iv, int iMode, int iTransform, int cRounds)
	{
		super(iv, 8, 8, iMode, iTransform);

		TeaEngine.loadKey(key, roundKeys);

		rounds = cRounds;

		m_fRequiresKeyedHash = true;
		m_fRequiresKeyedIV = true;
	}

	@Override
	protected void cipherBlock() throws Exception
	{
		TeaEngine.processBlock(block, roundKeys, rounds);
	}
}
