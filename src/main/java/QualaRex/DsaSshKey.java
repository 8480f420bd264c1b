package QualaRex;

import java.math.BigInteger;

/**
 * A DSA key from a PuTTY key file: p, q, g and y from the public blob (after the algorithm
 * name) and x from the private blob, each a length-prefixed block.
 */
class DsaSshKey extends DsaKeyBase
{
	public DsaSshKey(PacketBuffer publicBlob, PacketBuffer privateBlob, String provider)
	{
		try
		{
			p = new BigInteger(1, publicBlob.readLengthPrefixedBytes());
			q = new BigInteger(1, publicBlob.readLengthPrefixedBytes());
			g = new BigInteger(1, publicBlob.readLengthPrefixedBytes());
			publicY = new BigInteger(1, publicBlob.readLengthPrefixedBytes());
			privateX = new BigInteger(1, privateBlob.readLengthPrefixedBytes());
		}
		catch (Exception ex)
		{
			throw new CodedException2(280, "Error decoding key: password was incorrect.");
		}

		buildKeys(provider);
	}
}
