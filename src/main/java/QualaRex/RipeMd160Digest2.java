package QualaRex;

public class RipeMd160Digest2 extends DigestBase2 {
    public RipeMd160Digest2() throws CryptoException3 {
        this(null);
    }

    /**
     * Passes the optional key to the base with the RIPEMD160 algorithm name.
     */
    public RipeMd160Digest2(byte[] key) throws CryptoException3 {
        super("RIPEMD160", key);
    }
}
