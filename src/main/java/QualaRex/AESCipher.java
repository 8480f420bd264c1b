/*
 * Implements AES encryption and decryption of single 16-byte blocks using 32-bit lookup tables,
 * all built once by the static initializer from GF(2^8) exponent and logarithm tables. expandKey
 * turns a 16-, 24- or 32-byte key into a forward schedule (temp) and an inverse schedule (output),
 * and returns the round count. encryptBlock expects the forward schedule and decryptBlock the
 * inverse one; each overwrites its block in place. The tables are static and private, and are only
 * read after class initialization.
 */
package QualaRex;

public class AESCipher extends AesCipherSpec
{
   /**
    * Forward substitution box; INV_SBOX is filled as its exact inverse, so INV_SBOX[SBOX[x]] == x
    * for every byte x.
    */
   private static int[] SBOX = new int[256];
   /**
    * For substituted byte s, encTable0 holds the big-endian bytes 2s, s, s, 3s, which is SubBytes
    * plus one MixColumns column; encTable1..3 are the same word rotated right by 8, 16 and 24
    * bits.
    */
   private static int[] encTable0 = new int[256];
   private static int[] encTable1 = new int[256];
   private static int[] encTable2 = new int[256];
   private static int[] encTable3 = new int[256];
   private static int[] INV_SBOX = new int[256];
   /**
    * For inverse-substituted byte v, decTable0 holds the big-endian bytes 14v, 9v, 13v, 11v
    * (InvSubBytes plus InvMixColumns); decTable1..3 are its right rotations.
    */
   private static int[] decTable0 = new int[256];
   private static int[] decTable1 = new int[256];
   private static int[] decTable2 = new int[256];
   private static int[] decTable3 = new int[256];
   /**
    * Powers of 2 in GF(2^8), kept in the top byte; 128-bit keys use all 10, 192-bit keys 8 and
    * 256-bit keys 7.
    */
   private static int[] RCON = new int[10];
   /**
    * InvMixColumns of a raw byte with no substitution, used only to convert round keys for the
    * inverse schedule.
    */
   private static int[] finalTable0 = new int[256];
   private static int[] finalTable1 = new int[256];
   private static int[] finalTable2 = new int[256];
   private static int[] finalTable3 = new int[256];
   
