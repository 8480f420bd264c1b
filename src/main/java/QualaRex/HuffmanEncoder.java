/*
 * Builds length-limited canonical Huffman codes for an alphabet of symbol indexes and writes
 * symbols through a BitBuffer. Callers fill frequencies, call encode, then call setOutput before
 * writeSymbol. encode merges the two least frequent nodes until one tree remains and takes each
 * symbol's depth as its length. It then clamps depths above maxCodeLength, while kraftSum and
 * limitLengths rebalance the code space, and finally assigns canonical codes stored bit-reversed
 * in 16 bits. The public frequencies, lengths and codes arrays are parallel, indexed by symbol.
 */
package QualaRex;

class HuffmanEncoder
{
  public byte maxCodeLength = 15;
  
  /**
   * Depths up to maxCodeLength + 99 can be counted as overflow before clamping.
   */
  private static final int overflowPad = 100;
  public short[] frequencies;
  public short[] codes;
  public byte[] lengths;
  private BitBuffer output = null;
  
  private static byte[] nibbleReverse = null;
  
  // Table of 4-bit values with their bit order reversed.
  static {
    nibbleReverse = new byte[16];
    nibbleReverse[0] = 0;
    nibbleReverse[1] = 8;
    nibbleReverse[2] = 4;
    nibbleReverse[3] = 12;
    // Entries 4 to 15 are derived from entries 0 to 3, because setting bit 2, bit 3 or both adds
    // 2, 1 or 3 after reversal. For example, 6 (0110) is entry 2 (4) + 2 = 6, and 13 (1101) is 8 +
    // 3 = 11 (1011).
    for (int i = 0; i < 4; i++) {
      nibbleReverse[(4 + i)] = ((byte)(nibbleReverse[i] + 2 & 0xF));
      nibbleReverse[(8 + i)] = ((byte)(nibbleReverse[i] + 1 & 0xF));
      nibbleReverse[(12 + i)] = ((byte)(nibbleReverse[i] + 3 & 0xF));
    }
  }
  
  // Reverses the bit order of a 16-bit value.
  public static short reverse16(int value) throws RuntimeException {
    // Each nibble is reversed and moved to the mirrored position, so 0x8000 becomes 0x0001 and
    // 0xC000 becomes 0x0003. value must be below 0x10000 for the top index to stay inside the
    // table.
    return (short)(nibbleReverse[(value & 0xF)] << 12 | nibbleReverse[(value >> 4 & 0xF)] << 8 | nibbleReverse[(value >> 8 & 0xF)] << 4 | nibbleReverse[(value >> 12)] & 0xF);
  }
  

  public HuffmanEncoder(int size, int maxcodelen)
  {
    // assignCodes left-aligns codes in 16 bits, which assumes maxcodelen is at most 16.
    maxCodeLength = ((byte)maxcodelen);
    
    frequencies = new short[size];
    codes = new short[size];
    lengths = new byte[size];
    
    for (int k = 0; k < size; k++) {
      frequencies[k] = 0;
      codes[k] = 0;
      lengths[k] = 0;
    }
  }
  
  public void encode() throws ErrorUtil {
    try {
      HuffmanNode2 root = buildTree(frequencies);
      // Tree depth becomes the code length; depths can exceed maxCodeLength at this point and are
      // clamped in computeLengths.
      root.assignCodeLengths(lengths, 0);
      

      short[] lengthCounts = computeLengths(lengths);
      assignCodes(lengths, lengthCounts);


    }
    catch (ErrorUtil e)
    {

      // Code 132 is taken as the single-symbol case: that symbol gets length 1 and codes stay as
      // they were, zero after construction. Any other error propagates.
      if (e.getCode() != 132) {
        throw e;
      }
      fixSingleSymbol();
    }
  }
  


  public void setOutput(BitBuffer bitbuffer)
  {
    output = bitbuffer;
  }
  
  public void writeSymbol(int symbol) {
    // Needs setOutput first, since output starts null, and encode first, so that codes and lengths
    // are filled.
    output.writeBits(codes[symbol], lengths[symbol]);
  }
  
  public int usedLength() {
    int i;
    // Scans down to the last nonzero length. For example, lengths {2,0,3,0,0} give 3, and all-zero
    // lengths still give 1.
    for (i = lengths.length - 1; (lengths[i] == 0) && (i > 0); i--) {}
    return i + 1;
  }
  
  private HuffmanNode2 buildTree(short[] frequencies) throws ErrorUtil
  {
    MinHeap heap = new MinHeap(frequencies, frequencies.length);
    // The two smallest nodes are merged repeatedly; the last node left is the root.
    while (heap.size > 1) {
      HuffmanNode2 left = heap.extractMin();
      HuffmanNode2 right = heap.extractMin();
      heap.insert(new HuffmanNode2(left, right));
    }
    



    return heap.extractMin();
  }
  
