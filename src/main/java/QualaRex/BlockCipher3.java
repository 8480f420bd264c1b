/*
 * Transforms one 8-byte block in place with three key schedules by chaining the KeyUtils encrypt
 * and decrypt steps as encrypt-decrypt-encrypt. decryptBlock undoes encryptBlock when it is given
 * the same three schedules.
 */
package QualaRex;

public class BlockCipher3 extends BlockCipherSpec4
{
  // encrypt-decrypt-encrypt with three key schedules
  static void encryptBlock(byte[] block, int[] keyA, int[] keyB, int[] keyC)
  {
    int[] work = new int[2];
    int pos = 0;
    for (int w = 0; w < 2; w++)
    {
      // Packs four bytes little-endian into each word, so bytes 0 to 3 form work[0] with byte 0
      // lowest. Each mask drops the sign bits Java adds when it widens a negative byte.
      work[w] = block[pos++] & 0xff | block[pos++] << 8 & 0xff00 | block[pos++] << 16 & 0xff0000 | block[pos++] << 24 & 0xff000000;
    }
    KeyUtils.encrypt(work, keyA);
    KeyUtils.decrypt(work, keyB);
    KeyUtils.encrypt(work, keyC);
    int outPos = 0;
    for (int w = 0; w < 2; w++)
    {
      block[outPos++] = (byte) work[w];
      block[outPos++] = (byte) (work[w] >>> 8);
      block[outPos++] = (byte) (work[w] >>> 16);
      block[outPos++] = (byte) (work[w] >>> 24);
    }
  }

  static void decryptBlock(byte[] block, int[] keyA, int[] keyB, int[] keyC)
  {
    int[] work = new int[2];
    int pos = 0;
    for (int w = 0; w < 2; w++)
    {
      work[w] = block[pos++] & 0xff | block[pos++] << 8 & 0xff00 | block[pos++] << 16 & 0xff0000 | block[pos++] << 24 & 0xff000000;
    }
    // Runs the steps in reverse order with the opposite primitive: schedule C, then B, then A.
    KeyUtils.decrypt(work, keyC);
    KeyUtils.encrypt(work, keyB);
    KeyUtils.decrypt(work, keyA);
    int outPos = 0;
    for (int w = 0; w < 2; w++)
    {
      block[outPos++] = (byte) work[w];
      block[outPos++] = (byte) (work[w] >>> 8);
      block[outPos++] = (byte) (work[w] >>> 16);
      block[outPos++] = (byte) (work[w] >>> 24);
    }
  }
}
