/*
 * Platform helpers that build datagram and multicast sockets with an address-reuse option, encode
 * URLs as UTF-8, replace regex matches and open files at a fixed length.
 */
package QualaRex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketAddress;
import java.net.URLEncoder;

/**
 *  Platform helpers for sockets, URL encoding, pattern replacement and files.
 */

public class SocketFactory extends BasePlatform implements PlatformSupport
{
  @Override
  public boolean isReuseAddress(DatagramSocket socket)
  {
    try
    {
      return socket.getReuseAddress();
    }
    catch (Throwable th)
    {
      return false;
    }
  }
  
  @Override
  public DatagramSocket createDatagramSocket(InetAddress hostAddress, int port, boolean reuseAddress) throws IOException
  {
    try
    {
      // The socket is created unbound so the reuse flag can be set before bind; on any failure it
      // falls back to a socket bound directly without that flag.
      DatagramSocket socket = new DatagramSocket((SocketAddress)null);
      socket.setReuseAddress(reuseAddress);
      socket.bind(new InetSocketAddress(hostAddress, port));
      return socket;
    }
    catch (Throwable th)
    {
      return new DatagramSocket(port, hostAddress);
    }
  }
  
  @Override
  public MulticastSocket createMulticastSocket(InetAddress hostAddress, int port, boolean reuseAddress) throws IOException
  {
    try 
    {
      MulticastSocket socket = new MulticastSocket((SocketAddress)null);
      socket.setReuseAddress(reuseAddress);
      socket.bind(new InetSocketAddress(hostAddress, port));
      return socket;
    }
    catch (Throwable th)
    {
      // The fallback binds only the port and ignores both hostAddress and reuseAddress.
      return new MulticastSocket(port);
    }
  }

  @Override
  public String urlEncode(String s) throws IOException
  {
    return URLEncoder.encode(s, "UTF8");
  }

  @Override
  public String replacePattern(String s, String pattern, String replacement)
  {
    // pattern is a regular expression, and dollar signs and backslashes in replacement are
    // special.
    return s.replaceAll(pattern,replacement);
  }
  
  @Override
  public File[] listRoots()
  {
    return java.io.File.listRoots();
  }
  
  @Override
  public RandomAccessFile openFile(String name, long length) throws IOException
  {
    // The file is opened for reading and writing, then truncated or extended to exactly length
    // bytes, with the pointer left at length.
    RandomAccessFile raf = new RandomAccessFile(name, "rw");
    raf.seek(length);
    raf.setLength(length);
    return raf;
  }
}
