package QualaRex;

import java.math.BigInteger;

/** Parses DSA private key data. */
class DsaPrivateKeyParser extends RsaKeyData2
{
    public DsaPrivateKeyParser(byte[] raw, String password)
    {
        // The key is encoded as a sequence of integers.

        // Get the integers.
        try
        {
            RecordOutput buffer = new RecordOutput(raw);
            buffer.readSequenceHeader();
            // Integers are read in a fixed order, and the DSA parts are stored in the RSA-named
            // fields of the base class.
            this.publicExponent = new BigInteger(1, buffer.readIntegerBytes());
            this.privateExponent = new BigInteger(1, buffer.readIntegerBytes());
            this.modulus = new BigInteger(1, buffer.readIntegerBytes());
            this.crtCoefficient = new BigInteger(1, buffer.readIntegerBytes());
            this.primeP = new BigInteger(1, buffer.readIntegerBytes());
            this.primeQ = new BigInteger(1, buffer.readIntegerBytes());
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
