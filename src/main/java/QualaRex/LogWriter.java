package QualaRex;

/**
 * Receives what the signup request reports: the status entries of the server's responses and
 * the codes of the errors it meets.
 */
public interface LogWriter
{
	void logEntry(String source, int level, String message);

	void logCode(int code, String message);
}
