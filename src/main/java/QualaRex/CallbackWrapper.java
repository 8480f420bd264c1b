package QualaRex;

/**
 * Hands each item an operation pushes to the Handler2 of the caller, as Arguments.
 */
class CallbackWrapper implements Callback3
{
	private Handler2 handler;

	public CallbackWrapper(Handler2 handler)
	{
		this.handler = handler;
	}

	public void process(RequestContext context, AttributeItem item) throws FunctionException
	{
		if (handler != null)
			handler.handle(new Arguments(item));
	}
}
