package QualaRex;

public class AdminSession {
    private final static long start = 231928233984L;
    private final static long limit = 236223201279L;
    private static long nextId = start;

    private long sessionId;
    private byte[] idBytes;
    private PacketSocket socket;

    public AdminSession(PacketSocket c) {
        sessionId = nextId++;
        if (nextId == limit) {
            nextId = start;
        }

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
        PacketBuffer sb = new PacketBuffer();
        TdsProtocol.writeBytePairBlock(sb, (byte) 8, null, idBytes);

        TdsProtocol.writeLongValue(sb, socket.getConnectionId(), (short) 0, (short) 253, 0);
        sendCommand(socket, (short) 4, sb, true);
    }

    public void statistics() throws ProtocolException {
        PacketBuffer sb = new PacketBuffer();
        TdsProtocol.writeBytePairBlock(sb, (byte) 9, idBytes, null);

        TdsProtocol.writeLongValue(sb, socket.getConnectionId(), (short) 0, (short) 253, 0);
        sendCommand(socket, (short) 4, sb, true);
    }

    public void processInfo() throws ProtocolException {
        PacketBuffer sb = new PacketBuffer();
        TdsProtocol.writeBytePairBlock(sb, (byte) 10, idBytes, null);

        TdsProtocol.writeLongValue(sb, socket.getConnectionId(), (short) 0, (short) 253, 0);
        sendCommand(socket, (short) 4, sb, true);
    }

    public long getSessionId() {
        return sessionId;
    }

    private void sendCommand(PacketSocket con, short code, PacketBuffer pb, boolean commonHeader) {
        con.sendPacket(code, pb.getData(),
                commonHeader ? 3 : 0);
        pb.clear();
    }

}
