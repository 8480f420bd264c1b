/*
 * Computes a 256-bit digest in 64-byte blocks. update fills a buffer, counts the length in bits
 * and runs the 64-round compression whenever the buffer is full. finish pads the last block with
 * 0x80, zeros and the 64-bit big-endian length, then writes the eight state words out big-endian
 * as 32 bytes. The constructor calls reset to load the starting state, and clone copies every
 * field into a fresh instance.
 */
package QualaRex;

public class SHA256Hash extends MessageDigestBase2 implements Cloneable
{
   /**
    * One constant per round, added in each of the 64 rounds of processBlock.
    */
   public static final int[] ROUND_CONSTANTS = new int[] { 1116352408, 1899447441, -1245643825, -373957723, 961987163, 1508970993,
      -1841331548, -1424204075, -670586216, 310598401, 607225278, 1426881987, 1925078388, -2132889090,
      -1680079193, -1046744716, -459576895, -272742522, 264347078, 604807628, 770255983, 1249150122,
      1555081692, 1996064986, -1740746414, -1473132947, -1341970488, -1084653625, -958395405,
      -710438585, 113926993, 338241895, 666307205, 773529912, 1294757372, 1396182291, 1695183700,
      1986661051, -2117940946, -1838011259, -1564481375, -1474664885, -1035236496, -949202525,
      -778901479, -694614492, -200395387, 275423344, 430227734, 506948616, 659060556, 883997877,
      958139571, 1322822218, 1537002063, 1747873779, 1955562222, 2024104815, -2067236844, -1933114872,
      -1866530822, -1538233109, -1090935817, -965641998 };

   protected int[] hashState = new int[8];

   /**
    * Bytes waiting for a full 64-byte block; bufferOffset is how many are filled.
    */
   private int bufferOffset = 0;
   private byte[] buffer = new byte[64];

   /**
    * Message length in bits as a 64-bit count split across two ints; the low word carries into the
    * high word.
    */
   private int byteCountHigh = 0;
   private int byteCountLow = 0;

   /**
    * finished marks that padding is done; closed stops update once the bit count overflows 64
    * bits.
    */
   private boolean finished = false;
   private boolean closed = false;

   public SHA256Hash()
   {
      // digestLength is in bits; finish returns digestLength/8 = 32 bytes.
      digestLength = 256;

      try
      {
         reset();
      }
      catch(Exception e)
      {
      }
   }

   protected void copyTo(SHA256Hash target)
   {
      // Copies element by element into the target's own arrays, so the two instances share no
      // state.
      for(int x = 0; x < hashState.length; x++)
         target.hashState[x] = this.hashState[x];

      target.bufferOffset = this.bufferOffset;

      for(int x = 0; x < buffer.length; x++)
         target.buffer[x] = this.buffer[x];

      target.byteCountHigh = this.byteCountHigh;
      target.byteCountLow = this.byteCountLow;
      target.finished = this.finished;
      target.closed = this.closed;
   }

   @Override
   public Object clone() throws CloneNotSupportedException
   {
      SHA256Hash copy = new SHA256Hash();
      copyTo(copy);

      return copy;
   }

   @Override
   public void reset() throws ParseFailure
   {
      byteCountLow = 0;
      byteCountHigh = 0;
      bufferOffset = 0;

      hashState[0] = 0x6A09E667;
      hashState[1] = 0xBB67AE85;
      hashState[2] = 0x3C6EF372;
      hashState[3] = 0xA54FF53A;
      hashState[4] = 0x510E527F;
      hashState[5] = 0x9B05688C;
      hashState[6] = 0x1F83D9AB;
      hashState[7] = 0x5BE0CD19;

      finished = false;
      closed = false;
   }

   private int rotateRight(int x, int n)
   {
      return (x >>> n) | (x << (32 - n));
   }

   @Override
   protected byte[] finish()
   {
      // Padding runs only once; a second finish call rebuilds the same digest from the unchanged
      // state words.
      if(!finished)
      {
         padBuffer();

         for(int x = 0; x < buffer.length; x++)
            buffer[x] = 0;

         byteCountLow = 0;
         byteCountHigh = 0;
         finished = true;
      }

      digest = new byte[digestLength / 8];

      for(int x = 0; x < digest.length; x++)
         digest[x] = (byte)(hashState[x >>> 2] >>> ((3 - (x & 3)) << 3));

      return digest;
   }

