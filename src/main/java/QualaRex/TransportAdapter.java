package QualaRex;

/**
 * Exposes a TdsSession as a PacketSocket, passing each call on to the session.
 */
class TransportAdapter implements PacketSocket
{
	private TdsSession transport;
	private PacketListener listener;

	public TransportAdapter(TdsSession transport)
	{
		this.transport = transport;
	}

	public long getSequence()
	{
		return transport.getState().sequence;
	}

	public SessionInfo getSessionInfo()
	{
		return transport.getState().sessionInfo;
	}

	/**
	 * Passes false as the last argument, while trySendPacket passes true and returns the session's
	 * result.
	 */
	public void sendPacket(short packetId, byte[] payload, int timeoutMillis)
	{
		transport.sendPacket(packetId, payload, timeoutMillis, false);
	}

	public OfxConnection resolve(String name)
		throws Exception
	{
		return transport.resolve(name);
	}

	public String describe(Request req, boolean useTracking)
		throws ProtocolException3
	{
		return transport.describe(req, useTracking);
	}

	public boolean trySendPacket(short packetId, byte[] payload,
								 int timeoutMillis)
	{
		return transport.sendPacket(packetId, payload, timeoutMillis, true);
	}

	public void setListener(PacketListener value)
	{
		listener = value;
	}

	public PacketListener getListener()
	{
		return listener;
	}

	/**
	 * True once a listener is set; setting null clears it.
	 */
	public boolean hasListener()
	{
		return listener != null;
	}
}
