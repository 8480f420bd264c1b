package QualaRex;

/**
 * Creates Huffman codes.
 * <br><br>
 * The Huffman coder here uses a min heap to construct the Huffman tree
 * and then generates canonical codes from the code lengths, limiting
 * each code to maxCodeLength bits.
 *
 */

class HuffmanCoder {

  /**
   * Maximum Huffman code length.
   */
  public byte maxCodeLength = 15;

  /**
   * Frequency for each character.
   */
  public short[] frequencies;

  /**
   * Bit-reversed Huffman codes.
   */
  public short[] codeValues;

  /**
   * Number of bits in each code.
   */
  public byte[] codeLengths;

  private BitBuffer output = null;
  private static byte[] bitReverse = null;


  static {
   // Build the lookup table for bit reversal.
   bitReverse = new byte[16];
   // Entry n holds n with its four bits reversed, e.g. 5 (0101) maps to 10 (1010). Seeds cover 0
   // to 3. Adding 2, 1 or 3 fills 4-7, 8-11 and 12-15, whose reversed forms differ from the seeds
   // only in the low two bits.
   bitReverse[0] = 0;
   bitReverse[1] = 8;
   bitReverse[2] = 4;
   bitReverse[3] = 12;
   for (int i = 0; i < 4; ++i) {
     bitReverse[4+i] = (byte)((bitReverse[i] + 2) & 0x0f);
     bitReverse[8+i] = (byte)((bitReverse[i] + 1) & 0x0f);
     bitReverse[12+i] = (byte)((bitReverse[i] + 3) & 0x0f);
   }
  }

  /**
   * Quickly reverse the bits in a 16-bit code. bitReverse is an array
   * of 4-bit values which represent bit reversal.
   *
   * @param val the code to reverse
   * @return the reversed code
   */
  public static short reverseBits(int val) throws RuntimeException {
    // Each nibble is reversed and moved to the mirrored position, e.g. 0x0001 becomes 0x8000,
    // which is negative as a short. val must be 0 to 0xFFFF, since larger or negative values index
    // past the table.
    return (short) ( (bitReverse[val & 0x0f] << 12)
                      | (bitReverse[(val >> 4) & 0x0f] << 8)
                      | (bitReverse[(val >> 8) & 0x0f] << 4)
                      | (bitReverse[val >> 12] & 0x0f) );
  }




  /**
   * Create an encoder with the given alphabet size (frequencies)
   * and maximum code length.
   *
   * @param alphabet the alphabet size
   * @param limit the maximum code length
   */
  public HuffmanCoder(int alphabet, int limit)
  {
    // limit must be at most 16, because assignCodes left-aligns every code in 16 bits.
    maxCodeLength = (byte) limit;
    frequencies = new short[alphabet];
    codeValues = new short[alphabet];
    codeLengths = new byte[alphabet];

    for (int i = 0; i < alphabet; ++i)
      frequencies[i] = codeValues[i] = codeLengths[i] = 0;
  }

  /**
   * Build the codes once you've got the
   * frequencies. The <code>frequencies</code> array
   * needs to be filled in before building.
   * @throws EncodingException
   */
  public void build() throws EncodingException {
    try  {
      HuffmanNode t = buildTree(frequencies);

      // Get the lengths for each code.
      t.assignLengths(codeLengths, 0);

      // Make sure lengths aren't > maxCodeLength.
      short[] lengthHisto = countLengths(codeLengths);

      // construct the codeValues.
      assignCodes(codeLengths, lengthHisto);
    }
    catch (EncodingException ex) {
      // Error 132 is the trivial-heap case. One symbol then gets length 1 and its code value stays
      // 0.
      if (ex.getErrorCode() == 132) {
        // Trivial heap: make sure at least one code gets a length.
        ensureMinimumCodes();
      }
      else
        throw ex;
    }
  }

  /**
   * Attach an output to the encoding.
   *
   * @param out the output receiving the codes
   */
  public void setOutput(BitBuffer out) {
    output = out;
  }

  /**
   * Write a character encoding out to the output.
   *
   * @param character the character to write
   */
  public void emit(int character) {
    // setOutput must be called first. A symbol with length 0 writes no bits.
    output.writeBits(codeValues[character], codeLengths[character]);
  }

  /**
   * Returns the number of actual Huffman codes. In
   * other words, the last used code.
   *
   * @return the index of the last used code plus one
   */
  public int codeCount() {
    int count = codeLengths.length - 1;
    // Never returns less than 1, even when every length is 0.
    while ((codeLengths[count] == 0) && (count > 0))
      --count;

    return count + 1;
  }


  /**
   * Build a Huffman tree. A Huffman tree is a tree of Huffman
   * nodes which correspond to a set of frequencies. Each Huffman
   * node has either 2 branches to either side or a leaf, which
   * represents a certain character of the alphabet.
   *
   * @param freq the frequencies
   * @return the root of the tree
   */
  private HuffmanNode buildTree(short[] freq) throws EncodingException {
    MinHeap2 heap = new MinHeap2(freq, freq.length);

    // Each pass merges the two lowest-frequency nodes, so n leaves end in a single root.
    while (heap.size > 1) {
      HuffmanNode left = heap.extractMin();
      HuffmanNode right = heap.extractMin();
      HuffmanNode t = new HuffmanNode(left, right);
      heap.insert(t);
    }
    return heap.extractMin();
  }

