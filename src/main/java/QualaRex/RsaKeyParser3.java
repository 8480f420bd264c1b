package QualaRex;

import java.math.BigInteger;

class RsaKeyParser3 extends RsaKeyBase {

	/**
	 * Reads the key fields in order. If the first element is a sequence, it is skipped, and a
	 * following OCTET STRING is opened as the nested key structure.
	 */
	public RsaKeyParser3(byte[] src, String password) {
		DerBuffer priv = new DerBuffer(src);
		DerBuffer enc = null;

		try {
			priv.openSequence();
			enc = priv;

			priv.skipHeader();

		} catch (Exception ex) {
			throw new CodedException2(280, "Error decoding key: password was incorrect.");
		}

		byte[] data = enc.readElement();

		if ((enc.lastTag() & 0x10) == 0x10) {
			DerBuffer veri = new DerBuffer(data);
			veri.readTag();
			veri.readLength();

			data = enc.readElement();
			if ((enc.lastTag() & 4) == 4) {
				enc = new DerBuffer(data);

				enc.openSequence();
				priv = enc;
				priv.skipHeader();

				data = enc.readElement();
			}
		}

		// The modulus must be an INTEGER; the remaining seven fields are read in this order and
		// treated as unsigned.
		if ((enc.lastTag() & 2) != 2) {
			throw new CodedException2(280, "Unknown ASN.1 format for RSA key.");
		}

		try {
			// Now read the values.
			modulus = new BigInteger(1, data);
			publicExponent = new BigInteger(1, enc.readElement());
			privateExponent = new BigInteger(1, enc.readElement());
			prime1 = new BigInteger(1, enc.readElement());
			prime2 = new BigInteger(1, enc.readElement());
			exponent1 = new BigInteger(1, enc.readElement());
			exponent2 = new BigInteger(1, enc.readElement());
			coefficient = new BigInteger(1, enc.readElement());
		} catch (Exception ex) {
			throw new CodedException2(280, "Error decoding key: password was incorrect.");
		}

		load(password);
	}
}
