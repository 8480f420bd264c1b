/*
 * Runs a cipher through CipherModeBase with 8-byte blocks. The constructor expands the key once
 * into an 18-entry array and four 256-entry tables, and cipherBlock hands these with the iv buffer
 * to BlowfishEngine.encryptBlock.
 */
package QualaRex;

class BlowfishCipher2 extends CipherModeBase {
	private int[] pArray = new int[18];
	private int[] sBox1 = new int[256];
	private int[] sBox2 = new int[256];
	private int[] sBox3 = new int[256];
	private int[] sBox4 = new int[256];

	BlowfishCipher2(byte[] inbuf, byte[] ivec, int padding, int keySize) {
		super(ivec, 8, 8, padding, keySize);
		BlowfishEngine.expandKey(inbuf, pArray, sBox1, sBox2, sBox3, sBox4);
		padded = true;
		finished = true;
	}

	@Override
	protected void cipherBlock() throws Exception {
		BlowfishEngine.encryptBlock(iv, pArray, sBox1, sBox2, sBox3, sBox4);
	}
}
