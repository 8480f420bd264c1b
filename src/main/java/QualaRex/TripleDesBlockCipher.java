package QualaRex;

/**
This class implements a triple DES cipher.
*/
class TripleDesBlockCipher extends BlockCipherMode5 {
  private int[] keyLeft = new int[32];
  private int[] keyRight = new int[32];
  private int[] keyThird = new int[32];

  /**
   Expands the keys and initializes the block cipher mode.
   @param key a 24 byte key for triple des; with any other length the first key is used as the third one.
   @param iv the bytes of the desired IV
   @param cipherMode The cipher mode to use.
   @param padMode The padding mode to use.
   */
  TripleDesBlockCipher( final byte[] key, final byte[] iv, int mode, int padMode) {
    // Triple DES works on 8-byte blocks, hence the block and IV sizes of 8.
    super(iv, 8, 8,mode,padMode);

    KeyUtils.expandKey(key, 0, keyLeft);
    KeyUtils.expandKey(key, 8, keyRight);
    // With a 24-byte key, three separate subkeys are expanded; with any other length, key one is
    // reused as key three (two-key form), so the key needs at least 16 bytes.
    if(key.length==24) {
    	keyThird = new int[32];
    	KeyUtils.expandKey(key, 16, keyThird);
    } else {
    	keyThird = keyLeft;
    }

    padded = true;
    finished = true;
  }

  /* Processes one block of 8 bytes. */
  @Override
  protected void processBlock() throws Exception {
    // Modes 3 and 4 always use the block encryption, even when decrypting.
    if(mode==3 || mode==4) {
      CipherCore.encryptBlock(iv, keyLeft, keyRight, keyThird);
    } else {
      CipherCore.decryptBlock(iv, keyLeft, keyRight, keyThird);
    }
  }

}
