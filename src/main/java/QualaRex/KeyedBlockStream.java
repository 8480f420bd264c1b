/*
 * XORs each buffered block with a keystream from an Rc4Cipher keyed once in the constructor;
 * processBlock passes blockBuffer and that cipher to XorCipher.xorStream.
 */
package QualaRex;

class KeyedBlockStream extends AbstractBlockMode {

  private Rc4Cipher cipherState = new Rc4Cipher();

  KeyedBlockStream(byte[] key, byte[] iv, int i, int io) {
    super(iv, 8, 8, i, io);
    cipherState.setKey(key);
    this.initialized = true;
    this.finished = true;
    this.initialized = true;
  }

  @Override
  protected void processBlock() throws Exception {
    XorCipher.xorStream(blockBuffer, cipherState);
  }

}
