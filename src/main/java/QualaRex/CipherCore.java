package QualaRex;

/**
 * Block routines applying three key schedules to an 8-byte block.
 */
public class CipherCore extends AesCipher3
{
	/**
	 * Encrypts the block in place: encrypt with s, decrypt with s2, encrypt with s3.
	 * 
	 * @param block A block to encrypt.
	 * @param s     key schedule of the first step.
	 * @param s2    key schedule of the second step.
	 * @param s3    key schedule of the third step.
	 */
  static void encryptBlock(final    byte[] block, 
                    final int[] s,
                    final int[] s2,
                    final int[] s3) 
  {
		int[] v = new int[2];
		// read the block as two little-endian ints
		for(int offset = 0, i=0; i< v.length; i++) 
		{
			// Masks undo sign extension from the byte values; bytes 01 02 03 04 read as
			// 0x04030201.
			v[i]  =	(block[offset++] &   0xFF)    |
			       ((block[offset++] <<    8) & 0xFF00)  |
			       ((block[offset++] <<   16) & 0xFF0000)|
		           ((block[offset++] <<   24) & 0xFF000000);
		}
    // Encrypt, decrypt, encrypt with three schedules; decryptBlock reverses this order exactly.
    KeyUtils.encrypt(v, s);
    KeyUtils.decrypt(v, s2);
    KeyUtils.encrypt(v, s3);
		// Written back little-endian, mirroring how the block was read.
		for(   int offset = 0, i=0; i<v.length; i++) 
		{
			block[offset++] =   (byte) v[i];
			block[offset++] = (byte) (v[i] >>> 8);
			block[offset++] = (byte) (v[i] >>> 16);
			block[offset++] = (byte) (v[i] >>> 24);
		}
  }

	/**
	 * Decrypts the block in place: decrypt with s3, encrypt with s2, decrypt with s.
	 * 
	 * @param block A block to decrypt.
	 * @param s     key schedule of the first encryption step.
	 * @param s2    key schedule of the second encryption step.
	 * @param s3    key schedule of the third encryption step.
	 */
  static void decryptBlock(final    byte[] block, 
                    final int[] s,
                    final int[] s2,
                    final int[] s3) 
  {
		int[] v = new int[2];
		for(int i = 0, offset = 0; i < v.length; i++) 
		{
			v[i]  =	(block[offset++] &   0xFF)|
			       ((block[offset++] <<    8) & 0xFF00)|
			       ((block[offset++] <<   16) & 0xFF0000)|
		           ((block[offset++] <<   24) & 0xFF000000);
		}
    // Exact reverse of encryptBlock: the schedules are applied in the order s3, s2, s.
    KeyUtils.decrypt(v, s3);
    KeyUtils.encrypt(v, s2);
    KeyUtils.decrypt(v, s);
		for(   int offset = 0, i=0; i < v.length; i++) 
		{
			block[offset++] =   (byte) v[i];
			block[offset++] = (byte) (v[i] >>> 8);
			block[offset++] = (byte) (v[i] >>> 16);
			block[offset++] = (byte) (v[i] >>> 24);
		}
  } 
  
}
