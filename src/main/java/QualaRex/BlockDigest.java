package QualaRex;

/**
 *  Computes a 128-bit message digest with the MD4 block algorithm.
 */

public class BlockDigest extends DigestBase3
{
  /**
   * Four 32-bit chaining words; processBlock adds each block's result into them and doFinal writes
   * them out as the digest.
   */
  private int state[];
  /**
   * Holds the partial 64-byte block; bytes at and past blockOffset are stale until overwritten.
   */
  private byte block[];
  /**
   * Scratch for the 16 little-endian words decoded from block, reused by every processBlock call.
   */
  private int [] words;
  /**
   * Next free index in block; stays within 0..63 between calls because a full block is processed
   * as soon as it fills.
   */
  private int blockOffset;
  /**
   * Total message bytes since reset; doFinal turns it into the bit length, so very long inputs
   * wrap modulo 2^64 bits.
   */
  private long byteCount;

  /** Sole constructor
   */
  public BlockDigest()
  {
      state = new int[4];
      block = new byte[64];
      words = new int[16];
      blockOffset = 0;
      byteCount = 0;
      hashSize = 128;
      reset();
  }

  /**
   *  reset the digest
   */
   @Override
   public void reset()
   {
      // set the position within the buffer to zero
      blockOffset = 0;
      byteCount = 0;

      // Fixed starting chaining values of the algorithm; changing any of them changes every
      // digest.
      state[0] = 1732584193;
      state[1] = -271733879;
      state[2] = -1732584194;
      state[3] = 271733878;
   } 

   /**
    *  add message data, processing each block as it fills
    */
   @Override
   protected void update(byte[] buffer, int offset, int length)
   {
      int needed;

      while (length > 0)
      {
          // Copy no more than the block's free space, so a long buffer is consumed one block at a
          // time and a short one just stays buffered.
          needed = Math.min(length, 64-blockOffset);
          System.arraycopy(buffer, offset, block, blockOffset, needed);
          length -= needed;
          offset += needed;
          byteCount += needed;
          blockOffset += needed;

	  // if the block is full, process it 
	  if (blockOffset == 64)
             processBlock();
      }
   }

   /**
    *  finish a sequence of digest operations
    */
   @Override
   protected byte[] doFinal()
   {
      // append the 0x80 padding byte
      block[blockOffset++] = (byte)0x80;

      // if there are fewer than 8 free bytes in the buffer
      // then there is not enough room to store the message 
      // size, so pad with zeroes to the end of the buffer
      if (blockOffset > 56)
      {
	 // Example: 56 message bytes leave blockOffset at 57 after the 0x80 byte, so an extra
	 // all-padding block is needed; 55 bytes fit in one block.
	 for (; blockOffset < 64; blockOffset++)
            block[blockOffset] = 0;
         processBlock();
      }

      // pad with zeroes until 8 bytes are left
      for (; blockOffset < 56; blockOffset++)
         block[blockOffset] = 0;

      // convert the message size into bits from bytes
      byteCount *= 8;

      // store the 8 byte (64-bit) bit count in the last 8 
      // bytes of the buffer (low order first) 
      while (blockOffset < 64)
      {
         // Each pass stores four bytes, so two passes fill offsets 56..63; the shifts leave
         // byteCount at zero.
         block[blockOffset++] = (byte)(int)(byteCount & 0xff); byteCount >>>= 8;
         block[blockOffset++] = (byte)(int)(byteCount & 0xff); byteCount >>>= 8;
         block[blockOffset++] = (byte)(int)(byteCount & 0xff); byteCount >>>= 8;
         block[blockOffset++] = (byte)(int)(byteCount & 0xff); byteCount >>>= 8;
      }

      // do the last block of the message
      processBlock();

      // write out the state low order byte first, clearing it
      hashValue = new byte[16];
      int i = 0;
      // The state is cleared here, so reset() must run before this object digests another message.
      for (int j=0; j<4; j++)
      {
	 hashValue[i++] = (byte)(state[j] & 0xff);
	 hashValue[i++] = (byte)(state[j] >>> 8);
	 hashValue[i++] = (byte)(state[j] >>> 16);
	 hashValue[i++] = (byte)(state[j] >>> 24);
	 state[j] = 0;
      }

      return hashValue;
   }

