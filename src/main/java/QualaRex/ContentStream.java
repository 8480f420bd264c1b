/*
 * Tracks one piece of content being transferred, with an output side and an input side. Each side
 * is either a caller-supplied stream or a file opened here. The read and write methods count
 * bytesTransferred, and getSize passes that count to the progress tracker this class extends. The
 * readsFromFile and writesToFile flags record whether this object opened the stream, and close
 * uses them to decide what it may close.
 */
package QualaRex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

class ContentStream extends ProgressTracker {
   String name = "";
   String contentType = "";
   OutputStream output = null;
   /**
    * True only when openOutput created the output stream itself from a directory and fileName.
    */
   boolean writesToFile = false;
   InputStream input = null;
   /**
    * True only when openInput opened the input from a path.
    */
   boolean readsFromFile = false;
   /**
    * Grows on every write of non-empty data and every positive read; it is reported through
    * getSize.
    */
   long bytesTransferred = 0L;
   String fileName = "";
   String lastModified = "";
   int bufferSize = 0;
   int mode = 0;
   boolean autoClose = false;

   ContentStream(int mode) {
      this.mode = mode;
   }

   /**
    * A supplied stream takes precedence over the directory. If there is no stream, the file named
    * by fileName is opened in directory. If neither applies, the output is left unchanged.
    */
   public void openOutput(String directory, OutputStream stream, boolean overwrite) throws EncodingException {
      if(stream != null) {
         this.writesToFile = false;
         this.output = stream;
      } else if(directory != null && directory.length() > 0 && this.fileName != null && this.fileName.length() > 0) {
         this.writesToFile = true;
         // The name is joined to the directory by plain concatenation, so the separator must
         // already be present.
         if(!directory.endsWith("/")) {
            directory = directory + "/";
         }

         File target;
         try {
            target = resolveInDirectory(directory, this.fileName);
         } catch (IOException e) {
            throw new EncodingException(e);
         }

         // When overwrite is false, an existing target fails with error 613 before anything is
         // opened or truncated.
         if(!overwrite && target.exists()) {
            throw new EncodingException(613, "LocalFile exists and Overwrite is set to False.");
         }

         try {
            this.output = new BufferedOutputStream(new FileOutputStream(target));
         } catch (IOException e) {
            throw new EncodingException(e);
         }
      }

   }

   /**
    * Resolves both paths canonically and rejects any name whose result lies outside the directory.
    * For example, "../x" resolves to the parent directory's x and throws.
    */
   private static File resolveInDirectory(String directory, String name) throws IOException {
      File base = new File(directory).getCanonicalFile();
      File target = new File(directory + name).getCanonicalFile();
      if(!target.toPath().startsWith(base.toPath())) {
         throw new IOException("Invalid file name: " + name);
      }

      return target;
   }

   /**
    * A supplied stream takes precedence over path. fileName comes from streamName, falling back to
    * "unnamedfile", or from the path's last element.
    */
   public void openInput(String path, InputStream stream, String streamName) throws IOException {
      if(stream != null) {
         this.readsFromFile = false;
         this.input = stream;
         if(streamName != null && streamName.length() > 0) {
            this.fileName = streamName;
         } else {
            this.fileName = "unnamedfile";
         }
      } else if(path != null && path.length() > 0) {
         this.readsFromFile = true;
         this.input = new BufferedInputStream(new FileInputStream(path));
         File file = new File(path);
         this.fileName = file.getName();
         // The file's modification time is formatted in UTC as an ISO-style timestamp ending in
         // 'Z'.
         this.lastModified = StringUtil.formatDate(new Date(file.lastModified()), "yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'", java.util.TimeZone.getTimeZone("UTC"));
      }

      if(this.input != null) {
         // The total comes from available(), which gives the whole size for a local file but may
         // be only a partial count for other streams.
         this.setTotal(this.input.available());
      }

   }

   /**
    * Non-empty data is counted even when no output is open, so progress still advances without a
    * destination.
    */
   public void write(byte[] data) throws IOException {
      if(data != null && data.length > 0) {
         this.bytesTransferred += data.length;
         if(this.output != null) {
            this.output.write(data);
         }
      }

   }

   public int read(byte[] buffer) throws IOException {
      int count = this.input.read(buffer);
      if(count > 0) {
         this.bytesTransferred += count;
      }

      return count;
   }

   /**
    * Without force, only the streams this object opened are closed; passing true also closes
    * caller-supplied streams.
    */
   public void close(boolean force) throws IOException {
      if(this.output != null && (this.writesToFile || force)) {
         this.output.close();
      }

      if(this.input != null && (this.readsFromFile || force)) {
         this.input.close();
      }

   }

   public void closeQuietly(boolean force) {
      try {
         this.close(force);
      } catch (IOException e) {
         ;
      }

   }

   /**
    * Hands the running byte count to the inherited updatePercent and returns its result.
    */
   public int getSize() {
      return this.updatePercent(this.bytesTransferred);
   }
}
