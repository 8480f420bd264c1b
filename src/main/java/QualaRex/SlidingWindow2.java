/*
 * Writes literal bytes, back-reference copies and raw stored bytes into a circular buffer, and
 * drains the oldest unread bytes out of it. writePos is the next write index and wraps through
 * mask, which is size - 1, so indices wrap correctly only when size is a power of two. available
 * counts bytes written but not yet drained: every writer adds to it, and drainTo subtracts what it
 * copies.
 */
package QualaRex;

/** Ring buffer used as the LZ77 decompression window. */
public class SlidingWindow2 {
  private int size = 0;
  private int mask = 0;
  private byte[] buffer = null;
  private int available = 0;
  private int writePos = 0;

  public SlidingWindow2(int size) {
      this.size = size;
      this.mask = size - 1;
      this.buffer = new byte[size];
  }

  public void writeByte(int b) {
      ++this.available;
      this.buffer[this.writePos++] = (byte)b;
      this.writePos &= this.mask;
  }

  private void copyLoop(int srcPos, int length, int distance) {
      for (int i = 0; i < length; i++) {
          this.buffer[this.writePos++] = this.buffer[srcPos++];
          this.writePos &= this.mask;
          srcPos &= this.mask;
      }
  }

  public void copyMatch(int length, int distance) {
      this.available += length;
      // The source lies distance bytes behind the write position, wrapped; with size 8, writePos 2
      // and distance 3 it is 7.
      int srcPos = this.writePos - distance & this.mask;
      // The direct path is taken only when neither source nor destination reaches the buffer end
      // within length bytes; otherwise copyLoop wraps both indices on every byte.
      boolean needsLoop = srcPos > this.size - length || this.writePos >= this.size - length;
      if (!needsLoop) {
          if (length <= distance) {
              System.arraycopy(this.buffer, srcPos, this.buffer, this.writePos, length);
              // No mask is needed here, because this branch requires writePos + length to stay
              // below size.
              this.writePos += length;
          } else {
              // Source and destination overlap, so the copy goes forward one byte at a time and
              // rereads bytes it has just written: distance 1 with length 4 repeats the last byte
              // four times.
              for (int i = 0; i < length; i++) {
                  this.buffer[this.writePos++] = this.buffer[srcPos + i];
              }
          }
      } else {
          this.copyLoop(srcPos, length, distance);
      }
  }

  public int fillFrom(BitInputBuffer reader, int maxBytes) throws ErrorUtil {
      // The read is capped by free window space and by what the reader holds.
      if (this.size - this.available < maxBytes) {
          maxBytes = this.size - this.available;
      }
      if (reader.available() < maxBytes) {
          maxBytes = reader.available();
      }
      int totalRead = 0;
      int freeSpace = this.size - this.writePos;
      if (maxBytes > freeSpace) {
          totalRead = reader.readBytes(this.buffer, this.writePos, freeSpace);
          // Reading on from index 0 happens only when the first read filled the buffer up to its
          // end.
          if (totalRead == freeSpace) {
              totalRead += reader.readBytes(this.buffer, 0, maxBytes - freeSpace);
          }
      } else {
          totalRead = reader.readBytes(this.buffer, this.writePos, maxBytes);
      }
      this.writePos = this.writePos + totalRead & this.mask;
      this.available += totalRead;
      return totalRead;
  }

  public int freeSpace() {
      return this.size - this.available;
  }

  public int available() {
      return this.available;
  }

  public int drainTo(byte[] dest, int destOffset, int length) throws ErrorUtil {
      int readPos = this.writePos;
      if (length > this.available) {
          length = this.available;
      } else {
          // readPos becomes the end of the oldest length unread bytes; when everything is drained
          // it stays at writePos.
          readPos = this.writePos - this.available + length & this.mask;
      }
      int copied = length;
      // A positive overflow means the chunk wraps: its first overflow bytes come from the buffer
      // tail, then readPos bytes from index 0. With size 8, readPos 2 and length 5, this copies 3
      // bytes from index 5 and then 2 from index 0.
      int overflow = length - readPos;
      if (overflow > 0) {
          System.arraycopy(this.buffer, this.size - overflow, dest, destOffset, overflow);
          destOffset += overflow;
          length = readPos;
      }
      System.arraycopy(this.buffer, readPos - length, dest, destOffset, length);
      this.available -= copied;
      if (this.available < 0) {
          throw new ErrorUtil(199, "window not filled");
      } else {
          return copied;
      }
  }
}
