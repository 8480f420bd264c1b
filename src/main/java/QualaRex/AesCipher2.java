package QualaRex;

/*
AES: 128-bit blocks, keys of 128, 192 or 256 bits; the block routines use precomputed lookup tables. The arithmetic is done in the
Galois Field GF(2^8), defined by the irreducible polynomial
m(x) = x^8 + x^4 + x^3 + x + 1 (0x11B).
*/

public class AesCipher2 extends AbstractSqlFunction
{
  private static int[] sbox = new int[256];
  private static int[] te0 = new int[256];
  private static int[] te1 = new int[256];
  private static int[] te2 = new int[256];
  private static int[] te3 = new int[256];
  private static int[] invSbox = new int[256];
  private static int[] td0 = new int[256];
  private static int[] td1 = new int[256];
  private static int[] td2 = new int[256];
  private static int[] td3 = new int[256];
  private static int[] rcon = new int[10];
  private static int[] invFinal0 = new int[256];
  private static int[] invFinal1 = new int[256];
  private static int[] invFinal2 = new int[256];
  private static int[] invFinal3 = new int[256];
  
  /**
   * The tables are built once per class load and are shared read-only by all callers.
   */
  static
  {
	  int i = 0;
	  int x = 1;
	  int y = 0;

	  int[] log = new int[256];
	  int[] exp = new int[256];

	  // Powers of the generator 3, and their logarithms
	  while (y < 256)
	  {
		  exp[y] = x;
		  log[x] = y;
		  // Multiplying by 3 means x ^ 2x; 3 generates all 255 nonzero field elements. The step y
		  // = 255 revisits 1 and overwrites log[1] with 255, which the % 255 in gfMultiply reduces
		  // back to 0.
		  x ^= xtime(x);
		  y++;
	  }

	  // Round constants are successive powers of 2 in GF(2^8)
	  x = 1;
	  for (int j = 0; j < 10; j++)
	  {
		  rcon[j] = x << 24;
		  x = xtime(x);
	  }

	  // S-box: multiplicative inverse followed by the affine transformation.
	  sbox[0] = 0x63;
	  invSbox[0x63] = 0x00;

	  for (int j = 1; j < 256; j++)
	  {
		  // exp[255 - log[j]] is the multiplicative inverse of j, because the exponents add up to
		  // 255 ≡ 0.
		  i = exp[255 - log[j]];

		  // The four one-byte left rotations of the inverse implement the affine transform; 0 has
		  // no inverse and is set separately above.
		  x = i ^ ((i << 1 | i >>> 7) & 0xFF) ^ ((i << 2 | i >>> 6) & 0xFF) ^ ((i << 3 | i >>> 5) & 0xFF)
				  ^ ((i << 4 | i >>> 4) & 0xFF);
		  x ^= 0x63;

		  sbox[j] = x;
		  invSbox[x] = j;
	  }

	  // Encryption and decryption t-tables.
	  for (int j = 0; j < 256; j++)
	  {
		  x = sbox[j];

		  i = xtime(x);
		  // Column word for MixColumns {02,01,01,03} applied to the S-box output, packed from low
		  // byte to high. The other three tables are the byte rotations of it.
		  te0[j] = i ^ x ^ x << 8 ^ x << 16 ^ i << 24;
		  te1[j] = rotateWord(te0[j]);
		  te2[j] = rotateWord(te1[j]);
		  te3[j] = rotateWord(te2[j]);

		  i = invSbox[j];

		  // Inverse MixColumns coefficients {0b}, {0d}, {09}, {0e}
		  y = gfMultiply(0x0b, i, exp, log) ^ gfMultiply(0x0d, i, exp, log) << 8
				  ^ gfMultiply(0x09, i, exp, log) << 16 ^ gfMultiply(0x0e, i, exp, log) << 24;

		  td0[j] = y;
		  td1[j] = rotateWord(y);
		  td2[j] = rotateWord(td1[j]);
		  td3[j] = rotateWord(td2[j]);
	  }

	  // Inverse MixColumns applied to a raw key word, used for the decryption key schedule.
	  for (int j = 0; j < 256; j++)
	  {
		  // Composing td with sbox cancels the inverse S-box inside td, leaving only inverse
		  // MixColumns for a raw key byte.
		  invFinal0[j] = td0[sbox[j]];
		  invFinal1[j] = td1[sbox[j]];
		  invFinal2[j] = td2[sbox[j]];
		  invFinal3[j] = td3[sbox[j]];
	  }
  }

