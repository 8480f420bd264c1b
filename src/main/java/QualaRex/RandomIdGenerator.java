package QualaRex;

import java.util.UUID;

/**
Generates a short random ID in hexadecimal form.
*/
class RandomIdGenerator
	{
	public static String newRandomId()
		{
		// Only the 32-bit hash of the UUID is used, so IDs are at most 8 hex digits and can
		// collide.
		return Integer.toHexString(UUID.randomUUID().hashCode());
		}
	}
