package QualaRex;

/**
 * This class represents the current status of the provider (i.e. busy or available).
 */
public class ProviderStatus extends FeedBase
{
	StatusOwner owner = null;
	String   label   = "";
	String   path    = "";
	int      count   = 0;
	String   status  = "";
	String   detail  = "";
	int      revision = 0;
	String   message = "Available.";
	StatusListener listener = null;

	/**
	 * Creates a new ProviderStatus with the given listener.
	 * 
	 * @param ls The listener notified when the status changes.
	 */
	public ProviderStatus (StatusListener ls)
	{
		status   = "";
		owner    = null;
		path     = "";
		label    = "";
		count    = 0;
		listener = ls;
	}

	public ProviderStatus ()
	{
		this (null);
	}

	@Override
	public boolean equals (Object o)
	{
		// Both comparisons allow owner to be null, as it is after construction.
		if (o instanceof ProviderStatus)
			return owner == null ? ((ProviderStatus)o).owner == null : owner.equals (((ProviderStatus)o).owner);

		if (o instanceof StatusOwner)
			return owner != null && owner.equals (o);

		return false;
	}

	@Override
	public int hashCode ()
	{
		return owner == null ? 0 : owner.hashCode ();
	}

	public String getStatus ()
	{
		return status;
	}

	/**
	 * Throws when no owner has been set.
	 */
	public String getOwnerLabel ()
	{
		return owner.label;
	}

	public String getPath ()
	{
		return path;
	}

	public String getLabel ()
	{
		return label;
	}

	public int getCount ()
	{
		return count;
	}

	/**
	 * Updates the status of the provider and notifies the listener, if any.
	 * 
	 * @param st The new status value.
	 */
	public void setStatus (String st)
	{
		// The listener is notified after the field is updated so it can read the new status from
		// this object.
		status = st;

		if (listener != null)
			listener.notifyStatus (label, count, status);
	}

	public void setPath (String p)
	{
		path = p;
	}

	@Override
	public Object clone ()
		throws CloneNotSupportedException
	{
		return super.clone ();
	}
}
