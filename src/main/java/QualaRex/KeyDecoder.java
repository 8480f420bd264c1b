/*
 * Builds a DSA key from a packed byte blob. Two leading integers are skipped, then five bit
 * strings are read in order as unsigned BigIntegers for prime, generator, subprime, public and
 * private value. After that, loadKey is called with the password.
 */
package QualaRex;

import java.math.BigInteger;


class KeyDecoder extends DsaKey
{

    public KeyDecoder (byte [] value, String password)
    {
        PacketBuffer3 packet = new PacketBuffer3 (value);

        try
        {
            packet.readInt ();
            packet.readInt ();


            this.prime = new BigInteger (1, packet.readBitString ());
            this.generator = new BigInteger (1, packet.readBitString ());
            this.subprime = new BigInteger (1, packet.readBitString ());
            this.publicValue = new BigInteger (1, packet.readBitString ());
            this.privateValue = new BigInteger (1, packet.readBitString ());
        }
        catch (Exception ex)
        {
            // Any read error, such as a truncated blob, is reported as CodedException 280.
            throw (new CodedException (280, "Error decoding key: password was incorrect."));
        }


        this.loadKey (password);
    }

}
