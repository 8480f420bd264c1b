package QualaRex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** The <code>NetworkFileFactory</code> class implements the 
<code>{@link PlatformSupport}</code> socket and file operations with the standard Java classes. */
public class NetworkFileFactory extends DefaultSocketFactory implements PlatformSupport {

/** 
 * Returns whether SO_REUSEADDR is enabled on the socket, or false if it cannot be read.
 */
  @Override
  public boolean handlesDatagramSocket (DatagramSocket socket) {
    try {
      // Any failure, including errors thrown during the call, is reported as false.
      return socket.getReuseAddress();
    } catch (Throwable e) {
    }
    return false;
  }

/** Creates a datagram socket bound to the address and port. If the address reuse setting
  cannot be applied, a plain socket bound to the same address and port is returned.
  @param address The IP address.
  @param port The port number.
  @param reusePort Whether the address may be reused.
*/
  @Override
  public DatagramSocket createDatagramSocket (InetAddress address, int port,
      boolean reusePort) throws IOException {
    try {
      // The socket is created unbound so that the reuse setting can be applied before bind. After
      // binding it has no effect.
      DatagramSocket socket = new DatagramSocket (null);
      socket.setReuseAddress (reusePort);
      socket.bind (new InetSocketAddress (address, port));
      return socket;
    } catch (Throwable e) {
    }
    // If the first attempt fails, a plain bound socket is returned without the reuse setting, and
    // any exception from this call is passed on.
    return new DatagramSocket (port, address);
  }

/** Lists the roots of the filesystem. */
  @Override
  public File[] listRoots() {
    return File.listRoots();
  }

/** Opens a random access file for reading and writing, positioned at and truncated or
  extended to the given length. */
  @Override
  public RandomAccessFile openRandomAccessFile (String name,long length)
      throws IOException {
    RandomAccessFile ios = new RandomAccessFile (name, "rw");
    // The file pointer is moved to the given length before the file is resized, so writes continue
    // at the end of the file.
    ios.seek (length);
    ios.setLength (length);
    return ios;
  }

}
