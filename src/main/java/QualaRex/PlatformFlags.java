package QualaRex;

/**
 * Process-wide settings of the socket and certificate classes, and the shared empty buffer.
 */
class PlatformFlags extends Constants
{
	/** The buffer a packet buffer starts with before data is set. */
	static final byte[] DEFAULT_BUFFER = EMPTY;

	/** When set, every certificate store type other than 11 and 12 opens the system store. */
	static boolean useSystemStore = false;
}
