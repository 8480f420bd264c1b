/*
 * Subclass of FirewallControl whose constructors pass the parent, an optional socket that defaults
 * to null, and shouldValidate up to the base class.
 */
package QualaRex;

import java.net.Socket;

public class SocketPeer
	extends FirewallControl
{
	public SocketPeer(Object parent, Object shouldValidate)
	{
		this(parent, null, shouldValidate);
	}

	public SocketPeer(Object parent, Socket socket,
					  Object shouldValidate)
	{
		super(parent, socket, shouldValidate);
	}
}
