package QualaRex;

import java.math.BigInteger;

/** Parses the RSA private key data of an SSH2 (if-modn{sign{rsa...}}) key. */
class DsaPrivateKeyParser extends RsaKeyData2
{
    public DsaPrivateKeyParser(byte[] raw, String password)
    {
        // After a length, the key holds e, d, n, u, p and q as bit-counted integers; u = p^-1 mod q,
        // so p is kept as the second prime and u is then the CRT coefficient.

        // Get the integers.
        try
        {
            PacketBuffer2 buffer = new PacketBuffer2(raw);
            buffer.readInt();
            this.publicExponent = new BigInteger(1, buffer.readBitBytes());
            this.privateExponent = new BigInteger(1, buffer.readBitBytes());
            this.modulus = new BigInteger(1, buffer.readBitBytes());
            this.crtCoefficient = new BigInteger(1, buffer.readBitBytes());
            this.primeQ = new BigInteger(1, buffer.readBitBytes());
            this.primeP = new BigInteger(1, buffer.readBitBytes());
        }
        catch (Exception e)
        {
            // Any parse failure is taken to mean the decryption was wrong.
            throw new ErrorUtil(280, "Error decoding key: password was incorrect.");
        }

        // Build the key.
        buildKey(password);
    }
}
