package QualaRex;

/**
 * The attribute names of the authenticate and authorize events: what the event script is given
 * (user, password, scheme, role, method, resource, token) and what it answers (success, the user
 * and domain to use).
 */
class AuthEventParams
{
	static final String USER = "user";
	static final String PASSWORD = "password";
	static final String SCHEME = "scheme";
	static final String ROLE = "role";
	static final String METHOD = "method";
	static final String RESOURCE = "resource";
	static final String AUTH_TOKEN = "authtoken";
	/** The request header that carries the token. */
	static final String AUTH_TOKEN_HEADER = "x-auth-token";
	static final String SUCCESS = "success";
	static final String AUTH_USER = "authuser";
	static final String AUTH_DOMAIN = "authdomain";
}
