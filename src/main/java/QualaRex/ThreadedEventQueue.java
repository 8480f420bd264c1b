package QualaRex;

import java.net.Socket;
import java.net.SocketException;

/**
 * The platform tuning for JDK levels 2 and 3: sockets take the receive and send buffer sizes
 * asked for; files still open as ResumableFileOpener opens them.
 */
public class ThreadedEventQueue extends ResumableFileOpener
{
	@Override
	public void setReceiveBufferSize(Socket s, int buffSize)
		throws SocketException
	{
		s.setReceiveBufferSize(buffSize);
	}

	@Override
	public void setSendBufferSize(Socket s, int buffSize)
		throws SocketException
	{
		s.setSendBufferSize(buffSize);
	}
}