   /**
    *  run the three MD4 rounds over a completed block
    */
   private void processBlock()
   {
      // i walks the 64 block bytes, four per word. In the rounds each step reads the register
      // written by the previous step, so steps cannot be reordered; the >>> in each rotation keeps
      // sign bits from filling the vacated positions.
      int i = 0;

      // transfer the state
      int a = state[0];
      int b = state[1];
      int c = state[2];
      int d = state[3];

      // convert the block buffer into little-endian words
      for (int woff = 0; woff < 16; woff++)
      {
        // The masks undo sign extension: byte 0x80 shifted left by 8 gives 0xFFFF8000, and the
        // mask keeps only 0x00008000.
        words[woff] = ((block[i++] << 0) & 0x000000ff) |
		      ((block[i++] << 8) & 0x0000ff00) |
		      ((block[i++] << 16) & 0x00ff0000) |
		      ((block[i++] << 24) & 0xff000000);
      }

   // Round 1 - F round, Constant = 0x00000000
   a += ((b & c) | (~b & d)) + words[0]; a=(a << 3) | (a >>> (32-3));
   d += ((a & b) | (~a & c)) + words[1]; d=(d << 7) | (d >>> (32-7));
   c += ((d & a) | (~d & b)) + words[2]; c=(c << 11) | (c >>> (32-11));
   b += ((c & d) | (~c & a)) + words[3]; b=(b << 19) | (b >>> (32-19));
   a += ((b & c) | (~b & d)) + words[4]; a=(a << 3) | (a >>> (32-3));
   d += ((a & b) | (~a & c)) + words[5]; d=(d << 7) | (d >>> (32-7));
   c += ((d & a) | (~d & b)) + words[6]; c=(c << 11) | (c >>> (32-11));
   b += ((c & d) | (~c & a)) + words[7]; b=(b << 19) | (b >>> (32-19));
   a += ((b & c) | (~b & d)) + words[8]; a=(a << 3) | (a >>> (32-3));
   d += ((a & b) | (~a & c)) + words[9]; d=(d << 7) | (d >>> (32-7));
   c += ((d & a) | (~d & b)) + words[10]; c=(c << 11) | (c >>> (32-11));
   b += ((c & d) | (~c & a)) + words[11]; b=(b << 19) | (b >>> (32-19));
   a += ((b & c) | (~b & d)) + words[12]; a=(a << 3) | (a >>> (32-3));
   d += ((a & b) | (~a & c)) + words[13]; d=(d << 7) | (d >>> (32-7));
   c += ((d & a) | (~d & b)) + words[14]; c=(c << 11) | (c >>> (32-11));
   b += ((c & d) | (~c & a)) + words[15]; b=(b << 19) | (b >>> (32-19));

   // Round 2 - G round,  constant = 0x5A827999 
   a += ((b & c) | (b & d) | (c & d)) + words[0] + 0x5a827999; a=(a << 3) | (a >>> (32-3));
   d += ((a & b) | (a & c) | (b & c)) + words[4] + 0x5a827999; d=(d << 5) | (d >>> (32-5));
   c += ((d & a) | (d & b) | (a & b)) + words[8] + 0x5a827999; c=(c << 9) | (c >>> (32-9));
   b += ((c & d) | (c & a) | (d & a)) + words[12] + 0x5a827999; b=(b << 13) | (b >>> (32-13));
   a += ((b & c) | (b & d) | (c & d)) + words[1] + 0x5a827999; a=(a << 3) | (a >>> (32-3));
   d += ((a & b) | (a & c) | (b & c)) + words[5] + 0x5a827999; d=(d << 5) | (d >>> (32-5));
   c += ((d & a) | (d & b) | (a & b)) + words[9] + 0x5a827999; c=(c << 9) | (c >>> (32-9));
   b += ((c & d) | (c & a) | (d & a)) + words[13] + 0x5a827999; b=(b << 13) | (b >>> (32-13));
   a += ((b & c) | (b & d) | (c & d)) + words[2] + 0x5a827999; a=(a << 3) | (a >>> (32-3));
   d += ((a & b) | (a & c) | (b & c)) + words[6] + 0x5a827999; d=(d << 5) | (d >>> (32-5));
   c += ((d & a) | (d & b) | (a & b)) + words[10] + 0x5a827999; c=(c << 9) | (c >>> (32-9));
   b += ((c & d) | (c & a) | (d & a)) + words[14] + 0x5a827999; b=(b << 13) | (b >>> (32-13));
   a += ((b & c) | (b & d) | (c & d)) + words[3] + 0x5a827999; a=(a << 3) | (a >>> (32-3));
   d += ((a & b) | (a & c) | (b & c)) + words[7] + 0x5a827999; d=(d << 5) | (d >>> (32-5));
   c += ((d & a) | (d & b) | (a & b)) + words[11] + 0x5a827999; c=(c << 9) | (c >>> (32-9));
   b += ((c & d) | (c & a) | (d & a)) + words[15] + 0x5a827999; b=(b << 13) | (b >>> (32-13));

   // Round 3 - H round, Constant = 0x6ED9EBA1  
   a += ((b ^ c ^ d) + words[0] + 0x6ed9eba1) ; a=(a << 3) | (a >>> (32-3));
   d += ((a ^ b ^ c) + words[8] + 0x6ed9eba1) ; d=(d << 9) | (d >>> (32-9));
   c += ((d ^ a ^ b) + words[4] + 0x6ed9eba1) ; c=(c << 11) | (c >>> (32-11));
   b += ((c ^ d ^ a) + words[12] + 0x6ed9eba1) ; b=(b << 15) | (b >>> (32-15));
   a += ((b ^ c ^ d) + words[2] + 0x6ed9eba1) ; a=(a << 3) | (a >>> (32-3));
   d += ((a ^ b ^ c) + words[10] + 0x6ed9eba1) ; d=(d << 9) | (d >>> (32-9));
   c += ((d ^ a ^ b) + words[6] + 0x6ed9eba1) ; c=(c << 11) | (c >>> (32-11));
   b += ((c ^ d ^ a) + words[14] + 0x6ed9eba1) ; b=(b << 15) | (b >>> (32-15));
   a += ((b ^ c ^ d) + words[1] + 0x6ed9eba1) ; a=(a << 3) | (a >>> (32-3));
   d += ((a ^ b ^ c) + words[9] + 0x6ed9eba1) ; d=(d << 9) | (d >>> (32-9));
   c += ((d ^ a ^ b) + words[5] + 0x6ed9eba1) ; c=(c << 11) | (c >>> (32-11));
   b += ((c ^ d ^ a) + words[13] + 0x6ed9eba1) ; b=(b << 15) | (b >>> (32-15));
   a += ((b ^ c ^ d) + words[3] + 0x6ed9eba1) ; a=(a << 3) | (a >>> (32-3));
   d += ((a ^ b ^ c) + words[11] + 0x6ed9eba1) ; d=(d << 9) | (d >>> (32-9));
   c += ((d ^ a ^ b) + words[7] + 0x6ed9eba1) ; c=(c << 11) | (c >>> (32-11));
   b += ((c ^ d ^ a) + words[15] + 0x6ed9eba1) ; b=(b << 15) | (b >>> (32-15));

   // update the state 
   state[0] += a;
   state[1] += b;
   state[2] += c;
   state[3] += d;

   // Resetting here lets update and doFinal start a fresh block after every processed block.
   blockOffset = 0;
  }

}