  // Moves overlong codes down to the maximum length, then reassigns lengths in heap order.
  private void limitLengths(byte[] lengths, short[] lengthCounts, int debt) throws ErrorUtil
  {
    // debt is the overflow measured in units of 2^-(maxCodeLength+1) of the code space. Moving one
    // leaf from len to len+1 frees 2^(maxCodeLength-len) of those units.
    int len = maxCodeLength;
    while (true) {
      len--;
      if (lengthCounts[len] == 0) {
        continue;
      }
      
      // Starting at the nearest shorter nonempty length, leaves are pushed one level deeper,
      // continuing at the next deeper length until the debt is paid or the maximum is reached. If
      // debt remains, the outer loop starts again below the maximum. For example, with maximum 2,
      // counts {len1: 1, len2: 3} and debt 2, one leaf moves from 1 to 2, debt becomes 0 and the
      // counts become {0, 4}.
      do {
        lengthCounts[len]--;
        lengthCounts[(len + 1)]++;
        debt -= (1 << maxCodeLength - len);
        len++;
      } while ((debt > 0) && (len < maxCodeLength));
      if (debt <= 0) {
        // An overshoot is given back by moving debt/2 leaves from the maximum length up one level,
        // each using 2 units; for example, debt -4 moves two leaves.
        if (debt < 0) {
          lengthCounts[maxCodeLength] = ((short)(lengthCounts[maxCodeLength] + (short)(debt / 2)));
          lengthCounts[(maxCodeLength - 1)] = ((short)(lengthCounts[(maxCodeLength - 1)] - (short)(debt / 2)));
        }
        


        try
        {
          // Lengths are reassigned by frequency rank: the symbols taken first from a fresh heap,
          // the least frequent, get the longest lengths. The counts per length stay as computed,
          // but which symbol has which length may change.
          MinHeap heap = new MinHeap(frequencies, frequencies.length);
          
          for (len = maxCodeLength; len >= 1; len--) {
            for (int j = 0; j < lengthCounts[len]; j++) {
              HuffmanNode2 n = heap.extractMin();
              lengths[n.symbol] = ((byte)len);
            }
          }
          return;
        } catch (ErrorUtil e) { if (e.getCode() == 132) {
            throw new ErrorUtil(199, "Unexpected trivial heap.");
          }
          throw e;
        }
      }
    }
  }
  


  // Computes how much the lengths above the maximum overflow the code space.
  private int kraftSum(byte[] lengthCounts)
    throws ErrorUtil
  {
    int debt = 0;
    int m = 0;
    
    // Walks from the deepest counted level up to maxCodeLength + 1. m is the number of nodes at
    // the current level, half of which become parents one level up, and each level's nodes add to
    // the debt. For example, with maximum 2, two leaves at depth 3 give debt 2, and two leaves at
    // depth 4 give 2 + 1 = 3.
    for (int i = maxCodeLength + overflowPad - 1; i >= maxCodeLength + 1; i--) {
      // An odd node count cannot pair into parents, so it is rejected with code 199.
      if (m % 2 != 0) {
        throw new ErrorUtil(199, "Uneven overflow.");
      }
      int i_div_2 = m / 2;
      debt += lengthCounts[i] + i_div_2;
      m = i_div_2 + lengthCounts[i];
    }
    
    return debt;
  }
  
  private short[] computeLengths(byte[] lengths)
    throws ErrorUtil
  {
    // Indexed by original depth, this records how many symbols were clamped from each depth above
    // the maximum.
    byte[] original_length_counts = new byte[maxCodeLength + overflowPad];
    for (int i = 0; i < maxCodeLength + overflowPad; i++) {
      original_length_counts[i] = 0;
    }
    
    boolean overflow = false;
    short[] lengthCounts = new short[maxCodeLength + 1];
    
    for (int i = 0; i <= maxCodeLength; i++) {
      lengthCounts[i] = 0;
    }
    
    for (int i = 0; i < lengths.length; i++) {
      if (lengths[i] > maxCodeLength) {
        original_length_counts[lengths[i]] = ((byte)(original_length_counts[lengths[i]] + 1));
        lengths[i] = maxCodeLength;
        overflow = true;
      }
      
      // lengthCounts[0] collects symbols of length 0; assignCodes zeroes it before use.
      lengthCounts[lengths[i]] = ((short)(lengthCounts[lengths[i]] + 1));
    }
    
    if (overflow) {
      int debt = kraftSum(original_length_counts);
      limitLengths(lengths, lengthCounts, debt);
    }
    
    return lengthCounts;
  }
  
  private void assignCodes(byte[] lengths, short[] lengthCounts) throws ErrorUtil
  {
    int sum = 0;
    // Zero-length symbols get no code and must not take code space.
    lengthCounts[0] = 0;
    
    int[] indexes = new int[maxCodeLength + 1];
    // indexes[i] is the first code of length i, left-aligned in 16 bits. The lengths form a
    // complete code only when their space sums to exactly 65536.
    for (int i = 1; i <= maxCodeLength; i++) {
      indexes[i] = sum;
      sum += (lengthCounts[i] << 16 - i);
    }
    
    if (sum != 65536) {
      throw new ErrorUtil(199, "Codes do not add up");
    }
    
    // Symbols are visited in index order, so within one length lower indexes get smaller codes.
    // For example, lengths {1,2,2} give indexes 0, 0x8000 and 0xC000, and stored codes 0, 1 and 3:
    // the canonical codes 0, 10 and 11 with their first bit in bit 0.
    for (int i = 0; i < lengths.length; i++) {
      if (lengths[i] != 0) {
        codes[i] = reverse16(indexes[lengths[i]]);
        indexes[lengths[i]] += 1 << 16 - lengths[i];
      }
    }
  }
  
  private void fixSingleSymbol()
  {
    int i;
    // Picks the first symbol with nonzero frequency; if no symbol has any, nothing changes.
    for (i = 0; (i < frequencies.length) && (frequencies[i] == 0); i++) {}
    if (i != frequencies.length) {
      lengths[i] = 1;
    }
  }
}