  /**
   * Limit Huffman code lengths to maxCodeLength given
   * the histogram (bit length list) and the overflow.
   */
  private void limitLengths(byte[] codes, short[] bits, int overflow) throws EncodingException {
    int i = maxCodeLength;
    //keep going until overflow <= 0
    do {
      --i;
      // continue in a do-while jumps to the overflow test, so the scan keeps moving to shorter
      // lengths.
      if (bits[i] == 0) continue;
      do {
        --bits[i];
        ++bits[i+1];
        // Each move of a code from length i to i+1 takes 2^(maxCodeLength-i) off the overflow.
        overflow -= 1 << (maxCodeLength - i);
        ++i;
      }
      while ((overflow > 0) && i < maxCodeLength);
    }
    while (overflow > 0);

    // Adjust for overshoot.
    if (overflow < 0) {
      // overflow is negative here. For example, -4 removes 2 codes from the longest length and
      // adds 2 one step shorter.
      bits[maxCodeLength] += (short)(overflow / 2);
      bits[maxCodeLength-1] -= (short)(overflow / 2);
    }

    // Rebuild lengths.
    try
    {
      MinHeap2 heap = new MinHeap2(frequencies, frequencies.length);
      // The heap yields the least frequent symbols first, so they receive the longest lengths.
      for (i = maxCodeLength; i >= 1; --i) {
        for (int cnt = 0; cnt < bits[i]; ++cnt)
          codes[heap.extractMin().index] = (byte) i;
      }
    }
    catch (EncodingException ex) {
      if (ex.getErrorCode() == 132)
        throw new EncodingException(199, "Unexpected trivial heap.");
      else
        throw ex;
    }
  }

  /**
   * Sum up the overflow of the code lengths above maxCodeLength,
   * carrying half of each level's count to the next shorter level.
   * The carry must always be even.
   *
   * @param bitHisto counts of the lengths above maxCodeLength
   * @return overflow
   */
  private int computeKraftSum(byte[] bitHisto) throws EncodingException {
    int kraftSum = 0;
    // Scans from the deepest slot, maxCodeLength+99, down to maxCodeLength+1. With limit 15 and
    // two codes of length 17, level 17 adds 2 and carries 2, then level 16 adds 1, giving 3.
    int i = maxCodeLength + 100 - 1;
    int twoStepCarry = 0;

    do {
      // An odd carry means a level cannot pair up, so it is rejected with 199.
      if ((twoStepCarry % 2) != 0)
        throw new EncodingException(199, "Uneven overflow.");
      int addMe = twoStepCarry / 2;
      kraftSum += bitHisto[i] + addMe;
      twoStepCarry = addMe + bitHisto[i--];
    }
    while (i >= (maxCodeLength+1));

    return kraftSum;
  }

  /**
   * Spread the individual bit lengths to obtain a histogram of lengths.
   * Overflow > maxCodeLength is saved in bitHisto and its code lengths
   * set to maxCodeLength.
   *
   * @param array the code lengths
   * @return the histogram of lengths
   */
  private short[] countLengths(byte[] array) throws EncodingException {
    // Lengths must stay below maxCodeLength+100 to fit this histogram.
    byte[] bitHisto = new byte[maxCodeLength+100];

    for (int i = 0; i < maxCodeLength + 100; ++i)
      bitHisto[i] = 0;

    boolean limitDetected = false;

    // bits[0] counts unused symbols, and bits[1..maxCodeLength] count the codes of each length.
    short[] bits = new short[maxCodeLength+1];

    for (int i = 0; i <= maxCodeLength; ++i)
      bits[i] = 0;

    for (int i = 0; i < array.length; ++i) {
      if (array[i] > maxCodeLength) {
        ++bitHisto[array[i]];
        // Limit it.
        array[i] = maxCodeLength;
        limitDetected = true;
      }

      ++bits[array[i]];
    }

    if (limitDetected) {
        // Limit overflow.
        int sum = computeKraftSum(bitHisto);
        limitLengths(array, bits, sum);
    }

    return bits;
  }

  /**
   * Now that the lengths are limited we calculate the codeValues
   * as 16-bit canonical codes.
   *
   * @param array the code lengths
   * @param bits the histogram of lengths
   */
  private void assignCodes(byte[] array, short[] bits) throws EncodingException {
    int code = 0;
    // Unused symbols must take no code space.
    bits[0] = 0;

    int[] nextCode = new int[maxCodeLength + 1];

    for (int i = 1; i <= maxCodeLength; ++i) {
      nextCode[i] = code;
      // A code of length i fills 2^(16-i) of the 16-bit space. For lengths {1,2,2} the codes start
      // at 0x0000, 0x8000 and 0xC000, for a total of 0x10000.
      code += bits[i] << (16 - i);
    }

    // Only a complete prefix code fills the space exactly.
    if (code != (1 << 16))
      throw new EncodingException(199, "Codes do not add up");

    for (int i = 0; i < array.length; ++i) {
      if (array[i] == 0) continue;
      // Reverse it for the top down traversal.
      codeValues[i] = reverseBits(nextCode[array[i]]);
      nextCode[array[i]] += 1 << (16 - array[i]);
    }
  }

  /**
   * Case of trivial heap: the first character with a non-zero
   * frequency gets a code length of 1, or the first character
   * if no frequency is set.
   *
   */
  private void ensureMinimumCodes() {
    // Find the non-zero frequency if any.
    int i = 0;
    for (i = 0; i < frequencies.length; ++i)
      if (frequencies[i] != 0)
        break;

    // With no nonzero frequency, symbol 0 gets the code.
    if (i != frequencies.length)
      codeLengths[i] = 1;
    else
      codeLengths[0] = 1;
  }


}
