package QualaRex;

/**
 * Log texts of a TDS session's steps.
 */
class TokenNames
{
	/** The log line of a login by the given user. */
	static String nameOf(String user)
	{
		return "Connection: Login of user '" + (user == null ? "" : user) + "'";
	}
}