  /**
  * Rotates the word right by one byte, that is
  * 
  * 0x12345678 ---> 0x78123456
  */
  public AesCipher2()
  {
    validKeySizes = new BlindingParams[] { new BlindingParams(128, 256, 64) };
    validBlockSizes = new BlindingParams[] { new BlindingParams(128, 128, 0) };
    blockSize = 128;
    ivSize = 128;
    keySize = 256;
    cipherMode = 1;
    paddingMode = 1;
  }

  @Override
  public CipherMode newEncryptor(byte[] key, byte[] iv) throws ConfigException
  {
    return new HuffmanTableStream(key, iv, cipherMode, paddingMode);
  }

  @Override
  public CipherMode newDecryptor(byte[] key, byte[] iv) throws ConfigException
  {
    return new BlockCipherEngine(key, iv, cipherMode, paddingMode);
  }  private static int rotateWord(int i)
  {
	  // Byte rotate right by 8, for example 0x12345678 becomes 0x78123456.
	  return (i << 24 | i >>> 8 & 0xFFFFFF);
  }

  private static int xtime(int i)
  {
	  // Multiply by 2 in GF(2^8)
	  return ((i << 1) & 0xFF) ^ ((i & 0x80) != 0 ? 0x1B : 0);
  }

  private static int gfMultiply(int a, int b, int[] exp, int[] log)
  {
	  // Zero has no logarithm, so it is special-cased. The sum of two logs is reduced modulo the
	  // group order 255.
	  return a == 0 || b == 0 ? 0 : exp[(log[a] + log[b]) % 255];
  }

  private static int loadWord(byte[] arrByte, int n)
  {
	  return ((arrByte[n] << 24) & 0xFF000000) | ((arrByte[n + 1] << 16) & 0x00FF0000)
			  | ((arrByte[n + 2] << 8) & 0x0000FF00) | (arrByte[n + 3] & 0x000000FF);
  }

