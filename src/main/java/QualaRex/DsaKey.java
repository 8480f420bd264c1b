/*
 * Builds DSA key objects from the prime, subprime, generator and private or public values that
 * subclasses set. loadKey checks these, derives a missing public value, and creates both keys
 * through a key factory; factory errors also become CodedException 280.
 */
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
	protected BigInteger  privateValue = null; /**<Private key*/
	protected BigInteger  prime = null; /**<Prime*/
	protected BigInteger  subprime = null; /**<Subprime*/
	protected BigInteger  generator = null; /**<Generator*/
	protected BigInteger  publicValue = null; /**<Public key*/

	protected DsaKey()
	{
		keySize = 2;
	}

	protected void loadKey(final String provName)
	{
		if(prime==null||subprime==null||generator==null) throw new CodedException(280, "DSA key data is missing one or more parameters.");
		if(publicValue==null&&privateValue==null)          throw new CodedException(280, "DSA key data contained no public or private values.");
		// Computes y = g^x mod p; e.g. g=2, x=3, p=11 gives y=8.
		if(publicValue==null) publicValue = generator.modPow(privateValue, prime);
		try
		{
			KeyFactory kf = getKeyFactory("DSA", provName);
			// generate the public key
			if(publicValue!=null) publicKey = kf.generatePublic(new DSAPublicKeySpec(publicValue, prime, subprime, generator));
			// generate the priv key
			if(privateValue!=null) privateKey = kf.generatePrivate(new DSAPrivateKeySpec(privateValue, prime, subprime, generator));
		}
		catch(Exception e){ throw new CodedException(280, "Could not validate DSA key data."); }
	}

	@Override
	public int getKeyType() 
	{
		// Returns the prime's bit length, e.g. 1024, or 0 while prime is unset.
		return prime!=null ? prime.bitLength() : 0;
	}

}
