package QualaRex;

import java.math.BigInteger;

class DsaKeyDecoder extends DsaKey
{
	/**
	 * Reads prime, subprime, generator and public value from BER, then loadKey(password). Any
	 * parse failure is reported as code 280, password incorrect.
	 */
	DsaKeyDecoder(byte[] value, String password)
	{
		try
		{
			BerCodec reader = new BerCodec(value);
			BerCodec fieldReader = reader;

			byte[] content = null;

			try
			{
				reader.readHeader();
				content = reader.readBytes();
			}
			catch (Exception ex)
			{
				// Report any read failure as a wrong password.
				throw new CodedException(280, "Error decoding key: password was incorrect.");
			}

			// Tag bit 0x10 marks the wrapped form.
			if ((reader.getTagByte() & 0x10) == 0x10)
			{
				// Structure has a wrapping layer; skip the algorithm OID and read its parameters.
				BerCodec wrapped = new BerCodec(content);
				wrapped.readBytes();

				fieldReader = new BerCodec(wrapped.readBytes());
				content = fieldReader.readBytes();
			}

			// Now the fields are unpacked.
			if ((fieldReader.getTagByte() & 2) != 2)
			{
				throw new CodedException(280, "Unknown ASN.1 format for DSA key.");
			}

			this.prime = new BigInteger(1, content);
			this.subprime = new BigInteger(1, fieldReader.readBytes());
			this.generator = new BigInteger(1, fieldReader.readBytes());

			content = reader.readBytes();

			// Tag bits 3 mark a bit string, whose first byte is dropped before the integer is
			// read.
			if ((reader.getTagByte() & 3) == 3)
			{
				// Bit string: skip the leading byte.
				byte[] first = content;
				byte in = first[0];

				reader = new BerCodec(StringCodec2.copyRange(first, 1, (first.length - 1)));
				content = reader.readBytes();
			}

			if ((reader.getTagByte() & 2) != 2)
			{
				throw new CodedException(280, "Unknown ASN.1 format for DSA key.");
			}

			this.publicValue = new BigInteger(1, content);
		}
		catch (Exception e)
		{
			throw new CodedException(280, "Error decoding key: password was incorrect.");
		}

		// Outside the try, so failures from loadKey are not turned into code 280.
		loadKey(password);
	}
}
