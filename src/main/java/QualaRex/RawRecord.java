/*
 * Plain field holder for one record's parts, with no logic.
 */
package QualaRex;

/**
 *
 * @exclude
 */
class RawRecord {

    public DataBlock header;

    public short flags;

    public byte kind;

    public byte[] body;

    public byte checksum;

    public byte[] payload;
}
