/*
 * Runs an 8-byte block cipher inside the block-mode base class. The constructor expands the key
 * once into 32 round-key words, and processBlock then encrypts or decrypts the base's block buffer
 * in place with them.
 */
package QualaRex;

class KeyedCipher8 extends AbstractBlockMode
{
    private int[] roundKeys;
    
    KeyedCipher8(byte[] key, byte[] iv, int mode, int padding) 
    {
    	super(iv, 8, 8, mode, padding);
        
        this.roundKeys = new int[32];
        BlockPermuter.expandKey(key, 0, this.roundKeys);
        
        this.initialized = true;
        this.finished = true;
    }
    
    @Override
    protected void processBlock() throws Exception 
    {
        // Modes 3 and 4 run the encrypt direction; every other mode value decrypts.
        if (this.mode == 4 || this.mode == 3) 
        {
        	BlockPermuter.encryptBlock(this.blockBuffer, this.roundKeys);
        } 
        else 
        {
        	BlockPermuter.decryptBlock(this.blockBuffer, this.roundKeys);
        }
    }
}
