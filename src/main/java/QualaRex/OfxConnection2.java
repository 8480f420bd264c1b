/*
 * Adapts a FirewallControl connection to a ConnectionManager, forwarding each connection event,
 * incoming data, error and outgoing write with this connection's id as the key. The client-mode
 * flag is only stored and returned. Incoming data is passed on, except that the first packet is
 * dropped when the countdown is set and it starts with a fixed four-byte pattern. Cloning always
 * throws.
 */
package QualaRex;

import java.io.InputStream;
import java.net.Socket;

public class OfxConnection2 extends FirewallControl implements java.lang.Cloneable
{
	private ConnectionManager m_ConnectionManager = null;
	private int m_AckCountdown = 0;
	protected boolean ready = false;
	protected String m_ConnectionId = null;
	
	OfxConnection2(ConnectionManager connectionManager, Socket tcpipSocket, Object connObj, String id)
	{
		super(null, tcpipSocket, connObj); 
		m_ConnectionManager = connectionManager;
		// Any nonzero value enables the first-packet check, so the check depends on the inherited
		// sslSupported flag.
		m_AckCountdown = sslSupported == true ? 16 : 0;
		m_ConnectionId = id;
	}

	@Override
	public void setClientMode(boolean value)
	{
		ready = value;
	}
	
	@Override
	public boolean isClientMode()
	{
		return ready;
	}
	
	public void attachStream(InputStream IS)
	{
		sendStream(IS);
	}
	
	public String getConnectionId()
	{
		return m_ConnectionId;
	}
	
	public String getRawResponse()
    {
		return this.response;
    }
	
	@Override
	public void fireConnected(int requestId, String csConnectionObject)
	{
		m_ConnectionManager.disconnect((Object) m_ConnectionId, requestId, csConnectionObject);
	}
	
	@Override
	public void notifyReady()
	{
		m_ConnectionManager.forgetConnection((Object) m_ConnectionId);
	}
	
	@Override
	public void notifyData(byte[] data, boolean bBinaryMode)
	{
		// While a filter is in use, drop a leading acknowledgement packet
		if (m_AckCountdown > 0 && data.length >= 4 && data[0] == (byte)0x14 && data[1] == (byte)0x00 && data[2] == (byte)0x00 && data[3] == (byte)0x0C) {
			m_AckCountdown = 0;
			return;
		}
		
		// Cleared on every packet, so only the very first packet can ever be dropped.
		m_AckCountdown = 0;
		m_ConnectionManager.receiveData((Object) m_ConnectionId, data, bBinaryMode);
	}
	
	@Override
	public void fireDisconnected(int requestId, String csError)
	{
		m_ConnectionManager.removeConnection((Object) m_ConnectionId, requestId, csError);
	}
	
	@Override
	public void onError(int requestId, String csError)
	{
		m_ConnectionManager.reportError((Object) m_ConnectionId, requestId, csError);
	}

	@Override
	public void handleNtlmRequest(byte[] data, String destPanes, String eventId, String eventName, boolean[] destFlags)
	{
		m_ConnectionManager.writeBytes(m_ConnectionId, data, destPanes, eventId, eventName, destFlags);
	}
	
	@Override
	public void dispatchMessage(String msg)
	{
		m_ConnectionManager.writeString(m_ConnectionId, msg);
	}
	
	@Override
	public java.lang.Object clone()
	{
		throw new CodedException2(702, "Clone is not supported by Connection.");
	}
}
