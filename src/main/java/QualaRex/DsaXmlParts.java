package QualaRex;

/**
 * The parts of a DSA key as unsigned big-endian bytes: the domain parameters p, q and g, the
 * public key y and the private key x (null when absent).
 */
public class DsaXmlParts
{
    public byte[] p;
    public byte[] q;
    public byte[] g;
    public byte[] y;
    public byte[] x;
}
