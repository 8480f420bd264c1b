package QualaRex;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * The socket and file operations that differ from one Java platform level to the next: socket
 * buffer sizes, datagram sockets and packets, temporary files and file system roots.
 */
interface PlatformSupport
{
	void setReceiveBufferSize(Socket socket, int size) throws SocketException;

	void setSendBufferSize(Socket socket, int size) throws SocketException;

	DatagramSocket createDatagramSocket(InetAddress address, int port, boolean reuseAddress) throws IOException;

	void setPacketData(DatagramPacket packet, byte[] data, int offset, int length);

	File createTempFile() throws EncodingException;

	File[] listRoots();
}
