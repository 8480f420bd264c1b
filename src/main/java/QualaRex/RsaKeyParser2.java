package QualaRex;

import java.math.BigInteger;

/**
 * Parses/imports a RSA key.
 */
class RsaKeyParser2 extends RsaKeyBase
{	
	public RsaKeyParser2(byte[] buffer, String password)
	{
		// extract data from the public key
		// try decoding the buffer as an ASN.1 key object
		BerCodec xcoreKeyFormat = new BerCodec(buffer);
		
		byte[] tempBuffer = null;
		try
		{
			xcoreKeyFormat.compactToContent();
			tempBuffer = xcoreKeyFormat.readValue();
		}
		catch (Exception ex)
		{
			// Any failure to read the outer structure is reported as an incorrect password.
			throw new CodedException2(280, "Error decoding key: password was incorrect.");
		}

		// Bit 0x10 marks a constructed element, such as a SEQUENCE. Its first element is skipped,
		// and the next value is read from the outer buffer.
		if ((xcoreKeyFormat.lastTag() & 0x10) == 0x10)
		{
			// read header information of the inner key buffer
			BerCodec innerKeyFormat = new BerCodec(tempBuffer);
			innerKeyFormat.readOid();
			innerKeyFormat.readNull();

			tempBuffer = xcoreKeyFormat.readValue();
		}

		// A bit string is treated as a wrapper. The leading unused-bits byte is dropped, and the
		// remainder is parsed as the key structure.
		if ((xcoreKeyFormat.lastTag() & 0x03) == 0x03)
		{
			// the first byte of a bit string holds the number of unused bits
			byte unused = tempBuffer[0];
			xcoreKeyFormat = new BerCodec(StringCodec2.copyRange(tempBuffer, 1, tempBuffer.length - 1));
			xcoreKeyFormat.compactToContent();
			tempBuffer = xcoreKeyFormat.readValue();
		}
						
		if ((xcoreKeyFormat.lastTag() & 0x02) == 0x02)
		{
			try
			{
				// Both integers are read as unsigned magnitudes, modulus first and exponent
				// second, so a leading zero byte does not make them negative.
				this.modulus = new BigInteger(1, tempBuffer);
				this.publicExponent = new BigInteger(1, xcoreKeyFormat.readValue());
			}
			catch (Exception ex)
			{
				throw new CodedException2(280, "Error decoding key: password was incorrect.");
			}
		}
		else
			throw new CodedException2(280, "Unknown ASN.1 format for RSA key.");
		
	
		// The password is applied only after the modulus and exponent have been set.
		load(password);
	}
}
