/*
 * Interface for setting a socket's receive and send buffer sizes and for opening a
 * RandomAccessFile with a requested size.
 */
package QualaRex;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.SocketException;

interface SocketTuner
{
    void setReceiveBufferSize(Socket socket, int bufSize) throws SocketException;

    void setSendBufferSize(Socket socket, int bufSize) throws SocketException;

    RandomAccessFile openFile(String fileName, long size) throws IOException;
}
