package QualaRex;

/**
 * Base of the parser, writer and TLS components: the lock their threads share, the error held
 * until the next call, the text encoding and the streaming switch, and the name=value
 * configuration settings.
 */
public class ParserBase2
{
	public static final byte[] EMPTY_BYTES = StringCodec2.EMPTY;

	/** The feature version of the running Java platform, for example 17. */
	protected static final int runtimeVersion = Runtime.version().feature();

	/** The object the component's threads synchronize and wait on. */
	protected Object lock;

	/** An error raised on another thread, thrown on the caller's next call. */
	protected CodedException2 pendingError = null;

	private boolean streaming = false;
	private String encoding = "";
	private Object handshakeOverride = null;

	/**
	 * @param lock the object to synchronize on; null gives the component a lock of its own.
	 */
	public ParserBase2(Object lock)
	{
		this.lock = lock != null ? lock : new Object();
	}

	public void setStreaming(boolean value)
	{
		this.streaming = value;
	}

	public boolean isStreaming()
	{
		return streaming;
	}

	public void setEncoding(String value)
	{
		this.encoding = value == null ? "" : value;
	}

	public String getEncoding()
	{
		return encoding;
	}

	/**
	 * The object that performs the TLS handshake in place of the component, or null when the
	 * component performs it itself.
	 */
	public Object getHandshakeOverride()
	{
		return handshakeOverride;
	}

	/**
	 * Reads (no value) or sets a configuration setting; see applyOption.
	 */
	protected String config(NameValuePair setting) throws CodedException2
	{
		return applyOption(setting);
	}

	/**
	 * Reads or sets the settings every component has (Encoding, Streaming); a setting is read when
	 * given without a value, and setting one returns "". Subclasses handle their own settings and
	 * pass the rest on. An unknown name fails with code 202.
	 */
	protected String applyOption(NameValuePair setting) throws CodedException2
	{
		if (setting.matches("Encoding") || setting.matches("Charset"))
		{
			if (setting.isValueless())
				return getEncoding();
			setEncoding(setting.getRawValue());
		}
		else if (setting.matches("Streaming"))
		{
			if (setting.isValueless())
				return "" + isStreaming();
			setStreaming(setting.getBoolean());
		}
		else
		{
			throw new CodedException2(202, "Unknown config property name \"" + setting.getName() + "\".");
		}
		return "";
	}

	public void reportError(CodedException2 e)
	{
		reportError(e.getErrorCode(), e.getMessage());
	}

	/**
	 * Hands an error to whoever listens; the base class has no listener, so components with one
	 * override this.
	 */
	public void reportError(int code, String message)
	{
	}

	/**
	 * Lets pending work of other threads run: waits on the lock for up to 100 ms or until
	 * notified.
	 */
	public void processPending()
	{
		synchronized (lock)
		{
			try
			{
				lock.wait(100);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
	}
}
