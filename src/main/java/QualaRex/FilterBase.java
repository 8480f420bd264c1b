package QualaRex;

/**
 * Base of the components that work through a stream or socket under an owner: it holds the owner
 * and its lock, the component mode (0 idle), the abort and closed flags, and the error pending
 * from a worker thread, and answers the settings common to all of them.
 */
abstract class FilterBase
{
	/** 0 idle; a subclass gives the other values their meaning. */
	protected int mode = 0;
	protected boolean closed = false;
	protected boolean aborted = false;
	protected Object owner;
	/** Guards the state that worker threads share with the caller. */
	protected Object lock;
	protected ExceptionText pendingException = null;

	protected FilterBase(Object owner)
	{
		this.owner = owner;
		this.lock = owner != null ? owner : this;
	}

	protected void setMode(int mode)
	{
		this.mode = mode;
	}

	/** An abort closes the component; clearing it opens it again. */
	public void setAbort(boolean value)
	{
		synchronized (lock)
		{
			aborted = value;
			closed = value;
			lock.notifyAll();
		}
	}

	/** Throws the error a worker thread left (or a 106 when the work was aborted), then goes on. */
	protected void checkpoint(int progress) throws ErrorUtil
	{
		synchronized (lock)
		{
			if (pendingException != null)
			{
				ExceptionText ex = pendingException;
				pendingException = null;
				throw new ErrorUtil(ex, ex.getCode(), ex.getMessage());
			}
		}
		if (aborted)
			throw new ErrorUtil(106, "Operation aborted.");
	}

	/** Keeps the first error of a worker thread until checkpoint throws it; null clears it. */
	protected void setPendingException(ExceptionText ex)
	{
		synchronized (lock)
		{
			if (ex == null || pendingException == null)
				pendingException = ex;
		}
	}

	/** Lets the owner's thread wait a short time for the worker threads. */
	protected void waitForEvents()
	{
		synchronized (lock)
		{
			try
			{
				lock.wait(100L);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
	}

	/** The settings every component knows; an unknown name is error 202. */
	protected String handleSetting(Setting setting) throws ErrorUtil
	{
		if (setting.matches("Abort"))
		{
			if (setting.isFlagOnly())
				return "" + aborted;
			setAbort(setting.getBoolean());
			return "";
		}
		throw new ErrorUtil(202, "Unknown setting: " + setting.getName() + ".");
	}
}
