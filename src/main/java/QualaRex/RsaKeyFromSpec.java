package QualaRex;

import java.math.BigInteger;

class RsaKeyFromSpec extends DsaKey
{
	public RsaKeyFromSpec(DsaXmlParts spec, String password)
	{
		try
		{
			// Null or empty parts are skipped and keep their earlier values.
			if (spec.prime != null)
			{
				if (spec.prime.length > 0)
					prime = new BigInteger(1, spec.prime);
			}

			if (spec.subprime != null)
			{
				if (spec.subprime.length > 0)
					subprime = new BigInteger(1, spec.subprime);
			}

			if (spec.generator != null)
			{
				if (spec.generator.length > 0)
					generator = new BigInteger(1, spec.generator);
			}

			if (spec.publicValue != null)
			{
				if (spec.publicValue.length > 0)
					publicValue = new BigInteger(1, spec.publicValue);
			}

			if (spec.privateValue != null)
			{
				if (spec.privateValue.length > 0)
					privateValue = new BigInteger(1, spec.privateValue);
			}
		}
		catch (Exception ex)
		{
			// Every decoding failure surfaces as the wrong-password error.
			throw new CodedException(280,
				"Error decoding key: password was incorrect.");
		}

		loadKey(password);
	}
}
