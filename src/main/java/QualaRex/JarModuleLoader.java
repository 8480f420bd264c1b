/*
 * Loads classes from a jar file and reads its manifest. The constructor requires the file to exist
 * and takes a class loader from `ClassLoaderRegistry` for the jar's canonical path. `lookupValue`
 * loads classes through that loader, while `readManifest` opens whatever jar path it is given on
 * its own. `scope` and `process` return null.
 */
package QualaRex;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

class JarModuleLoader implements Processor {

  private ClassLoader loader;
  private ErrorLog log;

  /**
   * The loader is requested by canonical path, so relative and absolute spellings of one file give
   * the same key. A missing file throws an `IOException` before any loader is requested.
   */
  public JarModuleLoader(String file, ErrorLog log) throws IOException {
    this.log = log;
    File jarFile = new File(file);
    if (!jarFile.exists()) {
      throw new IOException("File does not exist.");
    }

    loader = ClassLoaderRegistry.getLoader(jarFile.getCanonicalPath());
  }

  public ConfigSource scope(String namespace) throws FunctionException {
    return  null;
  }

  // Loads the named class through the module's class loader
  public MethodLookup lookupValue(String className, int notFoundLevel) throws FunctionException {
    // Returns null when the class cannot be found, because the exception is swallowed; callers
    // must check for null rather than catch.
    MethodLookup val = new MethodLookup();
    try {
      val.targetClass = loader.loadClass(className);
      if (val.targetClass != null)
        return val;
    } catch (ClassNotFoundException e) {
      
    }
    return null;
  }

  public ModuleManifest process() throws FunctionException {
    return null;
  }

  /**
   * An `IOException` while opening or reading the jar becomes a `jar_not_found`
   * `FunctionException`. A jar without a manifest returns null. Manifest attributes that are
   * absent stay null in the descriptor. `fileName` is the name `JarFile` reports, and `jar` is the
   * path exactly as passed in.
   */
  public ModuleManifest readManifest(String jarFile) throws FunctionException {
    ModuleManifest descriptor = new ModuleManifest();

    Manifest mf = null;
    try { 
      JarFile moduleFile = new JarFile(jarFile);
      descriptor.fileName = moduleFile.getName();
      mf = moduleFile.getManifest();
      // Closing here is fine because the returned `Manifest` is already held in memory.
      moduleFile.close();
    } catch (IOException e) {
      throw new FunctionException("jar_not_found", "Unable to locate the module specified.");
    }
    if (mf != null) {
      Attributes attrs = mf.getMainAttributes();
      descriptor.company = attrs.getValue("Company");
      descriptor.configuration = attrs.getValue("Configuration");
      descriptor.copyright = attrs.getValue("Copyright");
      descriptor.description = attrs.getValue("Description");
      descriptor.jar = jarFile;
      descriptor.keywords = attrs.getValue("Keywords");      
      descriptor.product = attrs.getValue("Product");
      descriptor.title = attrs.getValue("Specification-Title");
      descriptor.url = attrs.getValue("URL");
      descriptor.version = attrs.getValue("Implementation-Version");
      descriptor.platforms = attrs.getValue("Platforms");
      return descriptor;
    } else {
      return null;
    }
  }  
}
