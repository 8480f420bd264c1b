package QualaRex;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

/**
 * Makes the query processor a connection hands its queries to when the QueryProcessor setting
 * names one: the named class, built over the connection's cache driver and cache connection.
 */
public class RequestHandler2
{
	private static final RequestHandler2 instance = new RequestHandler2();

	public static RequestHandler2 getInstance()
	{
		return instance;
	}

	QueryProcessorBase createProcessor(Hashtable<String, String> properties) throws Exception
	{
		String className = AppSettings.settings.getString("QueryProcessor");
		try
		{
			Constructor<?> ctor = Class.forName(className).getConstructor(String.class, String.class);
			return (QueryProcessorBase) ctor.newInstance(properties.get("cachedriver"), properties.get("cacheconnection"));
		}
		catch (ReflectiveOperationException ex)
		{
			throw ErrorFactory.create("ConnectionException", "The query processor {0} could not be loaded: {1}", new Object[] { className, StringUtil.getErrorMessage(ex) });
		}
	}
}
