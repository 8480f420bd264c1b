package QualaRex;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Finds public methods of targetClass by name and argument count, caching hits per name and count.
 */
class MethodLookup
{
	private java.util.Hashtable methodCache = null;
	public String className;
	public Class targetClass;
	public String description;

	public MethodLookup()
	{

	}

	/**
	 Attempts to find the method with the matching name and argument count.
	 
	 @param methodName The name of the method to find.
	 @param sarg The arguments; only their count is matched.
	 
	 @return The method handle or null if no method was found.
	 */
	public Method findMethod(String methodName, String[] sarg)
	{
		// The cache is created lazily, so it survives between calls but not a new instance.
		if (methodCache == null)
			methodCache = new Hashtable();
		if (targetClass == null)
			return null;

		// The key ignores argument types, so overloads sharing a name and count resolve to
		// whichever public method is found first.
		String key = methodName + ":" + sarg.length;
		if (methodCache.containsKey(key))
			return (Method)methodCache.get(key);
		
		Method[] allMethods = targetClass.getMethods();
		for (int i = 0; i < allMethods.length; i++) {
			Method m = allMethods[i];
			if (m.getName().equals(methodName)) {
				Class[] pt = m.getParameterTypes();

				// does the param count match?
				if (pt.length == sarg.length || (pt.length == (sarg.length + 1) && pt[0].equals(RequestContext.class))) {
					methodCache.put(key, m);
					return m;
				}
			}
		}

		// Misses are not cached, so a failing lookup scans all methods again on every call.
		return null;
	}
}
