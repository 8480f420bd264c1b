package QualaRex;

import java.io.IOException;

/**
 * The request's "language.service": hands an operation the request's items by name ("_query",
 * "_input" ...) as parameter sets, and a registered configuration ("_connection") as the
 * settings it holds. It runs no templates or functions of its own.
 */
class LanguageService implements DataProvider
{
	private final RequestContext context;

	LanguageService(RequestContext context)
	{
		this.context = context;
	}

	public ColumnMetadata getValue(String name) throws FunctionException
	{
		Object source = context.getConfigs().get(name);
		if (source instanceof ConfigSource2)
		{
			ConfigSource2 config = (ConfigSource2) source;
			AttributeItem item = new AttributeItem(name);
			String[] names = config.listNames();
			for (int i = 0; i < names.length; i++)
			{
				String value = config.getSetting(names[i]);
				if (value != null)
					item.setAttribute(names[i], value);
			}
			return new Arguments(item, false);
		}
		return new Arguments(context.getItem(name));
	}

	public void setValue(String name, ColumnMetadata value) throws FunctionException
	{
		Arguments item = new Arguments(new AttributeItem(name));
		item.copyFrom(value);
		context.setItem(name, item.getItem());
	}

	public void load(String templateVirtualPath) throws IOException
	{
		throw new IOException("The language service loads no templates: " + templateVirtualPath);
	}

	public void store(String templateVirtualPath, String templateData, String userData) throws FunctionException
	{
		throw new FunctionException("language.service", "The language service stores no templates.");
	}

	public String invoke(String functionName, String[] functionArgs, String[] cols) throws FunctionException
	{
		throw new FunctionException("language.service", "The language service runs no function " + functionName + ".");
	}

	public String invoke(String functionName, ColumnMetadata dataStream, String[] cols) throws FunctionException
	{
		return invoke(functionName, (String[]) null, cols);
	}

	public String invoke(String functionName, String value, String[] cols) throws FunctionException
	{
		return invoke(functionName, (String[]) null, cols);
	}
}
