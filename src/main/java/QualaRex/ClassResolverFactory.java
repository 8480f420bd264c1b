package QualaRex;

/**
 * Makes the class resolver a connection hands its script engine: it loads a class by name from the
 * driver's class loader, and answers null for a name that is no class, so the engine looks the name
 * up among its own operations.
 */
public class ClassResolverFactory
{
	public static ClassResolver create()
	{
		return new ClassResolver()
		{
			public Class loadClass(String className) throws FunctionException
			{
				try
				{
					return Class.forName(className, true, ClassResolverFactory.class.getClassLoader());
				}
				catch (ClassNotFoundException ex)
				{
					return null;
				}
				catch (LinkageError ex)
				{
					return null;
				}
			}
		};
	}
}
