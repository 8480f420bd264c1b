/*
 * Adapts a TdsSession to SessionHandler by forwarding each call to it and reading the handle and
 * token info from its context. It also keeps one optional PacketListener of its own, whose
 * presence decides whether status is suppressed.
 */
package QualaRex;

class TransportAdapter implements SessionHandler
{
	private TdsSession transport;
	private PacketListener listener;

	public TransportAdapter(TdsSession transport)
	{
		this.transport = transport;
	}

	public long getHandle()
	{
		return transport.getContext().capabilities;
	}

	public TokenInfo getTokenInfo()
	{
		return transport.getContext().collation;
	}

	public void sendPacket(short packetId, byte[] payload, int timeoutMillis)
	{
		transport.sendData(packetId, payload, timeoutMillis, false);
	}

	public OfxConnection getConnection(String name)
		throws Exception
	{
		return transport.getStatement(name);
	}

	public String processRequest(Request req, boolean useTracking)
		throws ProtocolException
	{
		return transport.resolveName(req, useTracking);
	}

	public boolean trySendPacket(short packetId, byte[] payload,
								 int timeoutMillis)
	{
		// Same call as sendPacket except that it passes true as the last sendData flag and returns
		// the result instead of dropping it.
		return transport.sendData(packetId, payload, timeoutMillis, true);
	}

	public void setListener(PacketListener value)
	{
		listener = value;
	}

	public PacketListener getListener()
	{
		return listener;
	}

	public boolean hasListener()
	{
		return listener != null;
	}

	/**
	 * While a listener is set, it sends the closing status itself.
	 */
	public boolean isStatusSuppressed()
	{
		return hasListener();
	}

	public boolean isClosed()
	{
		return transport.isClosed();
	}
}
