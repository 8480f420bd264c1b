package QualaRex;

import java.math.BigInteger;

class ProtectedKeyParams extends DsaKey {
	// Decodes the key parameters from the first input and the private value from the second.
	public ProtectedKeyParams(PacketBuffer3 input, PacketBuffer3 extraInput, String s) {
		try {
			prime = new BigInteger(1, input.readLengthPrefixed());
			subprime = new BigInteger(1, input.readLengthPrefixed());
			generator = new BigInteger(1, input.readLengthPrefixed());
			publicValue = new BigInteger(1, input.readLengthPrefixed());
			privateValue = new BigInteger(1, extraInput.readLengthPrefixed());
		} catch (Exception e) {
			throw new CodedException(280, "Error decoding key: password was incorrect.");
		}

		loadKey(s);
	}
}
