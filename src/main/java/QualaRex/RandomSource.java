package QualaRex;

import java.security.SecureRandom;

/**
 * Source of cryptographically strong random bytes; subclasses change where fill gets them.
 */
public class RandomSource extends SecureRandom
{
    /** Fills the whole buffer with random bytes. */
    public void fill(byte[] buffer)
    {
        super.nextBytes(buffer);
    }

    public void fillCopy(byte[] buffer)
    {
        fill(buffer);
    }

    @Override
    public void nextBytes(byte[] buffer)
    {
        fill(buffer);
    }
}