   // Fills temp with the encryption key schedule and output with the decryption schedule; returns the round count.
   static int expandKey(byte[] keyBytes, int[] temp, int[] output) {
      int outIndex = 0;
      int i = 0;
      int keySize = keyBytes.length * 8;
      int numRounds;
      switch(keySize) {
      case 128:
         numRounds = 10;
         break;
      case 192:
         numRounds = 12;
         break;
      case 256:
         numRounds = 14;
         break;
      default:
         numRounds = 10;
      }
      
      // Key length in 32-bit words: 4, 6 or 8.
      int numWords = keySize >>> 5;
      

      for (i = 0; i < numWords; i++) {
         temp[i] = readWord(keyBytes, i * 4);
      }
      
      int c = 0;
      i = 0;
      switch (keySize) {
      case 128:
         // Each pass adds 4 words, so 10 passes fill words 0..43 (11 round keys). The first word
         // XORs RCON with RotWord then SubWord of the previous word: the byte at bits 16..23 moves
         // to the top and the top byte moves to the bottom.
         for (i = 0; i < 10; i++) {
            temp[c + 4] = temp[c + 0] ^ RCON[i] ^ (SBOX[temp[c + 3] >>> 16 & 0xFF] << 24) ^ (SBOX[temp[c + 3] >>> 8 & 0xFF] << 16) ^ (SBOX[temp[c + 3] & 0xFF] << 8) ^ (SBOX[temp[c + 3] >>> 24 & 0xFF]);
            temp[c + 5] = temp[c + 1] ^ temp[c + 4];
            temp[c + 6] = temp[c + 2] ^ temp[c + 5];
            temp[c + 7] = temp[c + 3] ^ temp[c + 6];
            c = c + 4;
         }
         break;
      case 192:
         // 8 passes of 6 words fill words 0..53, but only 0..51 (13 round keys) are read later, so
         // temp needs room for 54 words.
         for(i = 0; i < 8; i++) {
            temp[c + 6] = temp[c + 0] ^ RCON[i] ^ (SBOX[temp[c + 5] >>> 16 & 0xFF] << 24) ^ (SBOX[temp[c + 5] >>> 8 & 0xFF] << 16) ^ (SBOX[temp[c + 5] & 0xFF] << 8) ^ (SBOX[temp[c + 5] >>> 24 & 0xFF]);
            temp[c + 7] = temp[c + 1] ^ temp[c + 6];
            temp[c + 8] = temp[c + 2] ^ temp[c + 7];
            temp[c + 9] = temp[c + 3] ^ temp[c + 8];
            temp[c + 10] = temp[c + 4] ^ temp[c + 9];
            temp[c + 11] = temp[c + 5] ^ temp[c + 10];
            c += 6;
         }
         break;
      case 256:
         // 7 passes of 8 words fill words 0..63, of which 0..59 are read later, so temp needs room
         // for 64 words.
         for(i = 0; i < 7; i++) {
            temp[c + 8] = temp[c + 0] ^ RCON[i] ^ (SBOX[temp[c + 7] >>> 16 & 0xFF] << 24) ^ (SBOX[temp[c + 7] >>> 8 & 0xFF] << 16) ^ (SBOX[temp[c + 7] & 0xFF] << 8) ^ (SBOX[temp[c + 7] >>> 24 & 0xFF]);
            temp[c + 9] = temp[c + 1] ^ temp[c + 8];
            temp[c + 10] = temp[c + 2] ^ temp[c + 9];
            temp[c + 11] = temp[c + 3] ^ temp[c + 10];
            // The 256-bit schedule also applies SubWord, with no rotation and no RCON, to the
            // middle word of each 8-word group.
            temp[c + 12] = temp[c + 4] ^ (SBOX[temp[c + 11] >>> 24 & 0xFF] << 24) ^ (SBOX[temp[c + 11] >>> 16 & 0xFF] << 16) ^ (SBOX[temp[c + 11] >>> 8 & 0xFF] << 8) ^ (SBOX[temp[c + 11] & 0xFF]);
            temp[c + 13] = temp[c + 5] ^ temp[c + 12];
            temp[c + 14] = temp[c + 6] ^ temp[c + 13];
            temp[c + 15] = temp[c + 7] ^ temp[c + 14];
            c += 8;
         }
         break;
      }
      
      // c is now 4*numRounds (40 for a 128-bit key), so these copy the last round key, which the
      // inverse cipher applies first.
      output[outIndex++] = temp[c++];
      output[outIndex++] = temp[c++];
      output[outIndex++] = temp[c++];
      output[outIndex++] = temp[c++];

      // Each pass steps back one round key: c -= 8 undoes the 4 words just read and moves 4
      // further back. Middle keys go through the finalTable lookups because decryptBlock applies
      // InvMixColumns before adding them. For 128 bits the passes read words 36, 32, down to 4.
      for(i = 1; i < numRounds; i++) {
         c -= 8;
         output[outIndex++] = finalTable0[temp[c] >>> 24 & 0xFF] ^ finalTable1[temp[c] >>> 16 & 0xFF] ^ finalTable2[temp[c] >>> 8 & 0xFF] ^ finalTable3[temp[c] & 0xFF];
         c++;
         output[outIndex++] = finalTable0[temp[c] >>> 24 & 0xFF] ^ finalTable1[temp[c] >>> 16 & 0xFF] ^ finalTable2[temp[c] >>> 8 & 0xFF] ^ finalTable3[temp[c] & 0xFF];
         c++;
         output[outIndex++] = finalTable0[temp[c] >>> 24 & 0xFF] ^ finalTable1[temp[c] >>> 16 & 0xFF] ^ finalTable2[temp[c] >>> 8 & 0xFF] ^ finalTable3[temp[c] & 0xFF];
         c++;
         output[outIndex++] = finalTable0[temp[c] >>> 24 & 0xFF] ^ finalTable1[temp[c] >>> 16 & 0xFF] ^ finalTable2[temp[c] >>> 8 & 0xFF] ^ finalTable3[temp[c] & 0xFF];
         c++;
      }
      
      // c is 8 here for every key size, so this copies words 0..3 (the raw key) unchanged as the
      // last inverse key. output then holds 4*(numRounds+1) words, 44 for a 128-bit key.
      c -= 8;
      output[outIndex++] = temp[c++];
      output[outIndex++] = temp[c++];
      output[outIndex++] = temp[c++];
      output[outIndex++] = temp[c++];
      return numRounds;
   }
   
