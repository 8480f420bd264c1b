/*
 * Block cipher with 8-byte blocks that expands 8-byte slices of the key into three 32-entry subkey
 * schedules and runs each block through CipherCore.encryptBlock with all three.
 */
package QualaRex;

class TripleDesEngine extends QualaRex.CipherModeBase
{
	private int[] subkeys1 = new int[32];
	  private int[] subkeys2 = new int[32];
	  private int[] subkeys3 = new int[32];

	  TripleDesEngine(byte[] key, byte[] iv, int mode, int padding)
	  {
	    super(iv, 8, 8, mode, padding);
	    KeyUtils.expandKey(key, 0, this.subkeys1);
	    KeyUtils.expandKey(key, 8, this.subkeys2);
	    // a 16-byte key reuses the first subkeys for the third stage
	    if (key.length == 24)
	    {
	      this.subkeys3 = new int[32];
	      KeyUtils.expandKey(key, 16, this.subkeys3);
	    }
	    else
	    {
	      this.subkeys3 = this.subkeys1;
	    }
	    // Sets the inherited padded and finished flags true for every instance, whatever mode and
	    // padding were passed to the superclass.
	    this.padded = (true);
	    this.finished = (true);
	  }

	  @Override
	  protected void cipherBlock()
	    throws Exception
	  {
	    CipherCore.encryptBlock(this.iv, this.subkeys1, this.subkeys2, this.subkeys3);
	  }
}
