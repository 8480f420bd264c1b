/*
 * Builds DH key parameters by reading, in this order, p, q, g and the public value as
 * length-prefixed unsigned integers from the buffer, then derives the keys using the password.
 */
package QualaRex;

import java.math.BigInteger;

class DhKeyParams
    extends DsaKeyBase
{
    public DhKeyParams(PacketBuffer keyObj,
                       String       password)
    {
        try
        {
            this.p = new BigInteger(1, keyObj.readLengthPrefixedBytes());
            this.q = new BigInteger(1, keyObj.readLengthPrefixedBytes());
            this.g = new BigInteger(1, keyObj.readLengthPrefixedBytes());
            this.publicY = new BigInteger(1, keyObj.readLengthPrefixedBytes());
        }
        catch (Exception ex)
        {
            // Any failure while reading is reported as code 280 with a password message, whatever
            // its cause.
            throw new CodedException2(280, "Error decoding key: password was incorrect.");
        }

        this.buildKeys(password);
    }
}
