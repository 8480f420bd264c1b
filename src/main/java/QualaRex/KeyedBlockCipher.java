/*
 * Runs an 8-byte block cipher in place on the iv buffer, using a 32-word key schedule that the
 * constructor expands once from the key. Modes 3 and 4 encrypt, and any other mode decrypts.
 */
package QualaRex;

class KeyedBlockCipher extends BlockCipherMode5
{
	private int[] keySchedule = new int[32];
	  
	KeyedBlockCipher(byte[] key, byte[] iv, int cipherSpecId, int modeOfOperation)
	{
		super(iv, 8, 8, cipherSpecId, modeOfOperation);
		  
		BlockPermuter.expandKey(key, 0, this.keySchedule);
		this.padded = true;
		this.finished = true;
	}
	  
	@Override
	protected void processBlock() throws Exception
	{
		if ((this.mode == 4) || (this.mode == 3))
			BlockPermuter.encryptBlock(this.iv, this.keySchedule);
		else
			BlockPermuter.decryptBlock(this.iv, this.keySchedule);
	}
}
