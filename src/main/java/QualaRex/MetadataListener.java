package QualaRex;

/**
 * Receives the diagnostic messages of a result set, with their verbosity.
 */
public interface MetadataListener
{
	void logMessage(String message, int verbosity);
}
