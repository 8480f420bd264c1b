package QualaRex;

import java.math.BigInteger;

/**
 * A DSA public key read from DER: p, q and g followed by y, either bare or as a
 * SubjectPublicKeyInfo (algorithm identifier with the parameters, then y in a bit string). The
 * second argument names the security provider (empty for the default one).
 */
class DsaPrivateKeyDecoder2 extends DsaKeyBase
{
	DsaPrivateKeyDecoder2(byte[] data, String provider)
	{
		try
		{
			BerCodec outer = new BerCodec(data);
			BerCodec params = outer;
			byte[] value = null;
			outer.compactToContent();
			value = outer.readBytes();
			// A constructed first item is the algorithm identifier: its OID is skipped and the
			// parameters inside it are read.
			if ((outer.getTagByte() & 0x10) == 0x10)
			{
				params = new BerCodec(value);
				params.readOid();
				params = new BerCodec(params.readBytes());
				value = params.readBytes();
			}
			if ((params.getTagByte() & 2) != 2)
				throw new CodedException2(280, "Unknown ASN.1 format for DSA key.");
			p = new BigInteger(1, value);
			q = new BigInteger(1, params.readBytes());
			g = new BigInteger(1, params.readBytes());
			value = outer.readBytes();
			// y may sit in a bit string, whose first octet counts the unused bits.
			if ((outer.getTagByte() & 3) == 3)
			{
				outer = new BerCodec(StringCodec2.copyRange(value, 1, value.length - 1));
				value = outer.readBytes();
			}
			if ((outer.getTagByte() & 2) != 2)
				throw new CodedException2(280, "Unknown ASN.1 format for DSA key.");
			publicY = new BigInteger(1, value);
		}
		catch (Exception ex)
		{
			throw new CodedException2(280, "Error decoding key: password was incorrect.");
		}

		buildKeys(provider);
	}
}
