/*
 * Answers a list operation by reporting each matching module's jar file name and manifest
 * attributes as one output item. runOperation copies the connector and operation filters into
 * fields, then takes one of three paths. An explicit assembly path reports that single jar as
 * "external". An operation filter with connector "*" reports the first class source whose
 * operation matches. Otherwise every scanned source is reported in name order. Each path ends in
 * addConnectorInfo, which applies the connector filter again, reads the manifest and pushes the
 * item.
 */
package QualaRex;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class ConnectorLister implements CompiledScript
{
  /**
   * Filters copied from the inputs on each runOperation call and read by addConnectorInfo, so
   * every call overwrites them.
   */
  private String operationName;
  private String connectorName;

  public ConnectorLister()
  {
    operationName = "*";
    connectorName = "*";
  }

  public String getInfo()
  {
    return "<rsb:info desc='Lists all available modules or reads modules information from a specified assembly.' treatas='list'>" + 
"<ns prefix='rsb' name='http://www.rssbus.com/ns?RsbOps/v2/'/>" + 
"<input name=connector desc='To select the connector to be listed based on name.' default='*'/>" + 
"<input name=operation desc='To select the modules based on an operation name.' default='*'/>" + 
"<input name=assembly desc='The assembly to read the module information from.'/>" + 
"<input name=listinfo desc='To optionally list the info of the connector.' def='false' values='false, true'/>" + 
"<output name=connector desc='The name of the module.'/>" + 
"<output name=library desc='The name of the library that contains the module.'/>" + 
"<output name=description desc='The description of the module.'/>" + 
"<output name=title desc='The title of the module.'/>" + 
"<output name=company desc='The company that authored the module.'/>" + 
"<output name=product desc='The name of the product.'/>" + 
"<output name=copyright desc='The copyright of the module.'/>" + 
"<output name=version desc='The version of the module.'/>" + 
"<output name=info desc='The info of the connector.'/>" + 
"<output name=date desc='The creation date of the module.'/>" + 
"<output name=keywords desc='Keywords that describe the utility of the connector.'/>" + 
"</rsb:info>";
  }

  public void runOperation(SchemaAccessor acc) throws FunctionException
  {
    final String inputConnectorName = "connector";
    final String inputOperationName = "operation";
    final String inputAssemblyPath = "assembly";
    final String inputListInfo = "listinfo";
    
    connectorName = acc.getInput(inputConnectorName);
    operationName = acc.getInput(inputOperationName);
    String assemblyFilePath = acc.getInput(inputAssemblyPath);
    BooleanParser.parse(acc.getInput(inputListInfo));
    RequestContext ctx = ((RsbRequest)acc).getContext();

    try
    {  
      // With no assembly input, modules come from an AssemblyScanner run over the request context.
      if (assemblyFilePath == null)
      {
        AssemblyScanner scanner = new AssemblyScanner();
        scanner.scan(ctx, true);
        
        // An operation filter is used only when the connector filter is the default "*"; any other
        // connector filter falls to the listing branch, where the operation input is ignored.
        if (!operationName.equals("*") && connectorName.equals("*"))
        {
          OperationInfo2[] operations = scanner.getOperations();
          
          for (int i=0; i<operations.length; i++)
          {
            OperationInfo2 opClass = operations[i];
            
            // An operation matches on its own name, on its connector name, or on its connector
            // name against "rssbus." plus the filter, all as case-insensitive globs; for filter
            // "sql", connector "rssbus.sql" matches the third test.
            if (FileUtil2.matchesGlobIgnoreCase(opClass.getOperationName(), operationName) ||
                FileUtil2.matchesGlobIgnoreCase(opClass.getConnectorName(), operationName)||
                FileUtil2.matchesGlobIgnoreCase(opClass.getConnectorName(), "rssbus." + operationName))
            {
              ClassSource source = scanner.findSource(opClass.getClassName());
              
              if (source != null)
              {   
                File assemblyFile = new File(source.getPath());
                addConnectorInfo(acc, source.getName(), assemblyFile);
                // Only the first matching operation that has a class source is reported; matches
                // whose class has no source are skipped and the search goes on.
                break;
              }
            }
          }
        }
        else
        {
          ClassSource[] sources = scanner.getSources();
       
          // Sort the connectors by name.
          
          Arrays.sort(sources, new ModuleInfoComparator());
    
          for (int i=0; i < sources.length; i++)
          {
            File assemblyFile = new File(sources[i].getPath());
            addConnectorInfo(acc, sources[i].getName(), assemblyFile);
          }
        }
      }
      else
      {
        // An explicit path is resolved against the request context and reported under the fixed
        // module name "external", which must still pass the connector filter.
        String assembly = AssemblyScanner.resolvePath(ctx, assemblyFilePath);
        addConnectorInfo(acc, "external", new File(assembly));
      } 
    }
    catch (IOException e)
    {
      // I/O failures from opening a jar are rethrown with their message under the
      // rsbListConnectors code.
      throw new FunctionException("rsbListConnectors", "The operation could not be completed: " + e.getMessage());
    }
  }
  
  /**
   * Reports one module only if it passes the connector filter; the two equality checks ignore
   * case, so connector "sql" also accepts "Rssbus.SQL" and "rssbus.sqlops" besides a glob match.
   */
  private void addConnectorInfo(SchemaAccessor acc, String moduleName, File assemblyFile) throws IOException, FunctionException
  {
    if (!FileUtil2.matchesGlobIgnoreCase(moduleName, connectorName)&&
        !moduleName.toLowerCase().equals("rssbus."+connectorName.toLowerCase())&&
        !moduleName.toLowerCase().equals("rssbus."+connectorName.toLowerCase()+"ops"))
      return;
    
    // A module named "anonymous" is never reported, even when the filter matches it.
    if (moduleName.equals("anonymous"))
      return;
      
    JarFile file = new JarFile(assemblyFile.getAbsolutePath());
    java.util.jar.Manifest manifest;
    try
    {
      manifest = file.getManifest();
    }
    finally
    {
      file.close();
    }
    // A jar without a manifest gets an empty attribute set, so every manifest-based output below
    // is null.
    Attributes attributes = manifest != null ? manifest.getMainAttributes() : new Attributes();
    
    final String namespace = "rsb";
    
    final String libraryTag = "library";
    final String moduleTag = "connector";
    final String companyTag = "Company";
    final String configurationTag = "Configuration";
    final String copyrightTag = "Copyright";
    final String descriptionTag = "Description";
    final String productTag = "Product";
    final String titleTag = "Title";
    final String versionTag = "Version";
    final String keywordsTag = "keywords";
    
    acc.setPrefix(namespace);
    acc.setOutput(libraryTag, assemblyFile.getName());
    acc.setOutput(moduleTag, moduleName);
    acc.setOutput(companyTag,  attributes.getValue(companyTag));
    acc.setOutput(configurationTag, attributes.getValue(configurationTag));
    acc.setOutput(copyrightTag, attributes.getValue(copyrightTag));
    acc.setOutput(descriptionTag, attributes.getValue(descriptionTag));
    acc.setOutput(productTag, attributes.getValue(productTag));
    // Title and version come from the Specification-Title and Implementation-Version attributes,
    // not from attributes named like their outputs.
    acc.setOutput(titleTag, attributes.getValue("Specification-Title"));
    acc.setOutput(versionTag, attributes.getValue("Implementation-Version"));
    String keywords = attributes.getValue("Keywords");
    // Keywords is the only output turned from null into an empty string.
    if (keywords==null) keywords = "";
    acc.setOutput(keywordsTag, keywords);
    
    // Each reported module ends with this pushItem call, keyed by "Module:" plus its name, after
    // all its outputs are set.
    acc.pushItem("Module:"+moduleName, "");
  }
  
  private boolean hasConnectorClass(JarFile mf)
  {
    Class type = CompiledScript.class;
 
    boolean hasClass = false;
    
    try
    {
      Enumeration enumeration = mf.entries();
      ZipEntry ze;
      String name;

      while (enumeration.hasMoreElements())
      {
        ze = (ZipEntry)enumeration.nextElement();
        name = ze.getName().replace('/','.'); 
        
        if (name.endsWith(".class"))
        {
          String className = name.substring(0, name.length()-".class".length()); 
          Class testType = Class.forName(className); 
          
          if (type.isAssignableFrom(testType))
          {
            hasClass = true;
            break;
          }
        }
      }
    }
    catch (Throwable th)
    {
    }
    
    return hasClass;
  }
  
  /**
   * Orders class sources by name with String.compareTo, which is case-sensitive, so "Zip" sorts
   * before "archive".
   */
  class ModuleInfoComparator implements Comparator
  {
    public int compare(Object o1, Object o2)
    {
      ClassSource nti1 = (ClassSource)o1;
      ClassSource nti2 = (ClassSource)o2;
      return nti1.getName().compareTo(nti2.getName());
    }
  }
}
