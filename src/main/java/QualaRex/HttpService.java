package QualaRex;

/**
 * The HTTP service a script host offers its operations under the name "http.service".
 */
public interface HttpService
{
	/** The servlet request being served. */
	Object getRequest();

	/** The servlet response. */
	Object getResponse();
}
