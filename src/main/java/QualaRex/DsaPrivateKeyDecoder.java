/*
 * Parses a DER-encoded DSA key into p, q, g, the private x and, when present, the public y, each
 * read as an unsigned integer, then derives the keys with buildKeys.
 */
package QualaRex;

import java.math.BigInteger;

class DsaPrivateKeyDecoder extends DsaKeyBase	{
	DsaPrivateKeyDecoder(byte[] p_buffer, String p_password) {
		BerCodec l_derBuf;
		BerCodec l_paramBuf;

		try {
			l_derBuf = new BerCodec(p_buffer);
			l_paramBuf = l_derBuf;
			try {
				// If the outer sequence cannot be opened or its first element skipped, the error
				// is reported as a wrong password.
				l_derBuf.openSequence();
				l_derBuf.skipNext();
			}
			catch (Exception e) {
				throw new CodedException2(280, "Error decoding key: password was incorrect.");
			}

			p_buffer = l_derBuf.readValue();
			// Tag bit 0x10 marks a constructed value whose first element is skipped and whose
			// second holds p, q and g; otherwise they are read in place.
			if ((l_derBuf.lastTag() & 0x10) == 0x10) {
				//decode the sequence object that should be there
				BerCodec l_newDerBuf = new BerCodec(p_buffer);
				l_newDerBuf.skipNext();

				l_paramBuf = new BerCodec(l_newDerBuf.readValue());
				p_buffer = l_paramBuf.readValue();
			}

			if ( (l_paramBuf.lastTag() & 2) != 2 ) {
				throw new CodedException2(280, "Unknown ASN.1 format for DSA key.");
			}

			p = new BigInteger(1, p_buffer);
			q = new BigInteger(1, l_paramBuf.readValue());
			g = new BigInteger (1, l_paramBuf.readValue());

			p_buffer = l_derBuf.readValue();
			// Tag bit 4 marks an octet string whose content is parsed again as DER to reach the
			// integer inside.
			if ( (l_derBuf.lastTag() & 4) == 4) {
				l_derBuf = new BerCodec(p_buffer);
				p_buffer = l_derBuf.readValue();
			}

			if ((l_derBuf.lastTag() & 2) != 2) {
				throw new CodedException2(280, "Unknown ASN.1 format for DSA key.");
			}

			//See if this is a private key, and if so, pull the Y from it too.
			if (l_derBuf.hasMore()) {
				publicY = new BigInteger(1, p_buffer);
				p_buffer = l_derBuf.readValue();
				if ((l_derBuf.lastTag() & 2) != 2) {
					throw new CodedException2(280, "Unknown ASN.1 format for DSA key.");
				}
			}

			privateX = new BigInteger(1, p_buffer);
		}
		catch (Exception e) {
			throw new CodedException2(280, "Error decoding key: password was incorrect.");
		}

		buildKeys(p_password);
	}
}
