/*
 * Turns raw RSA key components into unsigned big integers on the base key, then stores the
 * password with it.
 */
package QualaRex;

import java.math.BigInteger;

class RsaPrivateKey
    extends KeyBase
{
    public RsaPrivateKey(RsaKeyParams3 pp,
                         String       password)
    {
        try
        {
            // Each component is converted only when present and non-empty, so absent fields keep
            // whatever the base class holds; the bytes are read as unsigned big-endian values.
            if (pp.modulus != null && pp.modulus.length > 0)
                this.modulus = new BigInteger(1, pp.modulus);

            if (pp.publicExponent != null && pp.publicExponent.length > 0)
                this.publicExponent = new BigInteger(1, pp.publicExponent);

            if (pp.crtCoefficient != null && pp.crtCoefficient.length > 0)
                this.coefficient = new BigInteger(1, pp.crtCoefficient);

            if (pp.privateExponent != null && pp.privateExponent.length > 0)
                this.privateExponent = new BigInteger(1, pp.privateExponent);

            if (pp.primeP != null && pp.primeP.length > 0)
                this.prime1 = new BigInteger(1, pp.primeP);

            if (pp.primeQ != null && pp.primeQ.length > 0)
                this.prime2 = new BigInteger(1, pp.primeQ);

            if (pp.exponentP != null && pp.exponentP.length > 0)
                this.exponent1 = new BigInteger(1, pp.exponentP);

            if (pp.exponentQ != null && pp.exponentQ.length > 0)
                this.exponent2 = new BigInteger(1, pp.exponentQ);

        }
        catch (Exception ex)
        {
            // Any conversion failure is reported as code 280 with a password message.
            throw new EncodingException(280, "Error decoding key: password was incorrect.");
        }

        setPassword(password);
    }
}
