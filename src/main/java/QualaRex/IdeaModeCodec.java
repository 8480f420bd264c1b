/*
 * Block cipher mode with 8-byte blocks that runs `IdeaCipher2` over the `iv` buffer with 52 round
 * keys; modes 3 and 4 use the expanded key, and every other mode uses the inverted key.
 */
package QualaRex;

class IdeaModeCodec extends BlockCipherMode5 {
  private short[] roundKeys = new short[52];

  IdeaModeCodec(byte[] key, byte[] iv, int mode, int padType) {
    super(iv, 8, 8, mode, padType);
    if (mode != 4 && mode != 3) {
      IdeaCipher2.invertKey(key, roundKeys);
    } else {
      IdeaCipher2.expandKey(key, roundKeys);
    }
    padded = true;
    finished = true;
  }

  @Override
  protected void processBlock() throws Exception {
    IdeaCipher2.cipherBlock(iv, roundKeys);
  }
}
