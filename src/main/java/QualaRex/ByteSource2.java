/*
 * Wraps one of three backing stores behind a single read, skip, seek and position interface: a
 * random-access file, an input stream, or an in-memory byte array. Every method checks the backing
 * stores in the same order (file first, then stream, then array), so the constructor's choice of
 * store fixes the behaviour of all later calls. Writes and setLength are only supported when a
 * file backs the source; the stream and array variants throw instead. For streams the class keeps
 * its own byte count, because an input stream exposes no position of its own.
 */
package QualaRex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

class ByteSource2 {
   /**
    * Set by the path, File and RandomAccessFile constructors; when non-null, every operation
    * delegates to it.
    */
   private RandomAccessFile file = null;
   /**
    * Backing array for the byte[] constructor; used only when neither file nor stream is set.
    */
   private byte[] bytes = null;
   /**
    * Next index to read in bytes; it stays within 0..bytes.length.
    */
   private int position = 0;
   private InputStream stream = null;
   /**
    * Bytes consumed from stream so far, counted by this class; it stands in for a file pointer in
    * getPosition, seek and length.
    */
   private long streamPosition = 0L;

   public ByteSource2(String path, String mode) throws IOException {
      this.file = new RandomAccessFile(path, mode);
   }

   public ByteSource2(File file, String mode) throws IOException {
      this.file = new RandomAccessFile(file, mode);
   }

   public ByteSource2(byte[] data) throws IOException {
      this.bytes = StringCodec2.copy(data);
   }

   public ByteSource2(InputStream stream) throws IOException {
      this.stream = stream;
   }

   public ByteSource2(RandomAccessFile file) {
      this.file = file;
   }

   public boolean isFileBacked() {
      return this.file != null;
   }

   public RandomAccessFile getFile() throws IOException {
      if(this.file == null) {
         throw new IOException("Not a RandomAccessFile!");
      } else {
         return this.file;
      }
   }

   /**
    * Returns one unsigned byte in 0..255. The file and stream stores return -1 at end of input,
    * but the array store throws instead.
    */
   public int read() throws IOException {
      if(this.file != null) {
         return this.file.read();
      } else if(this.stream != null) {
         int value = this.stream.read();
         if(value >= 0) {
            ++this.streamPosition;
         }
         return value;
      } else if(this.position >= this.bytes.length) {
         throw new IOException("Byte array index out of bounds.");
      } else {
         // The mask turns a signed byte into an unsigned one; for example, byte -1 (0xFF) is
         // returned as 255.
         return this.bytes[this.position++] & 255;
      }
   }

   /**
    * Fills buffer from offset with up to length bytes and returns how many were read, or -1 at
    * end. The count is only added to streamPosition when it is positive, so the -1 end marker
    * never lowers the position.
    */
   public int read(byte[] buffer, int offset, int length) throws IOException {
      if(this.file != null) {
         return this.file.read(buffer, offset, length);
      } else if(this.stream != null) {
         int count = this.stream.read(buffer, offset, length);
         if(count > 0) {
            this.streamPosition += count;
         }
         return count;
      } else if(this.position >= this.bytes.length) {
         return -1;
      } else {
         // The array store clamps the request to what remains. For example, with 10 bytes,
         // position 7 and length 8, only 3 bytes are copied and 3 is returned.
         if(length > this.bytes.length - this.position) {
            length = this.bytes.length - this.position;
         }

         System.arraycopy(this.bytes, this.position, buffer, offset, length);
         this.position += length;
         return length;
      }
   }

   public int read(byte[] buffer) throws IOException {
      return this.read(buffer, 0, buffer.length);
   }

   /**
    * Moves forward by up to count bytes and returns the distance actually moved. With the array
    * store this is -1 when already at the end, and otherwise the count is clamped to the bytes
    * left.
    */
   public int skip(int count) throws IOException {
      if(this.file != null) {
         return this.file.skipBytes(count);
      } else if(this.stream != null) {
         // InputStream.skip may move fewer bytes than asked; only the returned amount is added to
         // the position.
         int skipped = (int)this.stream.skip((long)count);
         this.streamPosition += skipped;
         return skipped;
      } else if(this.position >= this.bytes.length) {
         return -1;
      } else {
         if(count > this.bytes.length - this.position) {
            count = this.bytes.length - this.position;
         }

         this.position += count;
         return count;
      }
   }

   /**
    * All three write overloads need a file-backed source and throw an IOException with no message
    * for the stream and array stores.
    */
   public void write(int value) throws IOException {
      if(this.file != null) {
         this.file.write(value);
      } else {
         throw new IOException();
      }
   }

   public void write(byte[] data) throws IOException {
      if(this.file != null) {
         this.file.write(data);
      } else {
         throw new IOException();
      }
   }

   public void write(byte[] data, int offset, int length) throws IOException {
      if(this.file != null) {
         this.file.write(data, offset, length);
      } else {
         throw new IOException();
      }
   }

   /**
    * The file pointer for files, the counted bytes for streams, or the array index for arrays.
    */
   public long getPosition() throws IOException {
      return this.file != null?this.file.getFilePointer():(this.stream != null?this.streamPosition:(long)this.position);
   }

   /**
    * Moves the next read to the absolute offset target.
    */
   public void seek(long target) throws IOException {
      if(this.file != null) {
         this.file.seek(target);
      } else if(this.stream != null) {
         // Rewind by skipping backwards to the start, then skip forward to the target.
         if(this.stream.skip(-this.streamPosition) == -this.streamPosition) {
            // The skip result is not checked, so streamPosition becomes target even if the stream
            // moved less.
            this.stream.skip(target);
            this.streamPosition = target;
         } else {
            // Reached when the stream moves back by a different amount than was consumed;
            // streamPosition is left as it was.
            throw new ErrorUtil(130, "The specified stream does not support seeking.");
         }
      } else {
         // target equal to bytes.length is allowed; it places the position at the end, so the next
         // read() throws.
         if(target < 0L || target > this.bytes.length) {
            throw new IOException("Array index out of bounds.");
         }

         this.position = (int)target;
      }

   }

   /**
    * For streams this is the bytes already consumed plus available(), so it is only as exact as
    * the stream's available() estimate.
    */
   public long length() throws IOException {
      return this.file != null?this.file.length():(this.stream != null?this.streamPosition + this.stream.available():this.bytes.length);
   }

   public void setLength(long length) throws IOException {
      if(this.file != null) {
         this.file.setLength(length);
      } else {
         throw new IOException();
      }
   }

   /**
    * Only a file is closed here; a wrapped stream stays open and must be closed by whoever
    * supplied it.
    */
   public void close() throws IOException {
      if(this.file != null) {
         this.file.close();
      }

   }

   /**
    * Unlike read(), this returns the signed byte value, so 0xFF comes back as -1.
    */
   public byte readByte() throws IOException {
      if(this.file != null) {
         return this.file.readByte();
      } else if(this.stream != null) {
         // The position is incremented before reading, so it also grows when the stream is already
         // at its end.
         ++this.streamPosition;
         return (byte)this.stream.read();
      } else if(this.position == this.bytes.length) {
         throw new IOException("End of input reached.");
      } else {
         return this.bytes[this.position++];
      }
   }
}
