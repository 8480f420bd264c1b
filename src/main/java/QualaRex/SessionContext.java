package QualaRex;

/**
 * The web request a script runs for (when it runs inside a servlet container): its attributes,
 * request data, response, session, user and paths. RequestContext2 holds the one of the current
 * thread.
 */
public interface SessionContext
{
	Object findAttribute(String name);

	void putAttribute(String name, Object value);

	void dropAttribute(String name);

	String getServerName();

	/** The request data. */
	ResourceSource2 getSettings();

	/** The response. */
	ResponseSink2 getResponse();

	SessionAccess getSession();

	/** The name of the signed-in user, or null. */
	String getPath();

	boolean isSecure();

	/** Whether the user has the role. */
	boolean isAllowed(String role);

	/** The file path of a path in the web application (~ is its root). */
	String resolveName(String path);
}
