package QualaRex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * Abstracts a DSA key.
 */
abstract class DsaKey extends KeyHolder
{
	protected BigInteger  x = null; /**<Private key*/
	protected BigInteger  p = null; /**<Prime*/
	protected BigInteger  q = null; /**<Subprime*/
	protected BigInteger  g = null; /**<Generator*/
	protected BigInteger  y = null; /**<Public key*/

	protected DsaKey()
	{
		// keySize is a fixed 2 for DSA; getKeyType reports the bit length of p.
		keySize = 2;
	}

	protected void loadKey(final String provName)
	{
		if(p==null||q==null||g==null) throw new CodedException(280, "DSA key data is missing one or more parameters.");
		if(y==null&&x==null)          throw new CodedException(280, "DSA key data contained no public or private values.");
		// With only x given, the public value is derived as y = g^x mod p.
		if(y==null) y = g.modPow(x, p);
		try
		{
			KeyFactory kf = getKeyFactory("DSA", provName);
			// generate the public key
			if(y!=null) pbk = kf.generatePublic(new DSAPublicKeySpec(y, p, q, g));
			// generate the priv key
			if(x!=null) prk = kf.generatePrivate(new DSAPrivateKeySpec(x, p, q, g));
		}
		catch(Exception e){ throw new CodedException(280, "Could not validate DSA key data."); }
	}

	@Override
	public int getKeyType() 
	{
		return p!=null ? p.bitLength() : 0;
	}

}
