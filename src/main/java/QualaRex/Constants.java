package QualaRex;

/**
 * Shared constants: the empty byte array under the names its users take, and the content
 * encodings an HTTP response body can arrive in. Some classes extend it to use the names
 * unqualified.
 *
 * It is also the base of the socket components (RecordingController and below): the lock their
 * waits run on (given by their creator), the failure a wait raises once interrupted, the error an SSL handshake leaves
 * behind, and the settings no subclass knows.
 */
class Constants
{
	static final byte[] EMPTY = StringCodec2.EMPTY;
	static final byte[] EMPTY_BYTES = StringCodec2.EMPTY;
	static final byte[] DEFAULT_BYTES = StringCodec2.EMPTY;

	/** Content-Encoding gzip. */
	static final int GZIP = 1;
	/** Content-Encoding deflate. */
	static final int DEFLATE = 2;

	/** The lock that the waits of the component run on, shared with the objects it is given to. */
	protected Object lock;
	/** Set while a failure is pending for the next checkInterrupt. */
	protected boolean interrupted;
	/** The failure that the next checkInterrupt raises, or null. */
	protected CodedException pendingWait;
	/** The error an SSL handshake left behind, raised by throwPendingError. */
	protected CryptoException pendingError;
	private boolean guiAvailable;
	private java.util.Hashtable settings = new java.util.Hashtable();

	Constants()
	{
		this(null);
	}

	Constants(Object lock)
	{
		this.lock = lock != null ? lock : new Object();
	}

	/** A setting no subclass knows is kept and read back, without effect. */
	protected String handleParam(KeyValueParam param) throws CodedException
	{
		String name = param.getName().toLowerCase();
		if (param.isFlagOnly())
			return settings.containsKey(name) ? (String)settings.get(name) : "";
		settings.put(name, param.getRawValue());
		return "";
	}

	/** Fails the wait under way (or the next one) with the given error. */
	void signalError(CodedException e)
	{
		synchronized (lock)
		{
			pendingWait = e;
			interrupted = true;
			lock.notifyAll();
		}
	}

	/** Raises the pending failure once, if there is one. */
	void checkInterrupt() throws CodedException
	{
		synchronized (lock)
		{
			CodedException e = pendingWait;
			pendingWait = null;
			interrupted = false;
			if (e != null)
				throw e;
		}
	}

	public void setInterrupt(boolean value)
	{
		if (value)
			signalError(new CodedException(301, "Interrupted."));
	}

	public void setGuiAvailable(boolean value) throws CodedException
	{
		guiAvailable = value;
	}

	public boolean isGuiAvailable()
	{
		return guiAvailable;
	}

	/** Keeps an error for throwPendingError; the first one kept wins. */
	void reportError(CodedException e)
	{
		synchronized (lock)
		{
			if (pendingError == null)
				pendingError = e instanceof CryptoException ? (CryptoException)e : new CryptoException(e, e.getCode(), e.getMessage());
		}
	}

	/** No component here runs an event loop of its own: an SSL handshake runs in the caller. */
	Object getEventLoop()
	{
		return null;
	}

	/** After an event was dispatched during a wait, the waiters look at their state again. */
	void onEventDispatched()
	{
		HashtableUtil.notifyAllWaiters(lock);
	}
}
