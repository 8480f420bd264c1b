/*
 * Holds the DSA numbers p, q and g, the private value x and the public value y, and turns them
 * into Java security key objects through a KeyFactory. buildKeys needs p, q and g plus at least
 * one of x or y, and derives y from x when only x is present.
 */
package QualaRex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

abstract class DsaKeyBase
    extends AbstractKeyPair 
{
    protected BigInteger privateX=null;
    protected BigInteger p=null;
    protected BigInteger q=null;
    protected BigInteger g=null;
    protected BigInteger publicY=null;

    protected DsaKeyBase() 
    {
        keySize=2;
    }
    
    /**
     * provider goes to getKeyFactory; every failure while creating the keys is reported as code
     * 280.
     */
    protected void buildKeys(String provider)
    {
        if (p==null||q==null||g==null)
        {
            throw new CodedException2(280,"DSA key data is missing one or more parameters.");
        }
        if (publicY==null&&privateX==null)
        {
            throw new CodedException2(280,"DSA key data contained no public or private values.");
        }
        else if (publicY==null)
        {
            // y = g^x mod p; for example p 23, g 5, x 6 gives y 8.
            publicY=g.modPow(privateX,p);
        }
        try
        {
            KeyFactory factory=getKeyFactory("DSA",provider);
            if (publicY!=null)
            {
                publicKey=factory.generatePublic(new DSAPublicKeySpec(publicY,p,q,g));
            }
            if (privateX!=null)
            {
                privateKey=factory.generatePrivate(new DSAPrivateKeySpec(privateX,p,q,g));
            }
        }
        catch (Exception ex)
        {
            throw new CodedException2(280,"Could not validate DSA key data.");
        }
    }

    @Override
    public int getKeyType()
    {
        // Bit length of p, such as 2048 for a 2048-bit modulus, or 0 while p is unset.
        return (p!=null?p.bitLength():0);
    }
}
