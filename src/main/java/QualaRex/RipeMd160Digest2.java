/*
 * Selects the "RIPEMD160" algorithm of DigestBase2 and passes an optional key, which is null when
 * none is given.
 */
package QualaRex;

public class RipeMd160Digest2 extends DigestBase2 {
    public RipeMd160Digest2() throws DigestException {
        this(null);
    }

    public RipeMd160Digest2(byte[] key) throws DigestException {
        super("RIPEMD160", key);
    }
}
