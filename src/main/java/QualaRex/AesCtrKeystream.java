package QualaRex;

import java.io.IOException;

/**
 * This class wraps AES encryption in CTR mode.
 */
class AesCtrKeystream {
	SymmetricAlgorithm engine = null;
	CipherMode cipher = null;
	/**
	 * Counter block fed to AES; byte 0 is the least significant byte and carries propagate toward
	 * byte 15.
	 */
	byte[] counter = new byte[16];
	int blockSize = 16;
	
	public AesCtrKeystream(byte[] key) throws AlgorithmException {
		engine = CryptoUtil.createCipher("aes");
		// Mode 2 is set before the cipher is created so createCipher is built for that mode; the
		// all-zero IV passed next is only a placeholder for it.
		CryptoUtil.setMode(engine, 2);
		cipher = engine.createEncryptor(key, new byte[blockSize]);
		// Counter starts at 1 in byte 0 with every other byte 0, so the first keystream block
		// encrypts 01 00 .. 00.
		for (int i = 1; i < counter.length; i++) counter[i] = 0;
		counter[0] = 1;
	}
	
	/**
	 * Size of the AES block (16 bytes).
	 */
	public int getBlockSize() {
		return this.blockSize;
	}
    /**
     * Increments internal counter by one, starting from the lowest byte.
     */
    private void incrementCounter() {
    	for (int i = 0; i < counter.length; i++) {
            // Little-endian increment: 0xff becomes 0x00 and the carry moves to the next byte, so
            // 0xff 0x00 .. becomes 0x00 0x01 ..; after all 16 bytes wrap, the counter restarts at
            // all zeros.
            counter[i] = (byte)(counter[i]+1 & 0xff);
            if (counter[i] != 0) {
            	break;
            }
        }
    }
    /**
     * Generates a keystream block by encrypting the current counter value,
     * then increments the counter by one.
     */
    public byte[] nextKeystreamBlock() throws Exception {
    	byte[] result = new byte[counter.length];
    	// The counter is encrypted before it is incremented, so each block uses the current value
    	// and the next call gets value+1.
    	cipher.transform(counter, 0, 16, result, 0);
    	incrementCounter();
    	return result;
    }
    /**
     * XORs a single block with the next keystream block.
     */
    public void xorKeystream(byte[] data) throws IOException {
    	// Accepts exactly one 16-byte block; use xorKeystreamBlocks for longer data.
    	if (data.length != counter.length) {
    		throw new IOException("Wrong data size for AES encryption.");
    	}
    	try {
    		byte[] key = nextKeystreamBlock();
    		for (int i = 0; i < data.length; i++) {
    			data[i] ^= key[i];
    		}
    	} catch (Exception e) {
    		// The underlying exception is discarded; callers only see this message.
    		throw new IOException("Unable to get keystream block.");
    	}
    }
    /**
     * The whole array length must be a multiple of 16 or an IOException is thrown.
     */
    public void process(byte[] data) throws IOException {
    	xorKeystreamBlocks(data, 0, data.length);
    }
    /**
     * Encrypts byte array in counter mode.
     */
    public void xorKeystreamBlocks(byte[] data, int dataOffset, int dataSize) throws IOException {
    	int datalen = dataSize;
    	int pos = dataOffset;
    	
    	// No partial-block handling: 32 bytes gives two blocks, while 20 bytes is rejected before
    	// any byte changes.
    	if (datalen % blockSize != 0) throw new IOException("EncryptData: Block size mismatch.");
    	
    	try {
    		while (datalen > 0) {
    			byte[] keybuf = nextKeystreamBlock();
                for (int i = 0; i < keybuf.length; i++) {
                	// Requires dataOffset + dataSize <= data.length; an out-of-range index is
                	// caught below and reported as an encryption failure.
                	data[pos + i] ^= keybuf[i];
                }
                pos += blockSize;
                datalen -= blockSize;
    		}
    	} catch (Exception e) {
    		throw new IOException("EncryptData: Unable to encrypt data.");
    	}
    }
	
	
	
}
