package QualaRex;

/**
 * A DSA private key from a decrypted SSH2 (ssh.com) "dl-modp" private key blob: a 32-bit zero,
 * then p, g, q, y and x, each a bit count followed by its bytes.
 */
class PasswordProtectedKey2 extends DsaKeyEntry
{
	public PasswordProtectedKey2(byte[] data, String provider)
	{
		super(read(data), provider);
	}

	private static DsaXmlParts read(byte[] data)
	{
		try
		{
			PacketBuffer2 buf = new PacketBuffer2(data);
			buf.readInt();
			byte[] p = buf.readBitBytes();
			byte[] g = buf.readBitBytes();
			byte[] q = buf.readBitBytes();
			byte[] y = buf.readBitBytes();
			byte[] x = buf.readBitBytes();
			return parts(p, q, g, y, x);
		}
		catch (Exception ex)
		{
			throw new EncodingException(280, "Error decoding key: password was incorrect.");
		}
	}
}
