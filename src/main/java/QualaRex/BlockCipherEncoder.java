/*
 * Encrypts 8-byte blocks held in the inherited iv buffer with XteaCipher2, using a four-int key
 * schedule loaded from the key and a round count chosen by the caller; cipherBlock enciphers
 * whatever operation mode is set.
 */
package QualaRex;

class BlockCipherEncoder extends CipherModeBase
{

  private int[] subkeys;
  private int rounds; 
  
  BlockCipherEncoder(byte[] key, byte[] salt, int operationMode, int encryptionMode, int rounds)
  {
    super(salt, 8, 8, operationMode, encryptionMode); 
    this.subkeys = new int[4]; 
    XteaCipher2.loadKey(key, this.subkeys); 
    this.rounds = rounds; 
    this.padded = true; 
    this.finished = true; 
  }

  @Override
  protected void cipherBlock() throws Exception
  {
    XteaCipher2.encipher(this.iv, this.subkeys, this.rounds); 
  }

}