   /**
    * Encrypts the 16 bytes of temp in place. numRounds is the forward schedule, at least
    * 4*(input+1) words, and input is the round count returned by expandKey.
    */
   static void encryptBlock(byte[] temp, int[] numRounds, int input) {
      int[] data = new int[4];
      int[] next = new int[4];
      int outIndex = 0;
      int word = 0;
      int inIndex = 0;
      int keyIndex = 0;
      
      int out;
      for(word = 0; word < 4; ++word) {
         // Big-endian load XORed with the first round key. The masks (0xFF000000, 0x00FF0000,
         // 0xFF00, 0xFF) remove byte sign extension: byte 0x9C is -100, so -100 << 16 is
         // 0xFF9C0000, and masking leaves 0x009C0000.
         out = numRounds[keyIndex++] ^ (temp[inIndex++] << 24 & -16777216 | temp[inIndex++] << 16 & 16711680 | temp[inIndex++] << 8 & '\uff00' | temp[inIndex++] & 255);
         data[word] = out;
      }

      int w0;
      // Runs input-1 full rounds. Each new word takes its top byte from its own column and its
      // lower bytes from the next three columns, which performs ShiftRows; the tables add SubBytes
      // and MixColumns. The two arrays swap instead of being copied.
      for(word = 1; word < input; ++word) {
         w0 = numRounds[keyIndex++] ^ encTable0[data[0] >>> 24 & 255] ^ encTable1[data[1] >>> 16 & 255] ^ encTable2[data[2] >>> 8 & 255] ^ encTable3[data[3] & 255];
         int w1 = numRounds[keyIndex++] ^ encTable0[data[1] >>> 24 & 255] ^ encTable1[data[2] >>> 16 & 255] ^ encTable2[data[3] >>> 8 & 255] ^ encTable3[data[0] & 255];
         int w2 = numRounds[keyIndex++] ^ encTable0[data[2] >>> 24 & 255] ^ encTable1[data[3] >>> 16 & 255] ^ encTable2[data[0] >>> 8 & 255] ^ encTable3[data[1] & 255];
         int w3 = numRounds[keyIndex++] ^ encTable0[data[3] >>> 24 & 255] ^ encTable1[data[0] >>> 16 & 255] ^ encTable2[data[1] >>> 8 & 255] ^ encTable3[data[2] & 255];
         next[0] = w0;
         next[1] = w1;
         next[2] = w2;
         next[3] = w3;
         int[] swap = next;
         next = data;
         data = swap;
      }

      // The final round has no MixColumns, so plain SBOX bytes are put back in their shifted
      // positions, then the last round key is XORed in.
      w0 = numRounds[keyIndex++] ^ SBOX[data[0] >>> 24 & 255] << 24 ^ SBOX[data[1] >>> 16 & 255] << 16 ^ SBOX[data[2] >>> 8 & 255] << 8 ^ SBOX[data[3] & 255];
      next[0] = w0;
      w0 = numRounds[keyIndex++] ^ SBOX[data[1] >>> 24 & 255] << 24 ^ SBOX[data[2] >>> 16 & 255] << 16 ^ SBOX[data[3] >>> 8 & 255] << 8 ^ SBOX[data[0] & 255];
      next[1] = w0;
      w0 = numRounds[keyIndex++] ^ SBOX[data[2] >>> 24 & 255] << 24 ^ SBOX[data[3] >>> 16 & 255] << 16 ^ SBOX[data[0] >>> 8 & 255] << 8 ^ SBOX[data[1] & 255];
      next[2] = w0;
      w0 = numRounds[keyIndex++] ^ SBOX[data[3] >>> 24 & 255] << 24 ^ SBOX[data[0] >>> 16 & 255] << 16 ^ SBOX[data[1] >>> 8 & 255] << 8 ^ SBOX[data[2] & 255];
      next[3] = w0;

      // Stores big-endian over the input bytes.
      for(word = 0; word < 4; word++) {
         temp[outIndex++] = (byte)(next[word] >>> 24);
         temp[outIndex++] = (byte)(next[word] >>> 16);
         temp[outIndex++] = (byte)(next[word] >>> 8);
         temp[outIndex++] = (byte)next[word];
      }
   }
   
