package QualaRex;

/**
 * Names of HTTP headers.
 */
class HttpHeaders
{
	static final String AUTHORIZATION = "Authorization";
}
