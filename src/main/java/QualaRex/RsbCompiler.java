package QualaRex;

/**
 * Compiles a script file for its operations: root is the handler of its root element.
 */
public class RsbCompiler
{
	/** When false, tags that fail to parse are left out instead of failing the file. */
	public boolean strict = true;
	public ResourceEntry root = null;

	private String path;

	public RsbCompiler(String path)
	{
		this.path = path;
	}

	public void compile() throws SourceLocatedException
	{
		ScriptParser parser = new ScriptParser(path);
		parser.validate = strict;
		parser.parse();
		root = parser.rootNode;
	}
}
