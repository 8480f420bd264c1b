package QualaRex;

import java.math.BigInteger;

class EncryptedKeyDecoder extends RsaKey
{
    /** Reads the key values from the public and private key buffers.
    */
    public EncryptedKeyDecoder(PacketBuffer modulusBuffer, PacketBuffer exponentBuffer, String password)
    {
        try
        {
            // The first buffer holds the public exponent and then the modulus; the second holds d,
            // p, q and the coefficient, in that order.
            publicExponent = new BigInteger(1,modulusBuffer.readBytes());
            modulus = new BigInteger(1,modulusBuffer.readBytes());
            privateExponent = new BigInteger(1,exponentBuffer.readBytes());
            primeP = new BigInteger(1,exponentBuffer.readBytes());
            primeQ = new BigInteger(1,exponentBuffer.readBytes());
            coefficient = new BigInteger(1,exponentBuffer.readBytes());
        }
        catch(Exception e)
        {
            throw new CodedException2(280,"Error decoding key: password was incorrect.");
        }

        setPassword(password);
    }
}
