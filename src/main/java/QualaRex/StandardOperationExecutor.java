package QualaRex;

/**
 * Runs the script a web request names, in the request's context; the pushed items go to the
 * context's callback.
 */
class StandardOperationExecutor
{
	public void execute(RequestContext context, ResourceSource2 resource) throws FunctionException
	{
		if (resource == null || !resource.exists())
			throw new FunctionException("rsb:execute", "The script " + (resource == null ? "" : resource.getPath()) + " does not exist.");
		new Rsb(resource.getAbsolutePath()).run(context);
	}
}
