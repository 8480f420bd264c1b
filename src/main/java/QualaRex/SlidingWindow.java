/*
 * A byte window filled in three ways: single bytes, back-references given as a length and a
 * distance, or bulk reads from a BitInputBuffer. readInto hands the oldest unread bytes out.
 * filled counts bytes written but not yet read, and position is the next write index. readFrom
 * caps itself to free space, while writeByte and copyMatch rely on the caller to stay within
 * getFree().
 */
package QualaRex;

// Circular byte window; positions wrap with a mask, so the size is a power of two.
public class SlidingWindow {
   private int windowSize = 0;
   private int windowMask = 0;
   private byte[] buffer = null;
   private int filled = 0;
   private int position = 0;

   public SlidingWindow(int size) {
      windowSize = size;
      // With a size of 8, the mask of 7 turns position 8 into 0; this wrap works only because the
      // size is a power of two.
      windowMask = size - 1;
      buffer = new byte[windowSize];
   }

   public void writeByte(int value) {
      filled++;
      buffer[position++] = ((byte)value);
      position &= windowMask;
   }

   private void copyOverlap(int counter, int srcPos, int dstPos) {
      for (int i = 0; i < counter; i++) {
         buffer[position++] = buffer[srcPos++];
         position &= windowMask;
         srcPos &= windowMask;
      }
   }

   // Repeats matchLength bytes found matchPos bytes back in the window.
   public void copyMatch(int matchLength, int matchPos) {
      filled += matchLength;
      // The source lies matchPos bytes behind the write position, wrapped around. For example,
      // size 16, position 2 and matchPos 5 give (2-5)&15 = 13.
      int srcPos = position - matchPos & windowMask;
      int b = windowSize - matchLength;
      // If the source or the destination could reach the buffer end, the byte-by-byte wrapping
      // copy is used; b is the last start index from which matchLength bytes still fit.
      if (srcPos > b || position >= b) {
         copyOverlap(matchLength, srcPos, position);
         return;
      }
      // When length ≤ distance the ranges cannot overlap, so a block copy works. Otherwise bytes
      // go one at a time so that freshly written bytes are read again and repeat a short pattern:
      // distance 1 and length 4 after "a" give "aaaa". position needs no mask here because the
      // test above ruled out reaching the end.
      if (matchLength <= matchPos) {
         System.arraycopy(buffer, srcPos, buffer, position, matchLength);
         position += matchLength;
      } else {
         for (int i = 0; i < matchLength; i++) {
            buffer[(position++)] = buffer[(srcPos + i)];
         }
      }
   }

   public int readFrom(BitInputBuffer window, int byteCount) throws CodedException2 {
      int read = 0;
      // The request is capped first to the free space and then to what the input has available.
      if (windowSize - filled < byteCount)
         byteCount = windowSize - filled;
      if (window.available() < byteCount)
         byteCount = window.available();
      // b is the room left before the buffer end. A longer read is split into a tail part and a
      // part starting at index 0, and the second part is read only if the first came back
      // complete.
      int b = windowSize - position;
      if (byteCount > b) {
         read = window.readBytes(buffer, position, b);
         if (read == b)
            read += window.readBytes(buffer, 0, byteCount - b);
      } else {
         read = window.readBytes(buffer, position, byteCount);
      }
      // The mask wraps position when the read finished exactly at the buffer end or continued past
      // it.
      position = (position + read & windowMask);
      filled += read;
      return read;
   }

   public int getFree() {
      return windowSize - filled;
   }

   public int getFilled() {
      return filled;
   }

   public int readInto(byte[] outBuffer, int offset, int byteCount) throws CodedException2 {
      // p becomes the index just after the last byte handed out. That is the write position when
      // everything is read, and otherwise the start of unread data (position - filled) plus
      // byteCount.
      int p = position;
      if (byteCount > filled) {
         byteCount = filled;
      } else {
         p = position - filled + byteCount & windowMask;
      }
      int read = byteCount;
      // If the range wraps, b bytes come from the end of the buffer first and then p bytes from
      // index 0. For example, size 8, p 2 and byteCount 5 copy indexes 5 to 7 and then 0 to 1.
      int b = byteCount - p;
      if (b > 0) {
         System.arraycopy(buffer, windowSize - b, outBuffer, offset, b);
         offset += b;
         byteCount = p;
      }
      System.arraycopy(buffer, p - byteCount, outBuffer, offset, byteCount);
      filled -= read;
      if (filled < 0) {
         throw new CodedException2(199, "window not filled");
      }
      return read;
   }
}
