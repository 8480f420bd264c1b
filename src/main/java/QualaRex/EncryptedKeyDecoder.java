/*
 * Builds an RSA key from two length-prefixed buffers, then hands the password to load.
 */
package QualaRex;

import java.math.BigInteger;

class EncryptedKeyDecoder extends RsaKeyBase
{
    /** Reads the key values from the public and private key buffers.
    */
    public EncryptedKeyDecoder(PacketBuffer modulusBuffer, PacketBuffer exponentBuffer, String password)
    {
        try
        {
            // The read order fixes the layout: the first buffer gives the public exponent and then
            // the modulus, and the second gives the private exponent, both primes and the
            // coefficient.
            publicExponent = new BigInteger(1,modulusBuffer.readLengthPrefixedBytes());
            modulus = new BigInteger(1,modulusBuffer.readLengthPrefixedBytes());
            privateExponent = new BigInteger(1,exponentBuffer.readLengthPrefixedBytes());
            prime1 = new BigInteger(1,exponentBuffer.readLengthPrefixedBytes());
            prime2 = new BigInteger(1,exponentBuffer.readLengthPrefixedBytes());
            coefficient = new BigInteger(1,exponentBuffer.readLengthPrefixedBytes());
        }
        catch(Exception e)
        {
            // Any read failure, such as a short buffer, is reported as code 280 with a
            // wrong-password message, and load is then never reached.
            throw new CodedException2(280,"Error decoding key: password was incorrect.");
        }

        load(password);
    }
}
