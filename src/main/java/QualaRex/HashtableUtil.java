/*
 * Static helpers that wrap JDK calls for array copying, thread waiting and notification, host and
 * address lookup, map access and iteration, socket address and port queries, and reader creation.
 * The address lookups chain together: getLocalIPv4Address calls getLocalHostAddress, which
 * resolves the local host name through getHostAddress and resolveAddress. Lookup failures surface
 * as EncodingException. That exception must be unchecked, since resolveAddress throws it without
 * declaring it.
 */
package QualaRex;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

class HashtableUtil
   {
   public static void copyBytes(byte[] source, int srcOffset, byte[] destination, int dstOffset, int length)
      {
      System.arraycopy(source, srcOffset, destination, dstOffset, length);
      }

   public static Thread currentThread()
      {
      return Thread.currentThread();
      }

   /**
    * As with Object.notifyAll, the caller must hold o's monitor or an IllegalMonitorStateException
    * is thrown.
    */
   public static void notifyAllWaiters(Object o)
      {
      o.notifyAll();
      }

   /**
    * Waits up to timeout milliseconds, where 0 means no limit, and needs o's monitor. An interrupt
    * ends the wait and is swallowed, so the method returns the same way on notify, timeout or
    * interrupt.
    */
   public static void waitFor(Object o, int timeout)
      {
      try
         {
         o.wait(timeout);
         }
      catch (InterruptedException e)
         {
         }
      }

   public static String getLocalHostName() throws EncodingException
      {
      try
         {
         return InetAddress.getLocalHost().getHostName();
         }
      catch (UnknownHostException ex)
         {
         throw new EncodingException(ex);
         }
      }

   public static boolean isIPv6(InetAddress address)
      {
      if (address instanceof Inet6Address)
         return true;
      else
         return false;
      }

   /**
    * Returns the first address of the requested family in resolution order. If host resolves to an
    * IPv4 address and then an IPv6 one, preferIPv6 true gives the IPv6 address and false the IPv4
    * one. Lookup errors are wrapped, and having no address of that family throws with error code
    * 0.
    */
   public static InetAddress resolveAddress(String host, boolean preferIPv6)
      {
      InetAddress[] addresses = null;
      try
         {
         addresses = InetAddress.getAllByName(host);
         for (int i = 0; i < addresses.length; i++)
            {
            if (preferIPv6 && HashtableUtil.isIPv6(addresses[i]))
               return addresses[i];
            if (!preferIPv6 && !HashtableUtil.isIPv6(addresses[i]))
               return addresses[i];
            }
         }
      catch (Exception e)
         {
         throw new EncodingException(e);
         }
      throw new EncodingException(0, "Could not detect an IPv" + (preferIPv6 ? "6" : "4") + " address for hostname \"" + host + "\".");
      }

   public static String getHostAddress(String hostname, boolean isIPv6) throws EncodingException
      {
      InetAddress address = HashtableUtil.resolveAddress(hostname, isIPv6);
      return address.getHostAddress();
      }

   public static String getLocalHostAddress(boolean isIPv6) throws EncodingException
      {
      return getHostAddress(getLocalHostName(), isIPv6);
      }

   public static String getLocalIPv4Address()
      {
      return getLocalHostAddress(false);
      }

   public static Object mapGet(Map map, Object key)
      {
      return map.get(key);
      }

   public static void mapPut(Map map, Object key, Object value)
      {
      map.put(key, value);
      }

   /**
    * A Hashtable is cloned first so the cursor walks a snapshot of its keys; later puts or removes
    * on the original do not disturb the iteration. Other maps are iterated through their live key
    * set.
    */
   public static Cursor keyIterator(Map properties)
      {
      if (properties instanceof Hashtable)
         properties = (Map)((Hashtable)properties).clone();
      return iteratorOf(properties.keySet());
      }

   public static Cursor iteratorOf(Collection c)
      {
      return new IteratorCursor(c.iterator());
      }

   public static int mapSize(Map map)
      {
      return map.size();
      }

   public static int getLocalPort(ServerSocket serverSocket)
      {
      // A null socket yields 0 for ports and "" for addresses in these helpers instead of
      // throwing.
      if (serverSocket == null)
         return 0;
      return serverSocket.getLocalPort();
      }

   public static String getServerHostAddress(ServerSocket serverSocket)
      {
      if (serverSocket == null)
         return "";
      return serverSocket.getInetAddress().getHostAddress();
      }

   public static String getRemoteHostAddress(Socket socket)
      {
      if (socket == null)
         return "";
      return socket.getInetAddress().getHostAddress();
      }

   public static int getRemotePort(Socket socket)
      {
      if (socket == null)
         return 0;
      return socket.getPort();
      }

   /**
    * An unsupported charset name falls back to the platform default charset instead of failing.
    */
   public static BufferedReader createReader(InputStream stream, String characterSet)
      {
      InputStreamReader input = null;
      try
         {
         input = new InputStreamReader(stream, characterSet);
         }
      catch (UnsupportedEncodingException ex)
         {
         input = new InputStreamReader(stream);
         }
      return new BufferedReader(input);
      }
   }
