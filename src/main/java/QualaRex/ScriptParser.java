package QualaRex;

import java.io.File;
import java.util.Vector;

/**
 * Parses a script (.rsd, .rsb) and attaches the tag handlers to its rsb: elements: rootNode is the
 * handler of the root element (rsb:script or rsb:connector), script the compiled script.
 */
public class ScriptParser
{
	/** When true a tag that fails to parse fails the script; else that tag is left out. */
	public boolean validate = true;
	public ResourceEntry rootNode = null;
	public RequestContext.Script script = null;

	private String path;
	private String fileName;
	private String text;

	/**
	 * A script file.
	 */
	public ScriptParser(String path)
	{
		this.path = path;
		this.fileName = (path == null) ? null : new File(path).getName();
	}

	/**
	 * A script given as text; the name is used for error messages and the info title.
	 */
	public ScriptParser(String fileName, String text)
	{
		this.path = fileName;
		this.fileName = fileName;
		this.text = text;
	}

	public void parse() throws SourceLocatedException
	{
		InfoParser parser = new InfoParser();
		parser.setScriptMode(true);
		parser.path = path;
		parser.fileName = fileName;
		if (text != null)
			parser.parse(text);
		else
			parser.parseFile(path);
		try
		{
			compile(parser.root);
		}
		catch (SourceLocatedException e)
		{
			// the message names the script, the detail gives file and line
			if (fileName != null && e.getMessage() != null && e.getMessage().indexOf(fileName) == -1)
			{
				SourceLocatedException named = new SourceLocatedException(e.getCode(), fileName + ": " + e.getMessage(), e.node);
				named.initCause(e);
				throw named;
			}
			throw e;
		}
		if (!(parser.root.userData instanceof ResourceEntry))
			throw new SourceLocatedException("rsb:parse", "The root element must be rsb:script or rsb:connector, not " + parser.root.getFullName() + ".", parser.root);
		rootNode = (ResourceEntry) parser.root.userData;
		script = new RequestContext.Script(parser.root);
	}

	/**
	 * Creates the handlers as the elements close: the children of a tag before the tag (rsb:info
	 * reads its parsed content); a tag that needs its parent parses the parent first
	 * (TemplateUtil.parseTag), and a parsed parent is told of each child (Handler3).
	 */
	private void compile(ElementNode node) throws SourceLocatedException
	{
		Vector children = node.getChildren();
		for (int i = 0; i < children.size(); i++)
			compile((ElementNode) children.elementAt(i));
		try
		{
			TagParser.parseTag(node);
		}
		catch (SourceLocatedException e)
		{
			if (validate)
				throw e;
			if (node.getParent() != null)
				node.getParent().removeChild(node);
		}
	}
}
