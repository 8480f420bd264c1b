/*
 * Gives each admin session an id from a counter shared by all instances, and sends three kinds of
 * admin command over a SessionHandler. Each command builds a fresh DataWriter payload in two
 * parts. The first is a byte-pair block that holds a command byte and the id's eight bytes. The
 * second is a long value carrying the handler's handle. The payload is sent as packet code 4 with
 * the common-header flag set.
 */
package QualaRex;

public class AdminSession {
    private final static long start = 231928233984L;
    private final static long limit = 236223201279L;
    /**
     * The constructor hands out the current value and advances it. When the counter reaches limit
     * it goes back to start, so the id limit itself is never assigned.
     */
    private static long nextId = start;

    private long sessionId;
    private byte[] idBytes;
    private SessionHandler socket;

    public AdminSession(SessionHandler c) {
        sessionId = nextId++;
        if (nextId == limit) {
            nextId = start;
        }

        // The id is stored little-endian, with byte 0 holding the lowest eight bits and byte 7 the
        // highest. For example, id 0x0102 gives idBytes[0] = 0x02, idBytes[1] = 0x01 and zeros
        // after.
        idBytes = new byte[8];
        idBytes[7] = (byte) ((sessionId >>> 56) & 0xFF);
        idBytes[6] = (byte) ((sessionId >>> 48) & 0xFF);
        idBytes[5] = (byte) ((sessionId >>> 40) & 0xFF);
        idBytes[4] = (byte) ((sessionId >>> 32) & 0xFF);
        idBytes[3] = (byte) ((sessionId >>> 24) & 0xFF);
        idBytes[2] = (byte) ((sessionId >>> 16) & 0xFF);
        idBytes[1] = (byte) ((sessionId >>> 8) & 0xFF);
        idBytes[0] = (byte) (sessionId & 0xFF);

        socket = c;
    }

    public void shutdown() throws ProtocolException {
        DataWriter sb = new DataWriter();
        // Here the id is passed as the second member of the pair. The statistics and processInfo
        // commands pass it as the first.
        TdsProtocol.writeBytePairBlock(sb, (byte) 8, null, idBytes);

        TdsProtocol.writeLongValue(sb, socket.getHandle(), (short) 0, (short) 253, 0);
        sendCommand(socket, (short) 4, sb, true);
    }

    public void statistics() throws ProtocolException {
        DataWriter sb = new DataWriter();
        TdsProtocol.writeBytePairBlock(sb, (byte) 9, idBytes, null);

        TdsProtocol.writeLongValue(sb, socket.getHandle(), (short) 0, (short) 253, 0);
        sendCommand(socket, (short) 4, sb, true);
    }

    public void processInfo() throws ProtocolException {
        DataWriter sb = new DataWriter();
        TdsProtocol.writeBytePairBlock(sb, (byte) 10, idBytes, null);

        TdsProtocol.writeLongValue(sb, socket.getHandle(), (short) 0, (short) 253, 0);
        sendCommand(socket, (short) 4, sb, true);
    }

    public long getSessionId() {
        return sessionId;
    }

    /**
     * Sends the serialized payload with header argument 3 when commonHeader is true and 0
     * otherwise, then clears the writer.
     */
    private void sendCommand(SessionHandler con, short code, DataWriter pb, boolean commonHeader) {
        con.sendPacket(code, pb.toByteArray(),
                commonHeader ? 3 : 0);
        pb.reset();
    }

}