   @Override
   protected void update(byte[] data, int nOffset, int nCount)
   {
      if(data == null)
         throw new MissingArgumentException("data");

      // Each byte adds 8 to the bit count; when the low word wraps to zero the high word is
      // incremented, and if that also wraps, closed stops any further input.
      while(nCount > 0 && !closed)
      {
         nCount--;

         buffer[bufferOffset++] = data[nOffset++];

         byteCountLow += 8;

         if(byteCountLow == 0)
         {
            byteCountHigh++;

            if(byteCountHigh == 0)
               closed = true;
         }

         if(bufferOffset == 64)
            processBlock();
      }
   }

   private void processBlock()
   {
      int s0, s1, a, b, c, d, e, f, g, h, t1, t2, x;
      int[] w = new int[64];

      // Loads 16 big-endian words; the masks strip sign extension, because byte 0x80 shifted by 16
      // would otherwise give 0xFF800000.
      for(x = 0; x < 16; x++)
      {
         w[x] = (buffer[x * 4] << 24) & 0xFF000000;
         w[x] = w[x] | ((buffer[x * 4 + 1] << 16) & 0xFF0000);
         w[x] = w[x] | ((buffer[x * 4 + 2] << 8) & 0xFF00);
         w[x] = w[x] | (buffer[x * 4 + 3] & 0xFF);
      }

      // Extends the schedule to 64 words, each built from words x-16, x-15, x-7 and x-2 with two
      // mixing functions.
      for(; x < 64; x++)
      {
         s0 = (rotateRight(w[x - 15], 7) ^ rotateRight(w[x - 15], 18) ^ (w[x - 15] >>> 3));
         s1 = (rotateRight(w[x - 2], 17) ^ rotateRight(w[x - 2], 19) ^ (w[x - 2] >>> 10));

         w[x] = w[x - 16] + s0 + w[x - 7] + s1;
      }

      a = hashState[0];
      b = hashState[1];
      c = hashState[2];
      d = hashState[3];
      e = hashState[4];
      f = hashState[5];
      g = hashState[6];
      h = hashState[7];

      // Runs 64 rounds on a copy of the state: t1 holds the sum from the a side, and t2 holds the
      // sum from the e side including the round constant and schedule word.
      for(x = 0; x < 64; x++)
      {
         t1 = ((rotateRight(a, 2) ^ rotateRight(a, 13) ^ rotateRight(a, 22)) + ((a & b) ^ (a & c) ^ (b & c)));
         t2 = h + (rotateRight(e, 6) ^ rotateRight(e, 11) ^ rotateRight(e, 25)) + ((e & f) ^ (~e & g)) + ROUND_CONSTANTS[x] + w[x];
         h = g;
         g = f;
         f = e;
         e = d + t2;
         d = c;
         c = b;
         b = a;
         a = t2 + t1;
      }

      // Adding the round result into the state chains this block to the earlier ones, and int
      // overflow wraps modulo 2^32.
      hashState[0] += a;
      hashState[1] += b;
      hashState[2] += c;
      hashState[3] += d;
      hashState[4] += e;
      hashState[5] += f;
      hashState[6] += g;
      hashState[7] += h;

      bufferOffset = 0;
   }

   private void padBuffer()
   {
      // The 0x80 marker plus the 8-byte length need 9 bytes, so with more than 55 bytes used an
      // extra block is compressed. For example, offset 60 puts 0x80 at 60 and zeros to 63,
      // compresses, then zeros 0..55.
      if(bufferOffset > 55)
      {
         buffer[bufferOffset++] = (byte)0x80;

         while(bufferOffset < 64)
            buffer[bufferOffset++] = (byte)0;

         processBlock();

         while(bufferOffset < 56)
            buffer[bufferOffset++] = (byte)0;
      }
      else
      {
         buffer[bufferOffset++] = (byte)0x80;

         while(bufferOffset < 56)
            buffer[bufferOffset++] = (byte)0;
      }

      // Bytes 56..63 hold the bit count big-endian, high word first.
      buffer[56] = (byte)(byteCountHigh >>> 24);
      buffer[57] = (byte)(byteCountHigh >>> 16);
      buffer[58] = (byte)(byteCountHigh >>> 8);
      buffer[59] = (byte)byteCountHigh;
      buffer[60] = (byte)(byteCountLow >>> 24);
      buffer[61] = (byte)(byteCountLow >>> 16);
      buffer[62] = (byte)(byteCountLow >>> 8);
      buffer[63] = (byte)byteCountLow;

      processBlock();
   }
}
