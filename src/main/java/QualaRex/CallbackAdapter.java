package QualaRex;

/**
 * Hands the rows a script pushes (Callback3) to an RsbCallback, each as a ColumnMetadata row:
 * CallbackWrapper's work, for the callback type ODataService is given.
 */
class CallbackAdapter extends CallbackWrapper
{
	public CallbackAdapter(RsbCallback callback)
	{
		super(callback::handle);
	}
}
