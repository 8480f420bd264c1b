package QualaRex;

/**
 * Takes over a TDS session's pending reply when the client's next SMP data or acknowledgement
 * arrives (see TdsSession.handleSmpPacket).
 */
interface PacketListener
{
	void handle(SessionHandler session) throws ProtocolException;
}
