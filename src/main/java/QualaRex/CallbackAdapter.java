package QualaRex;

/**
 * Hands the rows a script pushes (Callback3) to an RsbCallback, each as a ColumnMetadata row.
 */
class CallbackAdapter implements Callback3
{
	private RsbCallback callback;

	public CallbackAdapter(RsbCallback callback)
	{
		this.callback = callback;
	}

	public void process(RequestContext server, AttributeItem obj) throws FunctionException
	{
		callback.handle(new Arguments(obj));
	}
}
