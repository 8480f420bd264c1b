/*
 * fixSingleSymbol turns the inherited lengths array into a symbol stream in codes2, with parallel
 * arrays for the extra-bit values and widths. countFrequencies adds those symbols into another
 * encoder's counts, and writeTo emits them through an encoder, followed by raw extra bits for
 * repeat symbols. fixSingleSymbol must run first, and count is never reset between calls.
 */
package QualaRex;

/**
 * Run-length encodes the code lengths of a Huffman table using the repeat codes 16, 17 and 18.
 */
class ZeroRunEncoder extends HuffmanEncoder {
	int count = 0;
	byte[] codes2;
	int[] extraBits;
	int[] extraCodes;

	public ZeroRunEncoder(int max, int codeLength) {
		super(max, codeLength);
		count = 0;
	}

	/**
	 * Counts consecutive entries equal to value, starting at position and stopping at the array
	 * end or at maxLength. For lengths {5,5,5,2}, value 5 from position 1 gives 2.
	 */
	private int countRun(int value, int position, int maxLength) {
		int length = 0;
		while (position < lengths.length && length < maxLength && lengths[position++] == value) {
			length++;
		}
		return length;
	}

	public void fixSingleSymbol() {
		codes2 = new byte[lengths.length];
		extraBits = new int[lengths.length];
		extraCodes = new int[lengths.length];
		int position = 0;
		while (position < lengths.length) {
			if (lengths[position] != 0) {
				// Non-zero length
				int length = 1 + countRun(lengths[position], position + 1, 6);
				codes2[count++] = lengths[position];
				position++;
				// A run of 4 or more becomes the literal followed by symbol 16 with 2 extra bits
				// holding length-4. Seven 8s emit 8 and then 16 with extra value 3, which covers
				// the literal plus 6 repeats. The extra arrays are written at the slot that the 16
				// then takes.
				if (length >= 4) {
					extraBits[count] = (byte)(length - 4);
					extraCodes[count] = 2;
					codes2[count++] = (byte) 16;
					position += length - 1;
				}
			} else {
				// A run of zeros, including this one, is capped at 1+137=138.
				int length = 1 + countRun(0, position + 1, 137);
				// Trailing zeros are dropped entirely. A table that is all zeros still yields one
				// 0 symbol, so the stream is never empty.
				if (position + length == lengths.length) {
					// Only zeros remain.
					if (this.count == 0) {
						// Emit a single zero if nothing was written yet.
						codes2[count++] = 0;
					}
					return;
				}
				// 11 to 138 zeros use symbol 18 with 7 extra bits (length-11), and 3 to 10 zeros
				// use 17 with 3 extra bits (length-3). One or two zeros are written as literal 0s
				// one at a time. For example, 20 zeros followed by a non-zero length give 18 with
				// extra value 9.
				if (length >= 11) {
					extraCodes[count] = 7;
					extraBits[count] = length - 11;
					codes2[count++] = (byte) 18;
					position += length;
				} else if (length >= 3) {
					extraCodes[count] = 3;
					extraBits[count] = length - 3;
					codes2[count++] = (byte) 17;
					position += length;
				} else {
					codes2[count++] = 0;
					position++;
				}
			}
		}
	}

	public void writeTo(StreamState output, HuffmanEncoder encoder) {
		encoder.setOutput(output);
		for (int i = 0; i < count; i++) {
			encoder.writeSymbol(codes2[i]);
			// Only repeat symbols 16 to 18 carry extra bits. extraCodes holds the bit width and
			// extraBits the value.
			if (codes2[i] > 15) {
				// Extra bits
				output.writeBits(extraBits[i], extraCodes[i]);
			}
		}
	}

	/**
	 * Adds one per emitted symbol, so the source's frequencies array must be long enough to index
	 * symbol 18.
	 */
	public void countFrequencies(HuffmanEncoder source) {
		for (int i = 0; i < count; i++) {
			source.frequencies[codes2[i]]++;
		}
	}
}
