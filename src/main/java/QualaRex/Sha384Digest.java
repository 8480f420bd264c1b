/*
 * Provides a SHA384 digest through DigestBase2, seeded with an optional buffer, and the
 * no-argument constructor passes null.
 */
package QualaRex;

public class Sha384Digest extends DigestBase2
{
    public Sha384Digest() throws DigestException
    {
        this(null);
    }

    public Sha384Digest(byte[] buffer) throws DigestException
    {
        super("SHA384", buffer);
    }
}
