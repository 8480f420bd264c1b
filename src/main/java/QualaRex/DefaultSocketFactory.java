/*
 * Maps the PlatformSupport calls directly onto java.net and java.io. Sockets get their buffer
 * sizes set, datagram sockets are created and connected, temporary files go into a chosen or
 * default directory, and random-access files open at a fixed length. No state is kept between
 * calls, so the methods can be called in any order.
 */
package QualaRex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Default socket, datagram and file helpers.
 * Buffer sizes are only applied when they are above 2048 bytes.
 */
class DefaultSocketFactory implements PlatformSupport
{
	public boolean handlesDatagramSocket(DatagramSocket socket)
	{
		// Always false, whatever socket is passed.
		return false;
	}

	public void setReceiveBufferSize(Socket socket, int size) throws SocketException
	{
		// A size of 2048 or less leaves the socket's current buffer size as it is; the datagram
		// setters below use the same threshold.
		if (size > 2048)
			socket.setReceiveBufferSize(size);
	}

	public void setSendBufferSize(Socket socket, int size) throws SocketException
	{
		if (size > 2048)
			socket.setSendBufferSize(size);
	}

	public DatagramSocket createDatagramSocket(InetAddress address, int port, boolean reuseAddress) throws IOException
	{
		return new DatagramSocket(port, address);
	}

	public void connectDatagramSocket(DatagramSocket socket, InetAddress address, int port)
		throws IllegalArgumentException, SecurityException
	{
		socket.connect(address, port);
	}

	public void setReceiveBufferSize(DatagramSocket socket, int size) throws SocketException
	{
		if (size > 2048)
			socket.setReceiveBufferSize(size);
	}

	public void setSendBufferSize(DatagramSocket socket, int size) throws SocketException
	{
		if (size > 2048)
			socket.setSendBufferSize(size);
	}

	public void setPacketData(DatagramPacket packet, byte[] data, int offset, int length)
	{
		packet.setData(data, offset, length);
	}

	public File createTempFile() throws EncodingException
	{
		return createTempFile((String)null);
	}

	public File createTempFile(String directory) throws EncodingException
	{
		try
		{
			// Fall back to the default temporary directory when the given one is missing.
			File dir = null;
			// A null, empty or nonexistent directory leaves dir null, and then File.createTempFile
			// uses the system temporary directory.
			if ((directory != null) && (directory.length() > 0))
			{
				dir = new File(directory);
				if (!dir.exists())
					dir = null;
			}
			// The null suffix makes the name end in .tmp.
			return File.createTempFile("ipw", null, dir);
		}
		catch (IOException ex)
		{
			String message = "Error creating temporary file: " + EncodingException.describe(ex);
			throw new EncodingException(285, message);
		}
	}

	public File[] listRoots()
	{
		return File.listRoots();
	}

	public RandomAccessFile openRandomAccessFile(String path, long length) throws IOException
	{
		RandomAccessFile file = new RandomAccessFile(path, "rw");
		// Seeking and then setting the length leaves the file exactly length bytes long, grown or
		// truncated, with the pointer at its end. The file is created if it does not exist.
		file.seek(length);
		file.setLength(length);
		return file;
	}
}