   /**
    * Decrypts the 16 bytes of input in place. roundKey must be the inverse schedule that expandKey
    * writes to its output, and numRounds must be its returned count.
    */
   static void decryptBlock(byte[] input, int[] roundKey, int numRounds) {
      int[] s = new int[4];
      int[] t = new int[4];
      int intCt = 0;
      int s_i = 0;
      int out = 0;
      int temp = 0;

      for(s_i = 0; s_i < 4; s_i++) {
         temp = roundKey[intCt++] ^ (input[out++] << 24 & -16777216 | input[out++] << 16 & 16711680 | input[out++] << 8 & '\uff00' | input[out++] & 255);
         s[s_i] = temp;
      }
      
      // Column order s0, s3, s2, s1 undoes ShiftRows, and decTable supplies InvSubBytes and
      // InvMixColumns. This matches the finalTable-converted middle keys.
      for(s_i = 1; s_i < numRounds; s_i++) {
         temp = roundKey[intCt++] ^ decTable0[s[0] >>> 24 & 255] ^ decTable1[s[3] >>> 16 & 255] ^ decTable2[s[2] >>> 8 & 255] ^ decTable3[s[1] & 255];
         int t1 = roundKey[intCt++] ^ decTable0[s[1] >>> 24 & 255] ^ decTable1[s[0] >>> 16 & 255] ^ decTable2[s[3] >>> 8 & 255] ^ decTable3[s[2] & 255];
         int t2 = roundKey[intCt++] ^ decTable0[s[2] >>> 24 & 255] ^ decTable1[s[1] >>> 16 & 255] ^ decTable2[s[0] >>> 8 & 255] ^ decTable3[s[3] & 255];
         int t3 = roundKey[intCt++] ^ decTable0[s[3] >>> 24 & 255] ^ decTable1[s[2] >>> 16 & 255] ^ decTable2[s[1] >>> 8 & 255] ^ decTable3[s[0] & 255];
         t[0] = temp;
         t[1] = t1;
         t[2] = t2;
         t[3] = t3;
         int[] swap = t;
         t = s;
         s = swap;
      }
      
      // The last round applies only INV_SBOX and inverse row shifts, then the original key words
      // 0..3 taken from the end of roundKey.
      temp = roundKey[intCt++] ^ INV_SBOX[s[0] >>> 24 & 255] << 24 ^ INV_SBOX[s[3] >>> 16 & 255] << 16 ^ INV_SBOX[s[2] >>> 8 & 255] << 8 ^ INV_SBOX[s[1] & 255];
      t[0] = temp;
      temp = roundKey[intCt++] ^ INV_SBOX[s[1] >>> 24 & 255] << 24 ^ INV_SBOX[s[0] >>> 16 & 255] << 16 ^ INV_SBOX[s[3] >>> 8 & 255] << 8 ^ INV_SBOX[s[2] & 255];
      t[1] = temp;
      temp = roundKey[intCt++] ^ INV_SBOX[s[2] >>> 24 & 255] << 24 ^ INV_SBOX[s[1] >>> 16 & 255] << 16 ^ INV_SBOX[s[0] >>> 8 & 255] << 8 ^ INV_SBOX[s[3] & 255];
      t[2] = temp;
      temp = roundKey[intCt++] ^ INV_SBOX[s[3] >>> 24 & 255] << 24 ^ INV_SBOX[s[2] >>> 16 & 255] << 16 ^ INV_SBOX[s[1] >>> 8 & 255] << 8 ^ INV_SBOX[s[0] & 255];
      t[3] = temp;

      out = 0;
      for(s_i = 0; s_i < 4; s_i++) {
         input[out++] = (byte)(t[s_i] >>> 24);
         input[out++] = (byte)(t[s_i] >>> 16);
         input[out++] = (byte)(t[s_i] >>> 8);
         input[out++] = (byte)t[s_i];
      }
   }

