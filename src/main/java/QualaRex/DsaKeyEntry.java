package QualaRex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * A DSA key made from its parts (p, q, g, the public y and the private x, as unsigned bytes; null
 * when absent). The second argument names the security provider (empty for the default one).
 */
class DsaKeyEntry extends KeyPairHolder
{
	protected BigInteger p = null;
	protected BigInteger q = null;
	protected BigInteger g = null;

	public DsaKeyEntry(DsaXmlParts parts, String provider)
	{
		// 2 marks a DSA key.
		keySize = 2;
		BigInteger y = null;
		BigInteger x = null;
		try
		{
			p = new BigInteger(1, parts.p);
			q = new BigInteger(1, parts.q);
			g = new BigInteger(1, parts.g);
			if (parts.y != null && parts.y.length > 0)
				y = new BigInteger(1, parts.y);
			if (parts.x != null && parts.x.length > 0)
				x = new BigInteger(1, parts.x);
		}
		catch (Exception ex)
		{
			throw new EncodingException(280, "DSA key data is missing one or more parameters.");
		}
		if (y == null && x == null)
			throw new EncodingException(280, "DSA key data contained no public or private values.");
		// A private key alone still gives the public one: y = g^x mod p.
		if (y == null)
			y = g.modPow(x, p);
		try
		{
			KeyFactory factory = getKeyFactory("DSA", provider);
			publicKey = factory.generatePublic(new DSAPublicKeySpec(y, p, q, g));
			if (x != null)
				privateKey = factory.generatePrivate(new DSAPrivateKeySpec(x, p, q, g));
		}
		catch (Exception ex)
		{
			throw new EncodingException(280, "Could not validate DSA key data.");
		}
	}

	@Override
	public int getSize()
	{
		return p != null ? p.bitLength() : 0;
	}

	/** The parts read in the order given, each as its bytes. */
	static DsaXmlParts parts(byte[] p, byte[] q, byte[] g, byte[] y, byte[] x)
	{
		DsaXmlParts parts = new DsaXmlParts();
		parts.p = p;
		parts.q = q;
		parts.g = g;
		parts.y = y;
		parts.x = x;
		return parts;
	}
}
