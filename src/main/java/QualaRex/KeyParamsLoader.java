package QualaRex;

import java.math.BigInteger;

class KeyParamsLoader extends RsaKeyData
{
    public KeyParamsLoader(RsaKeyParams3 keyParams, String seed)
    {
        try
        {
            if (keyParams.publicExponent != null && keyParams.publicExponent.length > 0)
            {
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
            if (keyParams.prime1 != null && keyParams.prime1.length > 0)
            {
                prime1 = new BigInteger(1, keyParams.prime1);
            }
            if (keyParams.prime2 != null && keyParams.prime2.length > 0)
            {
                prime2 = new BigInteger(1, keyParams.prime2);
            }
            if (keyParams.coefficient != null && keyParams.coefficient.length > 0)
            {
                coefficient = new BigInteger(1, keyParams.coefficient);
            }
        }
        catch(Exception e) 
        {
             throw new CodedException(280, "Error decoding key: password was incorrect.");
        }

        initKeys(seed);
    }
}
