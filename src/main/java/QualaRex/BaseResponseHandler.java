package QualaRex;

/**
 * The HTTP request base of the form, multipart, SOAP and OData components: the request engine of
 * HttpClient2 (actions 1 GET, 2 POST, 3 HEAD, 4 reset, 5 PUT, 6 DELETE) plus the lock under which
 * a component claims an action of its own.
 */
public class BaseResponseHandler extends HttpClient2
{
	/**
	 * Guards the claim of a component action (a form submit, a SOAP call ...).
	 */
	protected final Object lock = new Object();
	protected final Object operationLock = lock;

	/**
	 * The body of a request that sends none.
	 */
	protected static final byte[] emptyBody = StringCodec2.EMPTY;

	/**
	 * Temporary files (the body of a multipart post).
	 */
	protected static final PlatformSupport platform = new SocketFactory();

	public BaseResponseHandler(Object listener, Object owner)
	{
		super(listener, owner);
	}

	/**
	 * Claims the engine for a component action: fails with 143 while another request runs.
	 */
	protected void beginAction() throws CodedException2
	{
		if (!isIdle())
			throw new CodedException2(143, "Busy performing other action.");
	}

	/**
	 * Runs an action of the request engine (1 GET, 2 POST, 3 HEAD, 4 reset, 5 PUT, 6 DELETE).
	 */
	public void doAction(int action) throws CodedException2
	{
		runEngineAction(action);
	}

	public void perform(int action) throws CodedException2
	{
		runEngineAction(action);
	}

	/**
	 * An error of the engine is raised as a CodedException2 with its code, the error the components
	 * catch.
	 */
	private void runEngineAction(int action) throws CodedException2
	{
		try
		{
			performAction(action);
		}
		catch (EncodingException e)
		{
			throw new CodedException2(e, e.getCode(), e.getMessage());
		}
	}

	/**
	 * The URL of the request.
	 */
	public String getUrl()
	{
		return getCurrentUrl();
	}

	/**
	 * Sends the request as it is set up: a POST when there is post data, a GET otherwise.
	 */
	public void sendRequest() throws EncodingException
	{
		performAction(getPostData() != null && getPostData().length > 0 ? 2 : 1);
	}
}
