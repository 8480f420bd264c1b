package QualaRex;

import java.security.SecureRandom;

import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * RC4 keystream: after init(key) every fill returns the next keystream bytes. A new generator
 * starts keyed with 32 random bytes, so it also serves as an RC4 random number generator.
 */
public class KeystreamGenerator extends RandomSource
{
    private RC4Engine rc4 = new RC4Engine();

    public KeystreamGenerator()
    {
        byte[] seed = new byte[32];
        new SecureRandom().nextBytes(seed);
        init(seed);
    }

    public void init(byte[] key)
    {
        rc4.init(true, new KeyParameter(key));
    }

    @Override
    public void fill(byte[] buffer)
    {
        rc4.processBytes(new byte[buffer.length], 0, buffer.length, buffer, 0);
    }
}
