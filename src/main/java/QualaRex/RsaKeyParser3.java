/*
 * Reads an RSA private key from BER bytes into the RsaKeyBase fields and then calls load with the
 * password. Errors while opening the header or reading the eight integers are reported as
 * CodedException2 with code 280.
 */
package QualaRex;

import java.math.BigInteger;

class RsaKeyParser3 extends RsaKeyBase {

	public RsaKeyParser3(byte[] src, String password) {
		BerCodec priv = new BerCodec(src);
		BerCodec enc = null;

		try {
			priv.openSequence();
			enc = priv;

			priv.readInt();

		} catch (Exception ex) {
			throw new CodedException2(280, "Error decoding key: password was incorrect.");
		}

		byte[] data = enc.readBytes();

		// When this tag has bit 0x10 set, the element is read as an OID followed by NULL. If the
		// next element has bit 4 set, its bytes are opened as an inner sequence whose version
		// integer is skipped.
		if ((enc.lastTag() & 0x10) == 0x10) {
			BerCodec veri = new BerCodec(data);
			veri.readOid();
			veri.readNull();

			data = enc.readBytes();
			if ((enc.lastTag() & 4) == 4) {
				enc = new BerCodec(data);

				enc.openSequence();
				priv = enc;
				priv.readInt();

				data = enc.readBytes();
			}
		}

		if ((enc.lastTag() & 2) != 2) {
			throw new CodedException2(280, "Unknown ASN.1 format for RSA key.");
		}

		try {
			// Now read the values.
			modulus = new BigInteger(1, data);
			publicExponent = new BigInteger(1, enc.readBytes());
			privateExponent = new BigInteger(1, enc.readBytes());
			prime1 = new BigInteger(1, enc.readBytes());
			prime2 = new BigInteger(1, enc.readBytes());
			exponent1 = new BigInteger(1, enc.readBytes());
			exponent2 = new BigInteger(1, enc.readBytes());
			coefficient = new BigInteger(1, enc.readBytes());
		} catch (Exception ex) {
			throw new CodedException2(280, "Error decoding key: password was incorrect.");
		}

		load(password);
	}
}
