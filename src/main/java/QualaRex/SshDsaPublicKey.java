package QualaRex;

/**
 * A DSA public key in the SSH2 "ssh-dss" form, read after its algorithm name: p, q, g and y, each
 * a length-prefixed block.
 */
class SshDsaPublicKey extends DsaKeyEntry
{
	public SshDsaPublicKey(PacketBuffer2 buf, String provider)
	{
		super(read(buf), provider);
	}

	private static DsaXmlParts read(PacketBuffer2 buf)
	{
		try
		{
			return parts(buf.readBlock(), buf.readBlock(), buf.readBlock(), buf.readBlock(), null);
		}
		catch (Exception ex)
		{
			throw new EncodingException(280, "Error decoding key: password was incorrect.");
		}
	}
}
