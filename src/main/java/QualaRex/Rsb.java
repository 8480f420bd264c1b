package QualaRex;

import java.io.File;

/**
 * A script to run: a .rsd or .rsb file, or a script text with the file name it stands for
 * (an embedded table script). run parses it once and runs it in a request context.
 */
public class Rsb
{
	/** The compiled script, after load. */
	public RequestContext.Script document = null;
	/** The handler of the script's root element (its rsb:script), after load. */
	public ResourceEntry scope = null;

	private String path;
	private String folder;
	private String fileName;
	private String text;

	public Rsb(String path)
	{
		this.path = path;
		if (path != null)
		{
			File f = new File(path);
			this.folder = f.getAbsoluteFile().getParent();
			this.fileName = f.getName();
		}
	}

	/**
	 * Sets where the script comes from: with text, the text is the script and fileName the
	 * name it runs under; without, the file fileName in folder is read.
	 */
	public void setSource(String folder, String fileName, String text, String encoding, String resourcePath)
	{
		this.folder = folder;
		this.fileName = fileName;
		this.text = text;
		this.path = (text == null) ? FileUtil2.resolvePath(folder, fileName) : fileName;
		this.document = null;
	}

	/**
	 * Parses the script.
	 */
	public void load() throws SourceLocatedException
	{
		ScriptParser parser = (text != null) ? new ScriptParser(fileName, text) : new ScriptParser(path);
		parser.parse();
		document = parser.script;
		scope = parser.rootNode;
	}

	/**
	 * Runs the script in the context (loading it first).
	 */
	public void evaluate(RequestContext context) throws FunctionException
	{
		run(context);
	}

	/**
	 * Runs the script in the context: rows it pushes go to the context's callback.
	 */
	public void run(RequestContext context) throws FunctionException
	{
		if (document == null)
			load();
		RequestContext.Script previous = context.script;
		context.script = document;
		context.state.scriptFile = path;
		context.scriptNames.push(fileName == null ? "" : fileName);
		context.pathStack.push(folder == null ? "" : folder);
		try
		{
			document.handler.handle(context);
		}
		finally
		{
			context.pathStack.pop();
			context.scriptNames.pop();
			context.script = previous;
		}
	}
}
