package QualaRex;

import java.math.BigInteger;

// This class only handles DSA private keys encoded with PrivateKeyInfo or
// DSAPrivateKey.

// Below is a DSAPrivateKey ASN.1/DER structure:
//
//   DSAPrivateKey ::= SEQUENCE {
//        version             Version,
//        p                   INTEGER,
//        q                   INTEGER,
//        g                   INTEGER,
//        y                   INTEGER,
//        x                   INTEGER }
//
//   Version ::= INTEGER
//
// Below is a PrivateKeyInfo ASN.1/DER structure:
//
//   PrivateKeyInfo ::= SEQUENCE {
//        version             Version,
//        privateKeyAlgorithm AlgorithmIdentifier,
//        privateKey          PrivateKey }
//
//   Version ::= INTEGER
//   PrivateKey ::= OCTET STRING
//
//   AlgorithmIdentifier ::= SEQUENCE {
//        algorithm               OBJECT IDENTIFIER,
//        parameters              ANY DEFINED BY algorithm OPTIONAL }
//
// Below is a EncryptedPrivateKeyInfo ASN.1/DER structure:
//
//   EncryptedPrivateKeyInfo ::= SEQUENCE {
//        encryptionAlgorithm  AlgorithmIdentifier,
//        encryptedData        EncryptedData }
//
//   EncryptedData ::= OCTET STRING

/**
 *  Represents a DSA private key.
 */
class DsaPrivateKey extends KeyLoader {

    /**
     * Creates the specified key with the corresponding password.
     *
     * @param key key data
     * @param pass password for key
     */
    DsaPrivateKey(byte[] key, String pass) {
		// Any failure during decoding, including a malformed structure, is reported as error 280
		// with the incorrect-password message.
		try {
			// private key: sequence
			BerCodec2 keyc = new BerCodec2(key);
			// For a bare DSAPrivateKey, p, q and g are read from the outer sequence itself. A
			// PrivateKeyInfo switches prikeyc to the algorithm parameters instead.
			BerCodec2 prikeyc = keyc;

			try {
				// outer sequence and version
				keyc.readIdentifier();
				keyc.readInt();
			} catch (Exception e) {
	            throw new ErrorUtil(280, "Error decoding key: password was incorrect.");
			}

			// In DSAPrivateKey this value is p. In PrivateKeyInfo it is the constructed
			// AlgorithmIdentifier, which is detected by bit 0x10.
			byte[] privValData = keyc.readValue();

			// Bit 0x10 in the identifier means a constructed element, that is, the
			// AlgorithmIdentifier SEQUENCE of the PrivateKeyInfo layout.
			if ((keyc.getIdentifier() & 0x10) == 0x10) {
				// AlgorithmIdentifier: skip the oid, the parameters hold p, q and g
				BerCodec2 algc = new BerCodec2(privValData);
				algc.readOid();

				prikeyc = new BerCodec2(algc.readValue());
				privValData = prikeyc.readValue();
			}

			// The element holding p must carry the INTEGER bit (0x02); otherwise the layout is
			// rejected.
			if ((prikeyc.getIdentifier() & 0x02) != 0x02) {
	            throw new ErrorUtil(280, "Unknown ASN.1 format for DSA key.");
			}

			// The signum of 1 forces a non-negative value even when the leading byte has its high
			// bit set.
			p = new BigInteger(1, privValData); // p
			q = new BigInteger(1, prikeyc.readValue()); // q
			g = new BigInteger(1, prikeyc.readValue()); // g

			// In the PrivateKeyInfo layout this is the OCTET STRING wrapping the private value; in
			// the DSAPrivateKey layout it is y.
			byte[] keyData = keyc.readValue();

			// privateValue: OCTET STRING
			if ((keyc.getIdentifier() & 0x04) == 0x04) {
				// treat as embedded, grab one from it
				keyc = new BerCodec2(keyData);
				keyData = keyc.readValue();
			}

			// check for integer
			if ((keyc.getIdentifier() & 0x02) != 0x02) {
		        throw new ErrorUtil(280, "Unknown ASN.1 format for DSA key.");
			}

			// If more elements follow, the current integer is y and the last one is x, as in
			// DSAPrivateKey. Otherwise it is x alone, as in PrivateKeyInfo.
			if (keyc.hasMore())
			{
				this.publicY = new BigInteger(1, keyData); // y

				keyData = keyc.readValue();
				if ((keyc.getIdentifier() & 0x02) != 0x02)
		            throw new ErrorUtil(280, "Unknown ASN.1 format for DSA key.");
			}

			privateX = new BigInteger(1, keyData); // x

		} catch (Exception e) {
            throw new ErrorUtil(280, "Error decoding key: password was incorrect.");
    	}

        // The password is stored only after decoding succeeds.
        buildKeys(pass);
	}
}
