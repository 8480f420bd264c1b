package QualaRex;

/**
 * The 8-byte header of a TDS packet: type, status (bit 0 marks the last packet of a message),
 * length of the whole packet, server process id, packet number and window.
 */
class PacketHeader2
{
    public short type;
    public short status;
    public int length;
    public int spid;
    public short packetId;
    public byte window;
}
