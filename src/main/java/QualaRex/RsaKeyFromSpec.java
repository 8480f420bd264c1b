/*
 * Builds a key from separate p, q, g, y and x byte arrays, reading each as an unsigned big-endian
 * magnitude, then passes the password to loadKey.
 */
package QualaRex;

import java.math.BigInteger;

class RsaKeyFromSpec extends DsaKey
{
	public RsaKeyFromSpec(DsaXmlParts spec, String password)
	{
		try
		{
			// A null or empty array leaves its field as it was instead of setting it to zero.
			if (spec.p != null)
			{
				if (spec.p.length > 0)
					prime = new BigInteger(1, spec.p);
			}

			if (spec.q != null)
			{
				if (spec.q.length > 0)
					subprime = new BigInteger(1, spec.q);
			}

			if (spec.g != null)
			{
				if (spec.g.length > 0)
					generator = new BigInteger(1, spec.g);
			}

			if (spec.y != null)
			{
				if (spec.y.length > 0)
					publicValue = new BigInteger(1, spec.y);
			}

			if (spec.x != null)
			{
				if (spec.x.length > 0)
					privateValue = new BigInteger(1, spec.x);
			}
		}
		catch (Exception ex)
		{
			throw new CodedException(280,
				"Error decoding key: password was incorrect.");
		}

		loadKey(password);
	}
}
