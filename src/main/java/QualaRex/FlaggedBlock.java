package QualaRex;

class FlaggedBlock
{
    public PacketHeader2 header;
    public byte[] data;

    public FlaggedBlock()
    {
        this(new PacketHeader2());
    }

    public FlaggedBlock(PacketHeader2 header)
    {
        this.header = header;
    }

    /**
     * Bit 0 of the header status marks the block as critical.
     */
    public boolean isCritical()
    {
        return  ((header.status&1)>0);
    }
}
