package QualaRex;

/**
 * Runs the script a SOAP request names; the response is formatted as SOAP.
 */
class SoapOperationExecutor extends StandardOperationExecutor
{
	@Override
	public void execute(RequestContext context, ResourceSource2 resource) throws FunctionException
	{
		context.request.format = "soap";
		context.options.format = "soap";
		super.execute(context, resource);
	}
}
