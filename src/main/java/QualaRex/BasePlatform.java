package QualaRex;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * The platform operations of the current Java level that the default ones lack: the reuse setting
 * of a datagram socket, multicast sockets, URL encoding, pattern replacement and files opened at a
 * given length. SocketFactory implements them.
 */
abstract class BasePlatform extends DefaultSocketFactory
{
	public abstract boolean isReuseAddress(DatagramSocket socket);

	public abstract MulticastSocket createMulticastSocket(InetAddress hostAddress, int port, boolean reuseAddress) throws IOException;

	public abstract String urlEncode(String s) throws IOException;

	public abstract String replacePattern(String s, String pattern, String replacement);

	public abstract RandomAccessFile openFile(String name, long length) throws IOException;
}
