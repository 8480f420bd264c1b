/*
 * Builds RSA key numbers from raw parameter bytes and then calls initKeys with the seed. Each part
 * is read as an unsigned big-endian number, and a null or empty array leaves that part unset.
 */
package QualaRex;

import java.math.BigInteger;

class KeyParamsLoader extends KeyBase2
{
    public KeyParamsLoader(RsaKeyParams3 keyParams, String seed)
    {
        try
        {
            if (keyParams.publicExponent != null && keyParams.publicExponent.length > 0)
            {
                // Sign 1 keeps a leading byte of 0x80 or more from making the number negative.
                publicExponent = new BigInteger(1, keyParams.publicExponent);
            }
            if (keyParams.modulus != null && keyParams.modulus.length > 0)
            {
                modulus = new BigInteger(1, keyParams.modulus);
            }
            if (keyParams.privateExponent != null && keyParams.privateExponent.length > 0)
            {
                privateExponent = new BigInteger(1, keyParams.privateExponent);
            }
            if (keyParams.primeP != null && keyParams.primeP.length > 0)
            {
                prime1 = new BigInteger(1, keyParams.primeP);
            }
            if (keyParams.primeQ != null && keyParams.primeQ.length > 0)
            {
                prime2 = new BigInteger(1, keyParams.primeQ);
            }
            if (keyParams.crtCoefficient != null && keyParams.crtCoefficient.length > 0)
            {
                coefficient = new BigInteger(1, keyParams.crtCoefficient);
            }
        }
        catch(Exception e) 
        {
             // Any failure while reading the parts becomes a CodedException with code 280, and
             // initKeys is then not reached.
             throw new CodedException(280, "Error decoding key: password was incorrect.");
        }

        initKeys(seed);
    }
}
