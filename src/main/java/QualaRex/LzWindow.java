package QualaRex;

//******************************************************************************
//** LzWindow
//******************************************************************************
public class LzWindow
{
  /**
   * Window size must be a power of two, since every position wraps by ANDing with windowSize - 1;
   * for 4096 the mask is 4095.
   */
  private int windowSize = 0;
  private int  mask = 0;
  private byte[] buffer = null;
  private int filled = 0; // bytes currently held in the window.
  private int writePos = 0; // index pointing to where the next byte would be written.

  public LzWindow(int windowSize)
  {
    this.windowSize = windowSize;
    mask = windowSize - 1;
    buffer = new byte[windowSize];
  }

  /**
   * Stores one byte and advances the write position, wrapping to 0 after the last slot.
   */
  public void writeByte(int b)
  {
    filled++;
    buffer[writePos++] = (byte)b; // Automatical narrowing primitive integral type cast.
    writePos &= mask;

  }

  //Byte-by-byte copy that wraps around the window end.
  private void copyBytesSlow(int copyFrom, int length, int pos)
  {
    for (int i=0; i<length; ++i){
      buffer[writePos++]  = buffer[copyFrom++];
      writePos &= mask;
      copyFrom &= mask;
    }
  }

  //Method for repeating a window section.
  public void copyMatch(int length, int pos)
  {
    // Counts the copied bytes as filled before copying; no check keeps filled within windowSize
    // here.
    filled += length;

    // Source starts pos bytes behind the write position, wrapped; with writePos 10, pos 20 and
    // size 4096 it is 4086.
    int copyFrom = ((writePos - pos) & mask);

    // A range that starts after windowSize - length would run past the array end.
    int maxFree = windowSize - length;
    //Use the slow copy when source or destination would cross the window end.
    if(copyFrom > maxFree || writePos >= maxFree){
      copyBytesSlow(copyFrom, length, pos);
    } else {
      // Neither range wraps; a single array copy works when they do not overlap.
      if (length <= pos){
        System.arraycopy(buffer,copyFrom,buffer,writePos,length);
        writePos += length;
      } else {
        for(int i=0; i<length; ++i){
          buffer[writePos++] = buffer[copyFrom+i];
        }
      }
    }
  }


  /**
   * Reads at most the free space and what the input has left, so nothing held in the window is
   * overwritten.
   */
  public int readFrom(BitInputBuffer bitIn, int length)
    throws CodedException
  {
    int freeSlots = windowSize - filled;
    if(freeSlots < length)
      length = freeSlots;
    if(bitIn.available() < length)
      length = bitIn.available();
    int freeToEnd = windowSize - writePos;
    int nRead;
    if(length > freeToEnd){
      // Free space spans window boundary.
      nRead = bitIn.readBytes(buffer, writePos, freeToEnd);
      // The second read is only tried when the first filled up to the array end; a short read
      // stops there.
      if(nRead == freeToEnd) {
        //We've eaten up to free space end.
        nRead += bitIn.readBytes(buffer, 0, length - freeToEnd);
      }
    }else {
      nRead = bitIn.readBytes(buffer,writePos, length);
    }
    writePos = (writePos+nRead) & mask;
    filled += nRead;
    return nRead;
  }

  public int freeSpace(){
    return windowSize - filled;
  }

  public int getFilled(){
    return filled;
  }

  /**
   * Takes the oldest maxLength bytes held, capped at filled, and removes them from the window.
   */
  public int copyOut(byte[] result, int pos, int maxLength)
    throws CodedException
  {
    //Find out how much data is available.
    int copyFrom = this.writePos;
    if(maxLength > filled){
      maxLength = filled;
    } else {
      // Moves the end point back to the last byte of the oldest maxLength held; with writePos 100,
      // filled 50 and maxLength 20 it is 70.
      copyFrom = (copyFrom - filled + maxLength) & mask;
    }

    int origLength = maxLength;
    // A positive value means the data wraps, and the part at the array end is copied first.
    int headPieceLen = maxLength - copyFrom;
    if(headPieceLen > 0){
      int sourcePos = windowSize - headPieceLen;
      System.arraycopy(buffer, sourcePos, result, pos, headPieceLen);
      pos += headPieceLen;
      maxLength = copyFrom;

    }

    System.arraycopy(buffer, copyFrom-maxLength, result, pos, maxLength);
    filled -= origLength;

    if(filled < 0)
      throw new CodedException(199, "window not filled");

    return origLength;
  }
}
