/*
 * Computes a SHA-256 digest: update fills a 64-byte block buffer, and each full block is
 * compressed into eight hash words by processBlock. finalizeDigest pads the last block with the
 * bit length, clears the buffer and counters, and writes the hash words out as 32 big-endian
 * bytes. reset restores the starting words and counters, and the constructor calls it, so a new
 * object is ready for input.
 */
package QualaRex;

public class Sha256Digest4 extends MessageDigestBase
{
  /**
   * One constant per round, read as roundConstants[i] in the 64-round loop of processBlock.
   */
  public static final int[] roundConstants = new int[] { 1116352408,
      1899447441, -1245643825, -373957723, 961987163, 1508970993, -1841331548, -1424204075,
                -670586216, 310598401, 607225278, 1426881987, 1925078388, -2132889090, -1680079193,
                -1046744716, -459576895, -272742522, 264347078, 604807628, 770255983, 1249150122,
                1555081692, 1996064986, -1740746414, -1473132947, -1341970488, -1084653625,
                -958395405, -710438585, 113926993, 338241895, 666307205, 773529912, 1294757372,
                1396182291, 1695183700, 1986661051, -2117940946, -1838011259, -1564481375,
                -1474664885, -1035236496, -949202525, -778901479, -694614492, -200395387, 275423344,
                430227734, 506948616, 659060556, 883997877, 958139571, 1322822218, 1537002063,
                1747873779, 1955562222, 2024104815, -2067236844, -1933114872, -1866530822,
                -1538233109, -1090935817, -965641998 };

private static final int WORD_COUNT = 8;

/**
 * Eight 32-bit working hash words carried from block to block.
 */
private int[] hashState = new int[WORD_COUNT];
private int bufferOffset = 0;

private static final int BLOCK_SIZE = 64;
private byte[] buffer = new byte[BLOCK_SIZE];

/**
 * Together they form a 64-bit count of message bits: lengthLow takes every byte's 8 bits and
 * lengthHigh takes its carries.
 */
private int lengthHigh = 0;
private int lengthLow = 0;

private boolean finished = false;
private boolean overflowed = false;

public Sha256Digest4() {
  super();
  // Any exception from the initial reset is swallowed.
  this.bufferedBytes = BLOCK_SIZE * 4;

  try {
    this.reset();
  } catch (Exception ignore) {

  }
}

@Override
public void
  reset() throws AlgorithmException
{
  lengthLow = 0;
  lengthHigh = 0;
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
  overflowed = false;
}

private int rotateRight(int x, int n)
{
  // Rotation for n from 1 to 31: rotateRight(0x00000001, 1) gives 0x80000000.
  return ((x >>> n) | (x << (32 - n)));
}

@Override
protected byte[]
  finalizeDigest()
{
  // Padding happens once; later calls skip it and rebuild the same bytes from the unchanged
  // hashState.
  if (!finished)
  {
    padMessage();

    // clear sensitive data
    for (int i = 0; i < buffer.length; ++i)
    {
      buffer[i] = 0;
    }
    lengthLow = 0;
    lengthHigh = 0;

    finished = true;
  }

  digest = new byte[4 * WORD_COUNT];

  for (int i = 0; i < digest.length; ++i)
  {
    // Big-endian output: (~i & 3) << 3 gives shifts of 24, 16, 8, 0, so i = 5 takes bits 16 to 23
    // of hashState[1].
    digest[i] = (byte)(hashState[i >>> 2] >>> (((~i) & 3) << 3));
  }

  return digest;
}

@Override
protected void
  update(byte[] bytes, int position, int writeLen)
{
  if (bytes == null)
  {
    throw new NullArgumentException("data");
  }

  while (writeLen > 0)
  {
    // Once the 64-bit bit count has wrapped, all further input is ignored.
    if (overflowed)
    {
      return;
    }

    --writeLen;

    buffer[bufferOffset++] = bytes[position++];
    lengthLow += 8;

    // lengthLow wraps to 0 after 2^29 bytes (2^32 bits), so the carry goes into lengthHigh.
    if (lengthLow == 0)
    {
      lengthHigh += 1;

      if (lengthHigh == 0)
      {
        overflowed = true;
      }
    }

    // A full block is compressed at once, and processBlock sets bufferOffset back to 0.
    if (bufferOffset == BLOCK_SIZE)
    {
      processBlock();
    }
  }
}

private void
  processBlock()
{
  int i, ti, temp;
  int a, b, c, d, e, f, g, h;

  int[] v = new int[64];

  // Loads 16 big-endian words; the masks remove sign extension, since byte 0x80 << 16 would
  // otherwise leave 0xFF800000.
  for (i = 0, ti = 0; i < 16; ++i)
  {
    v[i]  = buffer[ti++] << 24 & 0xFF000000;
    v[i] |= buffer[ti++] << 16 & 0x00FF0000;
    v[i] |= buffer[ti++] << 8  & 0x0000FF00;
    v[i] |= buffer[ti++]       & 0x000000FF;
  }

  // Each later word mixes four earlier ones, and int addition wraps modulo 2^32.
  for (; i < 64; ++i)
  {
    temp = v[i - 15];
    int sigma_0 = rotateRight(temp,  7) ^ rotateRight(temp, 18) ^ (temp >>>  3);
    temp = v[i - 2];
    int sigma_1 = rotateRight(temp, 17) ^ rotateRight(temp, 19) ^ (temp >>> 10);
    v[i] = v[i - 16] + sigma_0 + v[i - 7] + sigma_1;
  }

  a = hashState[0];
  b = hashState[1];
  c = hashState[2];
  d = hashState[3];
  e = hashState[4];
  f = hashState[5];
  g = hashState[6];
  h = hashState[7];

  for (i = 0; i < 64; ++i)
  {
    int Sigma_0 = rotateRight(a, 2) ^ rotateRight(a, 13) ^ rotateRight(a, 22);
    int Maj =         (a & b) ^ (a & c) ^ (b & c);
    int T_2 = Sigma_0 + Maj;
    int Sigma_1 = rotateRight(e, 6) ^ rotateRight(e, 11) ^ rotateRight(e, 25);
    int Ch =          (e & f) ^ ((~e) & g);
    int T_1 = h + Sigma_1 + Ch + roundConstants[i] + v[i];

    h = g;
    g = f;
    f = e;
    e = d + T_1;
    d = c;
    c = b;
    b = a;
    a = T_1 + T_2;
  }

  // The round results are added back into the running hash words, modulo 2^32.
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

private void
  padMessage()
{
  // 9 bytes are needed for the 0x80 marker plus the 8-byte length. From offset 56 they do not fit,
  // so the marker goes in this block, the block is compressed, and a fresh block carries zeros and
  // the length; at offset 55 both still fit.
  if (bufferOffset > 55)
  {
    buffer[bufferOffset++] = (byte)0x80;

    while (bufferOffset < BLOCK_SIZE)
    {
      buffer[bufferOffset++] = (byte)0x00;
    }

    processBlock();

    // processBlock set bufferOffset to 0, so zeros fill bytes 0 to 55 of the new block.
    while (bufferOffset < 56)
    {
      buffer[bufferOffset++] = (byte)0x00;
    }
  }
  else
  {
    buffer[bufferOffset++] = (byte)0x80;

    while (bufferOffset < 56)
    {
      buffer[bufferOffset++] = (byte)0x00;
    }
  }

  // The 64-bit bit count fills the last 8 bytes, high word first, each big-endian.
  buffer[56] = (byte)(lengthHigh >>> 24);
  buffer[57] = (byte)(lengthHigh >>> 16);
  buffer[58] = (byte)(lengthHigh >>>  8);
  buffer[59] = (byte)(lengthHigh);

  buffer[60] = (byte)(lengthLow >>> 24);
  buffer[61] = (byte)(lengthLow >>> 16);
  buffer[62] = (byte)(lengthLow >>>  8);
  buffer[63] = (byte)(lengthLow);

  processBlock();
}
}