  /**
   * Needs encRoundKeys and decRoundKeys to hold 4*(rounds+1) words; a key that is not 16, 24 or 32 bytes
   * expands nothing. Returns the round count, for example 10 for a 16-byte key.
   */
  static int expandKey(byte[] arrByte, int[] encRoundKeys, int[] decRoundKeys)
  {
	  int toReturn = 0;
	  // Expands a 128, 192, or 256 bit key into the encryption round keys
	  // (encRoundKeys) and the decryption round keys (decRoundKeys).
	  int i = 0;
	  int j = 0;
	  int min = arrByte.length * 8;
	  // Used to find out how many rounds we have to do.
	  int rounds = 10;

	  switch (min)
	  {
		  case 128:
			  rounds = 10;
			  break;
		  case 192:
			  rounds = 12;
			  break;
		  case 256:
			  rounds = 14;
			  break;
		  default:
			  break;
	  }

	  while (i < min >>> 5) // min/32
	  {
		  // 32 Bits per integer flag.
		  encRoundKeys[i] = loadWord(arrByte, 4 * i);
		  ++i;
	  }

	  switch (min)
	  {
		  case 128:
			  // Expand the 128 bit key.
			  for (i = 0, j = 0; i < 10; ++i, j += 4)
			  {
				  encRoundKeys[j + 4] = encRoundKeys[j + 0]
						  ^ rcon[i]
						  ^ ((sbox[encRoundKeys[j + 3] >>> 16 & 0xFF]) << 24)
						  ^ ((sbox[encRoundKeys[j + 3] >>> 8 & 0xFF]) << 16)
						  ^ ((sbox[encRoundKeys[j + 3] & 0xFF]) << 8)
						  ^ ((sbox[encRoundKeys[j + 3] >>> 24 & 0xFF]));
				  encRoundKeys[j + 5] = encRoundKeys[j + 1] ^ encRoundKeys[j + 4];
				  encRoundKeys[j + 6] = encRoundKeys[j + 2] ^ encRoundKeys[j + 5];
				  encRoundKeys[j + 7] = encRoundKeys[j + 3] ^ encRoundKeys[j + 6];
			  }
			  break;

		  case 192:
			  // Expand the 192 bit key.

			  for (i = 0, j = 0; i < 8; ++i, j += 6)
			  {
				  encRoundKeys[j + 6] = encRoundKeys[j + 0]
						  ^ rcon[i]
						  ^ ((sbox[encRoundKeys[j + 5] >>> 16 & 0xFF]) << 24)
						  ^ ((sbox[encRoundKeys[j + 5] >>> 8 & 0xFF]) << 16)
						  ^ ((sbox[encRoundKeys[j + 5] & 0xFF]) << 8)
						  ^ ((sbox[encRoundKeys[j + 5] >>> 24 & 0xFF]));
				  encRoundKeys[j + 7] = encRoundKeys[j + 1] ^ encRoundKeys[j + 6];
				  encRoundKeys[j + 8] = encRoundKeys[j + 2] ^ encRoundKeys[j + 7];
				  encRoundKeys[j + 9] = encRoundKeys[j + 3] ^ encRoundKeys[j + 8];
				  encRoundKeys[j + 10] = encRoundKeys[j + 4] ^ encRoundKeys[j + 9];
				  encRoundKeys[j + 11] = encRoundKeys[j + 5] ^ encRoundKeys[j + 10];
			  }

			  break;

		  case 256:

			  // Expand the 256 bit key.
			  for (i = 0, j = 0; i < 7; ++i, j += 8)
			  {
				  encRoundKeys[j + 8] = encRoundKeys[j + 0]
						  ^ rcon[i]
						  ^ ((sbox[encRoundKeys[j + 7] >>> 16 & 0xFF]) << 24)
						  ^ ((sbox[encRoundKeys[j + 7] >>> 8 & 0xFF]) << 16)
						  ^ ((sbox[encRoundKeys[j + 7] & 0xFF]) << 8)
						  ^ ((sbox[encRoundKeys[j + 7] >>> 24 & 0xFF]));
				  encRoundKeys[j + 9] = encRoundKeys[j + 1] ^ encRoundKeys[j + 8];
				  encRoundKeys[j + 10] = encRoundKeys[j + 2] ^ encRoundKeys[j + 9];
				  encRoundKeys[j + 11] = encRoundKeys[j + 3] ^ encRoundKeys[j + 10];
				  // Extra SubWord step with no rotation and no rcon, used only for 256-bit keys.
				  encRoundKeys[j + 12] = encRoundKeys[j + 4] ^ (sbox[encRoundKeys[j + 11] >>> 24 & 0xFF] << 24)
						  ^ (sbox[encRoundKeys[j + 11] >>> 16 & 0xFF] << 16)
						  ^ (sbox[encRoundKeys[j + 11] >>> 8 & 0xFF] << 8)
						  ^ (sbox[encRoundKeys[j + 11] & 0xFF]);
				  encRoundKeys[j + 13] = encRoundKeys[j + 5] ^ encRoundKeys[j + 12];
				  encRoundKeys[j + 14] = encRoundKeys[j + 6] ^ encRoundKeys[j + 13];
				  encRoundKeys[j + 15] = encRoundKeys[j + 7] ^ encRoundKeys[j + 14];
			  }
			  break;
		  default:
			  break;
	  }

	  // Decryption key schedule, taken in reverse order
	  int k = 0;

	  // First and last round keys are untransformed
	  decRoundKeys[k++] = encRoundKeys[j++];
	  decRoundKeys[k++] = encRoundKeys[j++];
	  decRoundKeys[k++] = encRoundKeys[j++];
	  decRoundKeys[k++] = encRoundKeys[j++];

	  // The other round keys get the inverse MixColumns transformation.
	  for (int n = 1; n < rounds; ++n)
	  {
		  // Each pass steps back one round key: 8 back to undo the 4 just read, then 4 forward
		  // again.
		  j -= 8;

		  decRoundKeys[k++] = invFinal0[encRoundKeys[j] >>> 24 & 0xFF] ^ invFinal1[encRoundKeys[j] >>> 16 & 0xFF]
				  ^ invFinal2[encRoundKeys[j] >>> 8 & 0xFF] ^ invFinal3[encRoundKeys[j] & 0xFF];
		  ++j;
		  decRoundKeys[k++] = invFinal0[encRoundKeys[j] >>> 24 & 0xFF] ^ invFinal1[encRoundKeys[j] >>> 16 & 0xFF]
				  ^ invFinal2[encRoundKeys[j] >>> 8 & 0xFF] ^ invFinal3[encRoundKeys[j] & 0xFF];
		  ++j;
		  decRoundKeys[k++] = invFinal0[encRoundKeys[j] >>> 24 & 0xFF] ^ invFinal1[encRoundKeys[j] >>> 16 & 0xFF]
				  ^ invFinal2[encRoundKeys[j] >>> 8 & 0xFF] ^ invFinal3[encRoundKeys[j] & 0xFF];
		  ++j;
		  decRoundKeys[k++] = invFinal0[encRoundKeys[j] >>> 24 & 0xFF] ^ invFinal1[encRoundKeys[j] >>> 16 & 0xFF]
				  ^ invFinal2[encRoundKeys[j] >>> 8 & 0xFF] ^ invFinal3[encRoundKeys[j] & 0xFF];
		  ++j;
	  }

	  j -= 8;

	  decRoundKeys[k++] = encRoundKeys[j++];
	  decRoundKeys[k++] = encRoundKeys[j++];
	  decRoundKeys[k++] = encRoundKeys[j++];
	  decRoundKeys[k++] = encRoundKeys[j++];
	  
	  toReturn = rounds;
  	  return toReturn;
  }

