package QualaRex;

/**
 * XTEA decryptor on 8-byte blocks: the counterpart of BlockCipherStream3, with the same round
 * count and variant.
 */
class EncryptingBlockStream extends BlockCipherMode5
{
  private int[] key4 = new int[4];
  private int keyRounds = 32;
  private int variant = 0;

  EncryptingBlockStream(byte[] key, byte[] iv, int mode, int padding, int keyRounds, int variant)
  {
    super(iv, 8, 8, mode, padding);
    XteaCipher4.loadKey(key, key4);
    this.keyRounds = keyRounds;
    this.variant = variant;
    padded = true;
    finished = true;
  }

  @Override
  protected void processBlock() throws Exception
  {
    // Modes 3 and 4 run the forward direction to make the keystream.
    if (mode == 4 || mode == 3)
      XteaCipher4.encipher(iv, key4, keyRounds, variant);
    else
      XteaCipher4.decipher(iv, key4, keyRounds, variant);
  }
}