   static {
      int[] expTable = new int[256];
      int[] logTable = new int[256];

      int i;
      int value = 1;
      for(i = 0; i < 256; i++) {
         expTable[i] = value;
         logTable[value] = i;
         // v ^ xtime(v) is v times 3, which generates all 255 nonzero elements, so expTable[i] =
         // 3^i. The 256th pass wraps back to 1 and overwrites logTable[1] with 255; that equals 0
         // mod 255, and expTable[255 - 255] is still 1. logTable[0] stays 0 and is never used for
         // a zero operand.
         value ^= xtime(value);
      }
      
      value = 1;
      for(i = 0; i < 10; i++) {
         RCON[i] = value << 24;
         // Doubling gives 1, 2, 4, ..., 0x80. xtime(0x80) overflows to 0x1b, then 0x36.
         value = xtime(value);
      }
      
      // Zero has no multiplicative inverse, so its S-box value is set directly: the affine
      // constant 0x63 applied to 0.
      SBOX[0] = 99;
      INV_SBOX[99] = 0;

      for(i = 1; i < 256; i++) {
         // The inverse of i is 3^(255 - log i). For example, i = 1 has log 255, which gives
         // expTable[0] = 1.
         value = expTable[255 - logTable[i]];
         // XORs the inverse with its left rotations by 1 to 4 bits and then with 0x63, the AES
         // affine map.
         int rotated = (value << 1 | value >>> 7) & 255;
         int result = value ^ rotated;
         rotated = (rotated << 1 | rotated >>> 7) & 255;
         result ^= rotated;
         rotated = (rotated << 1 | rotated >>> 7) & 255;
         result ^= rotated;
         rotated = (rotated << 1 | rotated >>> 7) & 255;
         result ^= rotated;
         result ^= 0x63;
         SBOX[i] = result;
         INV_SBOX[result] = i;
      }
      
      for(i = 0; i < 256; i++) {
         value = SBOX[i];
         int doubled = xtime(value);
         // doubled ^ value is 3s in the low byte, and doubled << 24 is 2s in the top byte.
         encTable0[i] = doubled ^ value ^ value << 8 ^ value << 16 ^ doubled << 24;
         encTable1[i] = rotateWord(encTable0[i]);
         encTable2[i] = rotateWord(encTable1[i]);
         encTable3[i] = rotateWord(encTable2[i]);
         value = INV_SBOX[i];
         decTable0[i] = gfMultiply(11, value, expTable, logTable) ^ gfMultiply(13, value, expTable, logTable) << 8 ^ gfMultiply(9, value, expTable, logTable) << 16 ^ gfMultiply(14, value, expTable, logTable) << 24;
         decTable1[i] = rotateWord(decTable0[i]);
         decTable2[i] = rotateWord(decTable1[i]);
         decTable3[i] = rotateWord(decTable2[i]);
      }
      
      for(i = 0; i < 256; i++) {
         // decTable applies INV_SBOX first, so indexing it with SBOX[i] cancels the substitution
         // and leaves only InvMixColumns of byte i.
         finalTable0[i] = decTable0[SBOX[i]];
         finalTable1[i] = decTable1[SBOX[i]];
         finalTable2[i] = decTable2[SBOX[i]];
         finalTable3[i] = decTable3[SBOX[i]];
      }
      
   }

   
   private static int rotateWord(int input) {
      // Rotates right by one byte: 0x11223344 becomes 0x44112233.
      return input << 24 | input >>> 8;
   }
   
   // Multiplication by 2 in GF(2^8).
   private static int xtime(int value) {
      int shifted = value << 1 & 255;
      // 27 is 0x1b, the low byte of the reduction polynomial 0x11b. For example, 0x80 shifts to 0,
      // and because its high bit was set the result is 0x1b.
      return (value & 128) != 0 ? shifted ^ 27 : shifted;
   }
   
   private static int gfMultiply(int left, int right, int[] expTable, int[] logTable) {
      // Multiplies by adding logarithms mod 255. A zero operand returns 0 directly because zero
      // has no logarithm.
      return left != 0 && right != 0 ? expTable[(logTable[left] + logTable[right]) % 255] : 0;
   }

   
   private static int readWord(byte[] data, int offset) {
      // Big-endian read of four bytes from offset, with the same sign-extension masks as
      // encryptBlock; needs offset + 3 within the array.
      return data[offset] << 24 & -16777216 | data[offset + 1] << 16 & 16711680 | data[offset + 2] << 8 & '\uff00' | data[offset + 3] & 255;
   }
}
