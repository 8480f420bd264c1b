/*
 * Holds a record of scalar fields plus three fixed-size byte arrays of 16, 20 and 32 bytes.
 */
package QualaRex;

class Snapshot
{
    public long    sequence    = 0;
    public short   version     = 0;
    public byte    flags       = 0;
    public String  label       = "";
    public int     count       = 0;
    public byte    mode        = 0;
    public byte[]  key         = new byte[16];
    public byte[]  digest      = new byte[20];
    public byte    status      = 0;
    public byte[]  secret      = new byte[32];

    /**
     * Scalars are copied, and the array contents go into the new instance's own arrays, so later
     * changes to one snapshot's bytes leave the other's alone. Exactly 16, 20 and 32 bytes are
     * copied, so a shorter replacement array makes this throw.
     */
    @Override
    public Snapshot clone()
    {
        Snapshot ret = new Snapshot();
        ret.sequence = sequence;
        ret.version = version;
        ret.flags = flags;
        ret.label = label;
        ret.count = count;
        ret.mode = mode;

        System.arraycopy(key, 0, ret.key, 0, 16);
        System.arraycopy(digest, 0, ret.digest, 0, 20);
        ret.status = status;
        System.arraycopy(secret, 0, ret.secret, 0, 32);

        return ret;
    }



}
