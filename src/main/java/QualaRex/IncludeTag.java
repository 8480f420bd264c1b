package QualaRex;

import java.io.File;
import java.util.Enumeration;

/**
 * rsb:include file="...": runs the tags of another script file here, in this request, as if
 * they were written in place. With lang="..." the file is script code in that language, which
 * the enclosing rsb:script collects instead.
 */
class IncludeTag implements ResponseHandler3
{
	protected ElementNode element;
	private Expression fileExpr = null;
	private String language = null;
	private String staticFile = null;

	public IncludeTag(ElementNode element) throws SourceLocatedException
	{
		this.element = element;
		// the enclosing rsb:script collects the code of an include with a language
		TemplateUtil.parseTag(element.getParent());
		Enumeration e = element.attributes.elements();
		while (e.hasMoreElements())
		{
			XmlAttribute a = (XmlAttribute) e.nextElement();
			String name = a.getName();
			if (name.equalsIgnoreCase("file") || name.equalsIgnoreCase("template"))
				fileExpr = new Expression(a.getValue(), element);
			else if (name.startsWith("lang"))
				language = a.getValue();
			else
				throw new SourceLocatedException(tagName(), "Unknown attribute " + name + ".", element);
		}
		if (fileExpr == null)
			throw new SourceLocatedException(tagName(), "Attribute 'file' must be specified.", element);
		if (!fileExpr.isDynamic())
			try
			{
				staticFile = fileExpr.evaluate(null);
			}
			catch (FunctionException ex)
			{
				throw new SourceLocatedException(tagName(), ex.getMessage(), element);
			}
	}

	protected String tagName()
	{
		return "rsb:include";
	}

	public String getLanguage()
	{
		return language;
	}

	/**
	 * The path of the file, relative to the including script.
	 */
	private String resolve(String file)
	{
		if (new File(file).isAbsolute())
			return file;
		String base = (element.owner != null) ? element.owner.basePath : null;
		if (base == null && element.owner != null && element.owner.path != null)
			base = new File(element.owner.path).getAbsoluteFile().getParent();
		return (base == null) ? file : FileUtil2.resolvePath(base, file);
	}

	/**
	 * The text of the file (for a file named by a fixed value).
	 */
	public String readContent() throws SourceLocatedException
	{
		if (staticFile == null)
			return null;
		return InfoParser.readFile(resolve(staticFile));
	}

	public void handle(RequestContext context) throws FunctionException
	{
		if (language != null)
			return;
		context.begin();
		context.setPosition(element.offset);
		ScriptParser parser = new ScriptParser(resolve(fileExpr.evaluate(context)));
		parser.parse();
		TemplateUtil.runChildren(parser.script.root, context);
	}
}
