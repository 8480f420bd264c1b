/*
 * Block mode over 16-byte blocks. Its key is expanded once by TwofishCipher.expandKey into a
 * 40-entry subkey array and a 1024-entry table, and each buffered block is then passed to
 * TwofishCipher with both.
 */
package QualaRex;

class XteaCipherStream extends AbstractBlockMode
{

  private int[] subkeys = new int[40]; 
  private int[] sBoxes = new int[1024];
  
  /**
   * Constructor for the XteaCipherStream class. 
   * @param key
   * @param salt
   * @param operationMode
   * @param encryptionMode
   */
  XteaCipherStream(byte[] key, byte[] salt, int operationMode, int encryptionMode)
  {
    super(salt, 16, 16, operationMode, encryptionMode); 
    TwofishCipher.expandKey(key, this.subkeys, this.sBoxes); 
    this.initialized = true; 
    this.finished = true; 
  }

  @Override
  protected void processBlock() throws Exception 
  {
    // Mode values 3 and 4 encrypt the block buffer; every other mode value decrypts it.
    if (this.mode == 4 || this.mode == 3)
      TwofishCipher.encryptBlock(this.blockBuffer, this.subkeys, this.sBoxes); 
    else
      TwofishCipher.decryptBlock(this.blockBuffer, this.subkeys, this.sBoxes);    
  }
  

}
