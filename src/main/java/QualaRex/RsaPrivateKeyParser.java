package QualaRex;

import java.math.BigInteger;

/** Parses RSA key data. */
class RsaPrivateKeyParser extends RsaKeyData2
{
    public RsaPrivateKeyParser(byte[] raw, String password)
    {
        byte[] bytes;
        // Must be in TLV format.
        BerCodec2 buffer = new BerCodec2(raw);

        try
        {
            // Any failure to parse is reported as a wrong password, since badly decrypted bytes do
            // not form valid TLV.
            buffer.trimToLength();
            bytes = buffer.readValue();
        }
        catch (Exception e)
        {
            throw new ErrorUtil(280, "Error decoding key: password was incorrect.");
        }

        // Check for bag attributes.
        if ((buffer.getIdentifier() & 0x10) == 0x10)
        {
            BerCodec2 attributes = new BerCodec2(bytes);
            attributes.readOid();
            // Read the null at the end of the attributes.
            attributes.readNull();

            bytes = buffer.readValue();
        }

        // Bit String decode.
        if ((buffer.getIdentifier() & 0x03) == 0x03)
        {
            // The first byte of a bit string counts the unused bits and is skipped.
            byte unused = bytes[0];
            buffer = new BerCodec2(StringCodec2.copyRange(bytes, 1, bytes.length - 1));
            buffer.trimToLength();
            bytes = buffer.readValue();
        }

        // See if this is an integer, which is what should be here.
        if ((buffer.getIdentifier() & 0x02) == 0x02)
            try
            {
                // Signum 1 makes the bytes read as unsigned, so a leading high bit does not give a
                // negative number.
                this.modulus = new BigInteger(1, bytes);
                this.publicExponent = new BigInteger(1, buffer.readValue());
            }
            catch (Exception e)
            {
                throw new ErrorUtil(280, "Error decoding key: password was incorrect.");
            }
        else
            throw new ErrorUtil(280, "Unknown ASN.1 format for RSA key.");

        // Build the key.
        buildKey(password);
    }
}
