package QualaRex;

import java.math.BigInteger;

/**
 * A DSA private key from a decrypted SSH2 (ssh.com) "dl-modp" private key blob: a 32-bit zero,
 * then p, g, q, y and x, each a bit count followed by its bytes.
 */
class SshDsaPrivateKey extends DsaKeyBase
{
	public SshDsaPrivateKey(byte[] data, String provider)
	{
		try
		{
			PacketBuffer buf = new PacketBuffer(data);
			buf.readInt();
			p = new BigInteger(1, buf.readBitmap());
			g = new BigInteger(1, buf.readBitmap());
			q = new BigInteger(1, buf.readBitmap());
			publicY = new BigInteger(1, buf.readBitmap());
			privateX = new BigInteger(1, buf.readBitmap());
		}
		catch (Exception ex)
		{
			throw new CodedException2(280, "Error decoding key: password was incorrect.");
		}

		buildKeys(provider);
	}
}
