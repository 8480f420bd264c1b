/*
 * Builds an RSA private key from a packed byte array. A leading integer is skipped, then six
 * unsigned bitmap fields fill the key components in a fixed order, and finally load is called with
 * the supplied string.
 */
package QualaRex;

import java.math.BigInteger;

/**
 * Represents a password protected key.
 */
class PasswordProtectedKey extends RsaKeyBase
{
	public PasswordProtectedKey (byte[] data, String key)
	{
		try
		{
			PacketBuffer buf       = new PacketBuffer (data);
			// The leading integer is read and discarded, and the bitmaps follow it.
			buf.readInt ();

			// Sign 1 keeps each magnitude non-negative even when its top bit is set.
			modulus          = new BigInteger (1, buf.readBitmap ());
			publicExponent   = new BigInteger (1, buf.readBitmap ());
			privateExponent  = new BigInteger (1, buf.readBitmap ());
			coefficient      = new BigInteger (1, buf.readBitmap ());
			prime1           = new BigInteger (1, buf.readBitmap ());
			prime2           = new BigInteger (1, buf.readBitmap ());
		}
		catch (Exception ex)
		{
			// Any exception during parsing is reported as error 280.
			throw new AsnException (280, "Error decoding key: password was incorrect.");
		}

		// load runs only after all six fields have parsed, and its exceptions are not caught here.
		load (key);
	}
}
