/*
 * Builds an RSA public key from BER bytes. It reads the content and skips an OID-and-NULL
 * identifier and a leading byte when the tag bits call for them. It then takes the modulus and
 * public exponent as unsigned integers.
 */
package QualaRex;

import java.math.BigInteger;

class RsaKeyParser extends KeyBase {

	public RsaKeyParser(byte[] bytes, String password) {
		byte[] seq;

		BerCodec ber = new BerCodec(bytes);
		seq = null;

		try {
			ber.compactToContent();
			seq = ber.readBytes();
		} catch(Exception ex) {
			throw new EncodingException(280, "Error decoding key: password was incorrect.");
		}

		if ((ber.getTagByte() & 0x10) == 0x10) {
			BerCodec info = new BerCodec(seq);
			info.readOid();
			info.readNull();

			// Read the next element from the outer sequence.
			seq = ber.readBytes();
		}

		// When both low tag bits are set, the first content byte is dropped and the remainder is
		// decoded as a new BER element.
		if ((ber.getTagByte() & 0x3) == 0x3) {
			byte unused = seq[0];

			ber = new BerCodec(BinaryCodec.copyRange(seq, 1, seq.length - 1));
			ber.compactToContent();
			seq = ber.readBytes();
		}

		if ((ber.getTagByte() & 0x2) != 0x2) {
			throw new EncodingException(280, "Unknown ASN.1 format for RSA key.");
		}

		try {
			modulus = new BigInteger(1, seq);
			publicExponent = new BigInteger(1, ber.readBytes());
		} catch(Exception ex) {
			throw new EncodingException(280, "Error decoding key: password was incorrect.");
		}

		setPassword(password);
	}

}
