package QualaRex;

import java.util.Vector;

/**
 * A script file (.rsb, .rsd) called as an operation (rsb:call op="file.rsb?x=1", resource://):
 * the query string of the location gives its _input, and the items the script pushes are the
 * operation's items.
 */
public class FileResource implements ResponseHandler2
{
	/** The script. */
	protected Rsb argument;
	/** The inputs from the query string. */
	protected AttributeItem input = new AttributeItem("_input");
	/** The items collected while the script runs (see ResultCollector). */
	protected Vector entries = null;
	private String path;

	public FileResource(String location) throws FunctionException
	{
		this(location, null);
	}

	/**
	 * @param location the script path, with an optional ?query
	 * @param base the folder a relative path is resolved against, or null
	 */
	public FileResource(String location, String base) throws FunctionException
	{
		if (location == null || location.length() == 0)
			throw new FunctionException("rsb:call", "The script to call must be specified.");
		String file = location;
		int q = location.indexOf('?');
		if (q != -1)
		{
			file = location.substring(0, q);
			FileUtil2.parseQueryString(location, input, null);
		}
		if (file.toLowerCase().startsWith("resource://"))
			file = file.substring("resource://".length());
		path = (base == null || new java.io.File(file).isAbsolute()) ? file : FileUtil2.resolvePath(base, file);
		argument = new Rsb(path);
	}

	/**
	 * Adds the query string to the inputs.
	 */
	public void setLocation(String location) throws FunctionException
	{
		if (location != null && location.length() > 0)
			FileUtil2.parseQueryString(location.startsWith("?") ? location : "?" + location, input, null);
	}

	public OperationInfo readResponse(RequestContext context) throws FunctionException
	{
		if (argument.scope == null)
			argument.load();
		return argument.scope.getPage();
	}

	public void writeResponse(RequestContext context, boolean async) throws FunctionException
	{
		evaluate(context, false);
	}

	/**
	 * Runs the script with the inputs in _input.
	 */
	public void evaluate(RequestContext context, boolean allParents) throws FunctionException
	{
		if (argument.scope == null)
			argument.load();
		context.getVariable("_input").assignFrom(input, false);
		argument.evaluate(context);
	}

	/**
	 * Called for each item the running script pushes.
	 */
	public void evaluateEntry(RequestContext context, AttributeItem item) throws FunctionException
	{
	}
}
