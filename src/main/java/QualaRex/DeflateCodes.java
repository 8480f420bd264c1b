/*
 * Builds a Deflate64 decoder. The constructor fills the length and distance tables, zeroes the bit
 * buffer and bit count, creates a dynamic Huffman reader and a sliding window of 65536, and then
 * sets state to 0. Length slot i belongs to code 257 + i, and distance slot i belongs to code i.
 * Each match value is the slot's base plus as many following input bits as its extra-bits entry
 * gives.
 */
package QualaRex;

/**
 * Deflate64 variant: 64 KB window and extended length and distance tables.
 */
public class DeflateCodes extends DeflateBase
{
  public DeflateCodes()
  {
    initTables();

    bitBuffer = 0;
    bitCount = 0;
    huffmanTree = new DynamicHuffmanReader();
    // The window of 65536 matches the farthest distance. Code 31 has base 49153 and 14 extra bits,
    // so it reaches 49153 + 16383 = 65536.
    window = new SlidingWindow2(65536);
    state = 0;
  }


  /**
   * Each array is filled through an incrementing index, so the statement order must follow code
   * order exactly.
   */
  @Override
  protected void initTables()
  {
    // base lengths for length codes 257..285
    int i = 0;
    lengthBase[i++] = 3;
    lengthBase[i++] = 4;
    lengthBase[i++] = 5;
    lengthBase[i++] = 6;
    lengthBase[i++] = 7;
    lengthBase[i++] = 8;
    lengthBase[i++] = 9;
    lengthBase[i++] = 10;
    lengthBase[i++] = 11;
    lengthBase[i++] = 13;
    lengthBase[i++] = 15;
    lengthBase[i++] = 17;
    lengthBase[i++] = 19;
    lengthBase[i++] = 23;
    lengthBase[i++] = 27;
    lengthBase[i++] = 31;
    lengthBase[i++] = 35;
    lengthBase[i++] = 43;
    lengthBase[i++] = 51;
    lengthBase[i++] = 59;
    lengthBase[i++] = 67;
    lengthBase[i++] = 83;
    lengthBase[i++] = 99;
    lengthBase[i++] = 115;
    lengthBase[i++] = 131;
    lengthBase[i++] = 163;
    lengthBase[i++] = 195;
    lengthBase[i++] = 227;
    // Slot 28 is code 285 and restarts at base 3. With its 16 extra bits it spans 3 through 3 +
    // 65535 = 65538.
    lengthBase[i++] = 3;

    // extra bits for length codes
    int j = 0;
    this.lengthExtraBits[j++] = 0;
    this.lengthExtraBits[j++] = 0;
    this.lengthExtraBits[j++] = 0;
    this.lengthExtraBits[j++] = 0;
    this.lengthExtraBits[j++] = 0;
    this.lengthExtraBits[j++] = 0;
    this.lengthExtraBits[j++] = 0;
    this.lengthExtraBits[j++] = 0;
    // From code 265 the extra bits widen the span. Code 265 has base 11 and 1 extra bit, giving 11
    // or 12, so code 266 starts at 13.
    this.lengthExtraBits[j++] = 1;
    this.lengthExtraBits[j++] = 1;
    this.lengthExtraBits[j++] = 1;
    this.lengthExtraBits[j++] = 1;
    this.lengthExtraBits[j++] = 2;
    this.lengthExtraBits[j++] = 2;
    this.lengthExtraBits[j++] = 2;
    this.lengthExtraBits[j++] = 2;
    this.lengthExtraBits[j++] = 3;
    this.lengthExtraBits[j++] = 3;
    this.lengthExtraBits[j++] = 3;
    this.lengthExtraBits[j++] = 3;
    this.lengthExtraBits[j++] = 4;
    this.lengthExtraBits[j++] = 4;
    this.lengthExtraBits[j++] = 4;
    this.lengthExtraBits[j++] = 4;
    this.lengthExtraBits[j++] = 5;
    this.lengthExtraBits[j++] = 5;
    this.lengthExtraBits[j++] = 5;
    this.lengthExtraBits[j++] = 5;
    this.lengthExtraBits[j++] = 16;

    // base distances for distance codes
    int k = 0;
    distanceBase[k++] = 1;
    distanceBase[k++] = 2;
    distanceBase[k++] = 3;
    distanceBase[k++] = 4;
    distanceBase[k++] = 5;
    distanceBase[k++] = 7;
    distanceBase[k++] = 9;
    distanceBase[k++] = 13;
    distanceBase[k++] = 17;
    distanceBase[k++] = 25;
    distanceBase[k++] = 33;
    distanceBase[k++] = 49;
    distanceBase[k++] = 65;
    distanceBase[k++] = 97;
    distanceBase[k++] = 129;
    distanceBase[k++] = 193;
    distanceBase[k++] = 257;
    distanceBase[k++] = 385;
    distanceBase[k++] = 513;
    distanceBase[k++] = 769;
    distanceBase[k++] = 1025;
    distanceBase[k++] = 1537;
    distanceBase[k++] = 2049;
    distanceBase[k++] = 3073;
    distanceBase[k++] = 4097;
    distanceBase[k++] = 6145;
    distanceBase[k++] = 8193;
    distanceBase[k++] = 12289;
    distanceBase[k++] = 16385;
    distanceBase[k++] = 24577;
    // Slots 30 and 31 carry distances past 32768, and each takes 14 extra bits.
    distanceBase[k++] = 32769;
    distanceBase[k++] = 49153;

    // extra bits for distance codes
    int l = 0;
    distanceExtraBits[l++] = 0;
    distanceExtraBits[l++] = 0;
    distanceExtraBits[l++] = 0;
    distanceExtraBits[l++] = 0;
    // Starting at code 4, the extra bits grow by one every two codes. Code 4 has base 5 and 1
    // extra bit and covers 5 and 6, so code 5 starts at 7.
    distanceExtraBits[l++] = 1;
    distanceExtraBits[l++] = 1;
    distanceExtraBits[l++] = 2;
    distanceExtraBits[l++] = 2;
    distanceExtraBits[l++] = 3;
    distanceExtraBits[l++] = 3;
    distanceExtraBits[l++] = 4;
    distanceExtraBits[l++] = 4;
    distanceExtraBits[l++] = 5;
    distanceExtraBits[l++] = 5;
    distanceExtraBits[l++] = 6;
    distanceExtraBits[l++] = 6;
    distanceExtraBits[l++] = 7;
    distanceExtraBits[l++] = 7;
    distanceExtraBits[l++] = 8;
    distanceExtraBits[l++] = 8;
    distanceExtraBits[l++] = 9;
    distanceExtraBits[l++] = 9;
    distanceExtraBits[l++] = 10;
    distanceExtraBits[l++] = 10;
    distanceExtraBits[l++] = 11;
    distanceExtraBits[l++] = 11;
    distanceExtraBits[l++] = 12;
    distanceExtraBits[l++] = 12;
    distanceExtraBits[l++] = 13;
    distanceExtraBits[l++] = 13;
    distanceExtraBits[l++] = 14;
    distanceExtraBits[l++] = 14;
  }
}
