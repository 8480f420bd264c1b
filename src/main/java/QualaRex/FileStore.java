/*
 * Declares setters for socket receive and send buffer sizes, plus file access: the work directory,
 * a file by name, a listing, and opening a named file for random access at an offset.
 */
package QualaRex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.SocketException;

interface FileStore
{
	void setReceiveBuffer(Socket socket, int value)
			throws SocketException;

	void setSendBuffer(Socket socket, int value)
			throws SocketException;

	File getWorkDir()
			throws CodedException2;

	File getFile(String name)
			throws CodedException2;

	File[] listFiles();

	RandomAccessFile openFile(String name, long offset)
			throws IOException;
}
