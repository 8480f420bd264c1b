/*
 * Resolves jar locations against a base folder and hands out one JarModuleLoader per resolved
 * path. Each loader is cached in jarCache, so later scopes for the same path reuse it.
 */
package QualaRex;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

class JarTypeFinder implements ConfigSource
{

  private String baseDir;
  private ErrorLog resolver;
  private Hashtable jarCache = new Hashtable();


  public JarTypeFinder(String baseDir, ErrorLog resolver)
  {
    this.baseDir = baseDir;
    this.resolver = resolver;
  }

  public ConfigSource scope(String location) throws FunctionException
  {
    String base = baseDir;
    String path = location;
    if (isRelativePath(path))
    {
      // Absolute paths skip resolution, so they are cached under the path as given; relative paths
      // are cached under their resolved form.
      path = FileUtil2.resolvePath(base, location);
    }
    JarModuleLoader loader = (JarModuleLoader) jarCache.get(path);
    if (loader == null)
    {
      try
      {
        loader = new JarModuleLoader(path, resolver);
        jarCache.put(path, loader);
      }
      catch (IOException e)
      {
        throw new FunctionException("rsb:typefinder", "Could not load Jar file '" + path + "'. Reason: " + e.getMessage());
      }
    }
    return loader;
  }

  public MethodLookup lookupValue(String name, int i) throws FunctionException
  {
    MethodLookup lookup = new MethodLookup();
    try
    {
      // Loads and initializes the class through this class's own loader. A missing class and a
      // failed link both yield null rather than an error.
      lookup.targetClass = Class.forName(name, true, getClass().getClassLoader());
      return lookup;
    }
    catch (ClassNotFoundException e)
    {
      return null;
    }
    catch (NoClassDefFoundError e)
    {
      return null;
    }
  }

  private boolean isRelativePath(String path)
  {
    return !new File(path).isAbsolute();
  }
}