  /**
   * Encrypts the 16-byte block in place; n is the round count returned by expandKey.
   */
  static void encryptBlock(byte[] block, int[] roundKeys, int n)
  {
	  int[] res = new int[4];
	  int[] tmp = new int[4];
	  int i = 0;
	  int j = 0;
	  int k = 0;

	  // First transform plainText blocks xor-ed with round key.
	  for (k = 0; k < 4; k++)
	  {
		  res[k] = roundKeys[i++]
				  ^ (block[j++] << 24 & 0xFF000000 | block[j++] << 16 & 0x00FF0000
						  | block[j++] << 8 & 0x0000FF00 | block[j++] & 0x000000FF);
	  }

	  // The full rounds use the combined t-tables for SubBytes, ShiftRows and MixColumns. The
	  // final round is done separately because it has no MixColumns.
	  for (j = 1; j < n; ++j)
	  {
		  // Treat as 4 words--1st, second, third, fourth etc.
		  tmp[0] = roundKeys[i++] ^ te0[res[0] >>> 24 & 0xFF] ^ te1[res[1] >>> 16 & 0xFF]
				  ^ te2[res[2] >>> 8 & 0xFF] ^ te3[res[3] & 0xFF];

		  tmp[1] = roundKeys[i++] ^ te0[res[1] >>> 24 & 0xFF] ^ te1[res[2] >>> 16 & 0xFF]
				  ^ te2[res[3] >>> 8 & 0xFF] ^ te3[res[0] & 0xFF];

		  tmp[2] = roundKeys[i++] ^ te0[res[2] >>> 24 & 0xFF] ^ te1[res[3] >>> 16 & 0xFF]
				  ^ te2[res[0] >>> 8 & 0xFF] ^ te3[res[1] & 0xFF];

		  tmp[3] = roundKeys[i++] ^ te0[res[3] >>> 24 & 0xFF] ^ te1[res[0] >>> 16 & 0xFF]
				  ^ te2[res[1] >>> 8 & 0xFF] ^ te3[res[2] & 0xFF];

		  // Swap the state buffers.
		  int[] swap = tmp;
		  tmp = res;
		  res = swap;
	  }

	  // Last round uses the S-box only
	  tmp[0] = roundKeys[i++] ^ (sbox[res[0] >>> 24 & 0xFF] << 24)
			  ^ (sbox[res[1] >>> 16 & 0xFF] << 16) ^ (sbox[res[2] >>> 8 & 0xFF] << 8)
			  ^ (sbox[res[3] & 0xFF]);
	  tmp[1] = roundKeys[i++] ^ (sbox[res[1] >>> 24 & 0xFF] << 24)
			  ^ (sbox[res[2] >>> 16 & 0xFF] << 16) ^ (sbox[res[3] >>> 8 & 0xFF] << 8)
			  ^ (sbox[res[0] & 0xFF]);
	  tmp[2] = roundKeys[i++] ^ (sbox[res[2] >>> 24 & 0xFF] << 24)
			  ^ (sbox[res[3] >>> 16 & 0xFF] << 16) ^ (sbox[res[0] >>> 8 & 0xFF] << 8)
			  ^ (sbox[res[1] & 0xFF]);
	  tmp[3] = roundKeys[i++] ^ (sbox[res[3] >>> 24 & 0xFF] << 24)
			  ^ (sbox[res[0] >>> 16 & 0xFF] << 16) ^ (sbox[res[1] >>> 8 & 0xFF] << 8)
			  ^ (sbox[res[2] & 0xFF]);

	  k = 0;
	  for (j = 0; j < 4; ++j)
	  {
		  block[k++] = (byte) (tmp[j] >>> 24);
		  block[k++] = (byte) (tmp[j] >>> 16);
		  block[k++] = (byte) (tmp[j] >>> 8);
		  block[k++] = (byte) (tmp[j]);
	  }
  }

