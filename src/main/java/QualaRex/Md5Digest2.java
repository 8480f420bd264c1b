/*
 * Computes an MD5 digest incrementally. update fills a 64-byte buffer, runs transform on each
 * complete block and keeps a 64-bit count of bits seen. doFinal pads the input, appends that bit
 * count and serializes the four state words into 16 bytes. doFinal does not reset itself, so reset
 * must run before the object hashes new input. clone copies all three arrays into a fresh
 * instance, so the copy and the original can continue independently.
 */
package QualaRex;

public class Md5Digest2 extends DigestBase implements Cloneable {
	/**
	 * Four 32-bit chaining words that transform updates after each block.
	 */
	private int[] state = new int[4];

	/**
	 * The total input length in bits, with the low 32 bits in count[0] and the high 32 bits in
	 * count[1].
	 */
	private int[] count = new int[2];

	/**
	 * Holds the bytes of a block that is not yet complete.
	 */
	private byte[] buffer = new byte[64];

	public Md5Digest2() {
		super();
		// Given in bits, matching the 16 bytes that doFinal returns.
		digestLength = 128;
		try {
			reset();
		} catch (Exception e) {
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The arrays are copied element by element instead of shared, so updating the clone leaves
		// this object unchanged.
		final Md5Digest2 clone = new Md5Digest2();
		for (int i = 0; i < state.length; i++)
			clone.state[i] = state[i];
		for (int i = 0; i < count.length; i++)
			clone.count[i] = count[i];
		for (int i = 0; i < buffer.length; i++)
			clone.buffer[i] = buffer[i];
		return clone;
	}

	@Override
	public void reset() {

		// Clears the length and the buffer, then loads the standard MD5 starting words.
		count[1] = count[0] = 0;

		state[0] = 0x67452301;
		state[1] = 0xefcdab89;
		state[2] = 0x98badcfe;
		state[3] = 0x10325476;

		for (int i = 0; i < buffer.length; i++)
			buffer[i] = 0;
	}

	@Override
	protected void update(byte[] chunk, int position, int length) {

		// number of bytes already buffered, modulo 64
		int index = (count[0] >>> 3) & 0x3f;

		// bit count, carried into the high word
		if (((count[0] += (length << 3)) & 0xffffffffL) < (length << 3))
			count[1]++;
		// Adds the bits of length << 3 that overflow 32 bits. For example, length 0x20000000 wraps
		// the low word to 0, so count[1] rises by 1.
		count[1] += (length >>> 29);

		// The number of bytes still needed to fill the buffer. For example, with index 40 and
		// length 30 this is 24: the block is completed and transformed, then i = 24 fails 24 + 63
		// < 30, and 6 bytes go to the start of the buffer.
		final int bufferLen = 64 - index;

		int i = 0;

		// When the chunk cannot fill the buffer, i stays 0 and the whole chunk is appended at
		// index.
		if (length >= bufferLen) {

			System.arraycopy(chunk, position, buffer, index, bufferLen);
			transform(buffer);

			final byte[] block = new byte[64];
			// Hashes each whole 64-byte block straight from the chunk; i ends at the first byte
			// not yet hashed.
			for (i = bufferLen; (i + 63) < length; i += 64) {
				System.arraycopy(chunk, i + position, block, 0, block.length);
				transform(block);
			}
			// Bytes left over after the full blocks start a new block at offset 0.
			index = 0;
		}

		// keep the remaining input for the next call
		System.arraycopy(chunk, position + i, buffer, index, length - i);
	}

	@Override
	protected byte[] doFinal() {

		// Captured before padding, because the update calls below raise count and the appended
		// length must be that of the message alone.
		byte[] bits = wordsToBytes(count);

		// pad to 56 bytes modulo 64
		int index = (count[0] >>> 3) & 0x3f;
		// Brings the length to 56 mod 64, leaving 8 bytes for the bit count. Index 10 gets 46
		// bytes, and index 60 gets 60 bytes, which spill into one extra block.
		final int padLen = (index < 56) ? (56 - index) : (120 - index);

		byte[] padding = new byte[padLen];
		// The padding starts with a single 1 bit; all the bytes after it are zero.
		padding[0] = (byte) 0x80;

		for (int i = 1; i < padLen; i++)
			padding[i] = 0;

		update(padding, 0, padding.length);
		// These 8 bytes, low word first, complete the last block, since 56 + 8 = 64.
		update(bits, 0, bits.length);

		// The digest is the four state words in little-endian order, 16 bytes in all.
		digestValue = wordsToBytes(state);
		return digestValue;
	}

	/**
	 * Runs four rounds of 16 steps. Each step adds a boolean function of the other three words,
	 * one message word and a constant, rotates left, and adds the next word. The rounds differ in
	 * the function, in the order of message words and in the rotation amounts.
	 */
	private void transform(byte[] block) {
		int a = state[0];
		int b = state[1];
		int c = state[2];
		int d = state[3];

		// block must hold 64 bytes, which gives the 16 words x[0] to x[15].
		int[] x = bytesToWords(block);

		a += ((b & c) | ((~b) & d)) + x[0] - 680876936;
		a = ((a << 7) | (a >>> 25)) + b;
		d += ((a & b) | ((~a) & c)) + x[1] - 389564586;
		d = ((d << 12) | (d >>> 20)) + a;
		c += ((d & a) | ((~d) & b)) + x[2] + 606105819;
		c = ((c << 17) | (c >>> 15)) + d;
		b += ((c & d) | ((~c) & a)) + x[3] - 1044525330;
		b = ((b << 22) | (b >>> 10)) + c;
		a += ((b & c) | ((~b) & d)) + x[4] - 176418897;
		a = ((a << 7) | (a >>> 25)) + b;
		d += ((a & b) | ((~a) & c)) + x[5] + 1200080426;
		d = ((d << 12) | (d >>> 20)) + a;
		c += ((d & a) | ((~d) & b)) + x[6] - 1473231341;
		c = ((c << 17) | (c >>> 15)) + d;
		b += ((c & d) | ((~c) & a)) + x[7] - 45705983;
		b = ((b << 22) | (b >>> 10)) + c;
		a += ((b & c) | ((~b) & d)) + x[8] + 1770035416;
		a = ((a << 7) | (a >>> 25)) + b;
		d += ((a & b) | ((~a) & c)) + x[9] - 1958414417;
		d = ((d << 12) | (d >>> 20)) + a;
		c += ((d & a) | ((~d) & b)) + x[10] - 42063;
		c = ((c << 17) | (c >>> 15)) + d;
		b += ((c & d) | ((~c) & a)) + x[11] - 1990404162;
		b = ((b << 22) | (b >>> 10)) + c;
		a += ((b & c) | ((~b) & d)) + x[12] + 1804603682;
		a = ((a << 7) | (a >>> 25)) + b;
		d += ((a & b) | ((~a) & c)) + x[13] - 40341101;
		d = ((d << 12) | (d >>> 20)) + a;
		c += ((d & a) | ((~d) & b)) + x[14] - 1502002290;
		c = ((c << 17) | (c >>> 15)) + d;
		b += ((c & d) | ((~c) & a)) + x[15] + 1236535329;
		b = ((b << 22) | (b >>> 10)) + c;

		// The second round uses (b & d) | (c & ~d), reads the message words in a stride of 5 and
		// rotates by 5, 9, 14 and 20.
		a += ((b & d) | (c & (~d))) + x[1] - 165796510;
		a = ((a << 5) | (a >>> 27)) + b;
		d += ((a & c) | (b & (~c))) + x[6] - 1069501632;
		d = ((d << 9) | (d >>> 23)) + a;
		c += ((d & b) | (a & (~b))) + x[11] + 643717713;
		c = ((c << 14) | (c >>> 18)) + d;
		b += ((c & a) | (d & (~a))) + x[0] - 373897302;
		b = ((b << 20) | (b >>> 12)) + c;
		a += ((b & d) | (c & (~d))) + x[5] - 701558691;
		a = ((a << 5) | (a >>> 27)) + b;
		d += ((a & c) | (b & (~c))) + x[10] + 38016083;
		d = ((d << 9) | (d >>> 23)) + a;
		c += ((d & b) | (a & (~b))) + x[15] - 660478335;
		c = ((c << 14) | (c >>> 18)) + d;
		b += ((c & a) | (d & (~a))) + x[4] - 405537848;
		b = ((b << 20) | (b >>> 12)) + c;
		a += ((b & d) | (c & (~d))) + x[9] + 568446438;
		a = ((a << 5) | (a >>> 27)) + b;
		d += ((a & c) | (b & (~c))) + x[14] - 1019803690;
		d = ((d << 9) | (d >>> 23)) + a;
		c += ((d & b) | (a & (~b))) + x[3] - 187363961;
		c = ((c << 14) | (c >>> 18)) + d;
		b += ((c & a) | (d & (~a))) + x[8] + 1163531501;
		b = ((b << 20) | (b >>> 12)) + c;
		a += ((b & d) | (c & (~d))) + x[13] - 1444681467;
		a = ((a << 5) | (a >>> 27)) + b;
		d += ((a & c) | (b & (~c))) + x[2] - 51403784;
		d = ((d << 9) | (d >>> 23)) + a;
		c += ((d & b) | (a & (~b))) + x[7] + 1735328473;
		c = ((c << 14) | (c >>> 18)) + d;
		b += ((c & a) | (d & (~a))) + x[12] - 1926607734;
		b = ((b << 20) | (b >>> 12)) + c;

		// The third round uses a three-way XOR and rotates by 4, 11, 16 and 23.
		a += (b ^ c ^ d) + x[5] - 378558;
		a = ((a << 4) | (a >>> 28)) + b;
		d += (a ^ b ^ c) + x[8] - 2022574463;
		d = ((d << 11) | (d >>> 21)) + a;
		c += (d ^ a ^ b) + x[11] + 1839030562;
		c = ((c << 16) | (c >>> 16)) + d;
		b += (c ^ d ^ a) + x[14] - 35309556;
		b = ((b << 23) | (b >>> 9)) + c;
		a += (b ^ c ^ d) + x[1] - 1530992060;
		a = ((a << 4) | (a >>> 28)) + b;
		d += (a ^ b ^ c) + x[4] + 1272893353;
		d = ((d << 11) | (d >>> 21)) + a;
		c += (d ^ a ^ b) + x[7] - 155497632;
		c = ((c << 16) | (c >>> 16)) + d;
		b += (c ^ d ^ a) + x[10] - 1094730640;
		b = ((b << 23) | (b >>> 9)) + c;
		a += (b ^ c ^ d) + x[13] + 681279174;
		a = ((a << 4) | (a >>> 28)) + b;
		d += (a ^ b ^ c) + x[0] - 358537222;
		d = ((d << 11) | (d >>> 21)) + a;
		c += (d ^ a ^ b) + x[3] - 722521979;
		c = ((c << 16) | (c >>> 16)) + d;
		b += (c ^ d ^ a) + x[6] + 76029189;
		b = ((b << 23) | (b >>> 9)) + c;
		a += (b ^ c ^ d) + x[9] - 640364487;
		a = ((a << 4) | (a >>> 28)) + b;
		d += (a ^ b ^ c) + x[12] - 421815835;
		d = ((d << 11) | (d >>> 21)) + a;
		c += (d ^ a ^ b) + x[15] + 530742520;
		c = ((c << 16) | (c >>> 16)) + d;
		b += (c ^ d ^ a) + x[2] - 995338651;
		b = ((b << 23) | (b >>> 9)) + c;

		// The fourth round uses c ^ (b | ~d) and rotates by 6, 10, 15 and 21.
		a += (c ^ (b | (~d))) + x[0] - 198630844;
		a = ((a << 6) | (a >>> 26)) + b;
		d += (b ^ (a | (~c))) + x[7] + 1126891415;
		d = ((d << 10) | (d >>> 22)) + a;
		c += (a ^ (d | (~b))) + x[14] - 1416354905;
		c = ((c << 15) | (c >>> 17)) + d;
		b += (d ^ (c | (~a))) + x[5] - 57434055;
		b = ((b << 21) | (b >>> 11)) + c;
		a += (c ^ (b | (~d))) + x[12] + 1700485571;
		a = ((a << 6) | (a >>> 26)) + b;
		d += (b ^ (a | (~c))) + x[3] - 1894986606;
		d = ((d << 10) | (d >>> 22)) + a;
		c += (a ^ (d | (~b))) + x[10] - 1051523;
		c = ((c << 15) | (c >>> 17)) + d;
		b += (d ^ (c | (~a))) + x[1] - 2054922799;
		b = ((b << 21) | (b >>> 11)) + c;
		a += (c ^ (b | (~d))) + x[8] + 1873313359;
		a = ((a << 6) | (a >>> 26)) + b;
		d += (b ^ (a | (~c))) + x[15] - 30611744;
		d = ((d << 10) | (d >>> 22)) + a;
		c += (a ^ (d | (~b))) + x[6] - 1560198380;
		c = ((c << 15) | (c >>> 17)) + d;
		b += (d ^ (c | (~a))) + x[13] + 1309151649;
		b = ((b << 21) | (b >>> 11)) + c;
		a += (c ^ (b | (~d))) + x[4] - 145523070;
		a = ((a << 6) | (a >>> 26)) + b;
		d += (b ^ (a | (~c))) + x[11] - 1120210379;
		d = ((d << 10) | (d >>> 22)) + a;
		c += (a ^ (d | (~b))) + x[2] + 718787259;
		c = ((c << 15) | (c >>> 17)) + d;
		b += (d ^ (c | (~a))) + x[9] - 343485551;
		b = ((b << 21) | (b >>> 11)) + c;

		// Adds the block result to the previous state rather than replacing it.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}

	// little-endian
	private byte[] wordsToBytes(int[] words) {
		// Writes four bytes per word, low byte first, so 0x67452301 becomes 01 23 45 67.
		final byte[] bytes = new byte[words.length * 4];
		for (int i = 0, j = 0; i < bytes.length;) {
			bytes[i++] = (byte) words[j];
			bytes[i++] = (byte) (words[j] >>> 8);
			bytes[i++] = (byte) (words[j] >>> 16);
			bytes[i++] = (byte) (words[j++] >>> 24);
		}
		return bytes;
	}

	// little-endian
	private int[] bytesToWords(byte[] bytes) {
		// Any trailing bytes beyond a multiple of 4 are ignored. The masks stop the sign extension
		// of Java's signed bytes: without & 0xff00, the byte 0x80 shifted by 8 would set all the
		// high bits.
		final int[] words = new int[bytes.length / 4];
		for (int i = 0, j = 0; j < words.length; j++)
			words[j] = (bytes[i++] & 0xff)
					| ((bytes[i++] << 8) & 0xff00) | ((bytes[i++] << 16) & 0xff0000)
					| ((bytes[i++] << 24) & 0xff000000);
		return words;
	}
}
