/*
 * Supplies platform operations using plain java.io and java.net. Most socket option setters do
 * nothing, and shouldCloseSocket always answers false. Temporary file names are chosen but not
 * created. openTruncatedFile cuts a file to a given length by copying its head into a fresh file.
 */
package QualaRex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class TempFileFactory implements PlatformSupport {
  /**
   * Static suffix for backup file names, shared by all instances and incremented on each use.
   */
  static int tempFileCounter = 0;

  public boolean shouldCloseSocket(DatagramSocket socket) {
    return false;
  }

  public void setReceiveBufferSize(Socket socket, int size) throws SocketException {
  }

  public void setSendBufferSize(Socket socket, int size) throws SocketException {
  }

  public DatagramSocket createDatagramSocket(InetAddress address, int port, boolean reuse) throws IOException {
    // The reuse flag is ignored; the socket is bound directly to the port and address.
    return new DatagramSocket(port, address);
  }

  public void connectSocket(DatagramSocket socket, InetAddress address, int port) throws IllegalArgumentException, SecurityException {
  }

  public void setSocketTimeout(DatagramSocket socket, int timeout) throws SocketException {
  }

  public void setSocketTrafficClass(DatagramSocket socket, int trafficClass) throws SocketException {
  }

  public void setPacketData(DatagramPacket packet, byte[] data, int offset, int length) {
    // Copies the span into a new array so that later changes to the caller's buffer do not alter
    // the packet; the data then starts at offset 0.
    byte[] copy = new byte[length];
    System.arraycopy(data, offset, copy, 0, length);
    packet.setData(copy);
    packet.setLength(length);
  }

  /**
   * Builds relative names in the working directory from "ipw", the thread's hash code and an
   * index. There is no separator, so hash 12 with index 3 and hash 1 with index 23 both give
   * "ipw123.tmp". It only checks that the name is free, does not create the file, and throws error
   * 285 after 10000 taken names.
   */
  public File createTempFile() throws EncodingException {
    int hashCode = Thread.currentThread().hashCode();

    for(int index = 0; index < 10000; ++index) {
      File file = new File("ipw" + hashCode + index + ".tmp");
      if (!file.exists()) {
        return file;
      }
    }

    throw new EncodingException(285, "Could not create temporary file.");
  }

  /**
   * Same naming as createTempFile, but placed under the resolved directory prefix.
   */
  public File createTempFileIn(String directory) throws EncodingException {
    int hashCode = Thread.currentThread().hashCode();
    String prefix = this.resolveDirectory(directory);

    for(int index = 0; index < 10000; ++index) {
      File file = new File(prefix + "ipw" + hashCode + index + ".tmp");
      if (!file.exists()) {
        return file;
      }
    }

    throw new EncodingException(285, "Could not create temporary file.");
  }

  /**
   * Appends a trailing "/" if needed and returns the directory only if it exists. A null, empty or
   * missing directory yields "", so the file falls back to the working directory.
   */
  private String resolveDirectory(String directory) throws EncodingException {
    if (directory != null && directory.length() > 0) {
      if (!directory.endsWith("/")) {
        directory = directory + "/";
      }

      if (new File(directory).exists()) {
        return directory;
      }
    }

    return "";
  }

  public File[] listRoots() {
    return new File[0];
  }

  /**
   * For length 0, it deletes any existing file and opens an empty one. Otherwise an existing file
   * is renamed to a backup, its first length bytes are copied back under the original path, and
   * the backup is deleted. The file is returned positioned at length; if the old file was shorter,
   * everything is copied and the position lies past the end.
   */
  public RandomAccessFile openTruncatedFile(String path, long length) throws IOException {
    File file = new File(path);
    int read;
    if (length == 0L) {
      if (file.exists()) {
        file.delete();
      }

      return new RandomAccessFile(path, "rw");
    } else {
      if (file.exists()) {
        // copy the first length bytes of the old file into a fresh one
        File backup = new File(path + tempFileCounter++);
        file.renameTo(backup);
        FileInputStream input = new FileInputStream(backup);
        FileOutputStream output = new FileOutputStream(path);
        byte[] buffer = new byte[4096];
        long copied = 0L;

        while((read = input.read(buffer)) != -1) {
          // The last chunk is cut to fit. For length 5000 with 4096-byte reads, the first read
          // writes 4096 bytes, and the second writes 904 bytes and stops.
          boolean last = copied + read >= length;
          output.write(buffer, 0, last ? (int)(length - copied) : read);
          if (last) {
            break;
          }

          copied += read;
        }

        output.close();
        input.close();
        backup.delete();
      }

      RandomAccessFile result = new RandomAccessFile(path, "rw");
      result.seek(length);
      return result;
    }
  }
}