  static void decryptBlock(byte[] arrByte, int[] roundKeys, int n)
  {
	  int[] res = new int[4];
	  int[] tmp = new int[4];

	  int i = 0;
	  int j = 0;
	  int k = 0;
	  
	  // First transform cipherText blocks xor-ed with round key.
	  for (k = 0; k < 4; k++)
	  {
		  res[k] = roundKeys[i++]
				  ^ (arrByte[j++] << 24 & 0xFF000000 | arrByte[j++] << 16 & 0x00FF0000
						  | arrByte[j++] << 8 & 0x0000FF00 | arrByte[j++] & 0x000000FF);
	  }

	  // The inverse ShiftRows takes bytes from words in the opposite order to encryption, and the
	  // round keys were already passed through inverse MixColumns by expandKey.
	  for (j = 1; j < n; ++j)
	  {
		  // Treat as 4 words--1st, second, third, fourth etc.
		  tmp[0] = roundKeys[i++] ^ td0[res[0] >>> 24 & 0xFF] ^ td1[res[3] >>> 16 & 0xFF]
				  ^ td2[res[2] >>> 8 & 0xFF] ^ td3[res[1] & 0xFF];
		  tmp[1] = roundKeys[i++] ^ td0[res[1] >>> 24 & 0xFF] ^ td1[res[0] >>> 16 & 0xFF]
				  ^ td2[res[3] >>> 8 & 0xFF] ^ td3[res[2] & 0xFF];
		  tmp[2] = roundKeys[i++] ^ td0[res[2] >>> 24 & 0xFF] ^ td1[res[1] >>> 16 & 0xFF]
				  ^ td2[res[0] >>> 8 & 0xFF] ^ td3[res[3] & 0xFF];
		  tmp[3] = roundKeys[i++] ^ td0[res[3] >>> 24 & 0xFF] ^ td1[res[2] >>> 16 & 0xFF]
				  ^ td2[res[1] >>> 8 & 0xFF] ^ td3[res[0] & 0xFF];

		  // Swap the state buffers.
		  int[] swap = tmp;
		  tmp = res;
		  res = swap;
	  }

	  // Last round uses the inverse S-box only
	  tmp[0] = roundKeys[i++] ^ (invSbox[res[0] >>> 24 & 0xFF] << 24)
			  ^ (invSbox[res[3] >>> 16 & 0xFF] << 16) ^ (invSbox[res[2] >>> 8 & 0xFF] << 8)
			  ^ (invSbox[res[1] & 0xFF]);
	  tmp[1] = roundKeys[i++] ^ (invSbox[res[1] >>> 24 & 0xFF] << 24)
			  ^ (invSbox[res[0] >>> 16 & 0xFF] << 16) ^ (invSbox[res[3] >>> 8 & 0xFF] << 8)
			  ^ (invSbox[res[2] & 0xFF]);
	  tmp[2] = roundKeys[i++] ^ (invSbox[res[2] >>> 24 & 0xFF] << 24)
			  ^ (invSbox[res[1] >>> 16 & 0xFF] << 16) ^ (invSbox[res[0] >>> 8 & 0xFF] << 8)
			  ^ (invSbox[res[3] & 0xFF]);
	  tmp[3] = roundKeys[i++] ^ (invSbox[res[3] >>> 24 & 0xFF] << 24)
			  ^ (invSbox[res[2] >>> 16 & 0xFF] << 16) ^ (invSbox[res[1] >>> 8 & 0xFF] << 8)
			  ^ (invSbox[res[0] & 0xFF]);

	  k = 0;
	  for (j = 0; j < 4; ++j)
	  {
		  arrByte[k++] = (byte) (tmp[j] >>> 24);
		  arrByte[k++] = (byte) (tmp[j] >>> 16);
		  arrByte[k++] = (byte) (tmp[j] >>> 8);
		  arrByte[k++] = (byte) (tmp[j]);
	  }
  }
}
