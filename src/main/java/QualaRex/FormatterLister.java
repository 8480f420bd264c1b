/*
 * Lists formatter classes found by an AssemblyScanner, with one output item per formatter. execute
 * picks the scan source from the assembly input and calls writeFormatters once per requested type.
 * writeFormatters loads each distinct class's description through loadDescription, fills an
 * OperationInfo from it and sets name, description, input and output values before pushing the
 * item.
 */
package QualaRex;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
* Lists the available formatters and their usage information.
*/
public class FormatterLister implements CompiledScript
{
  private String formatterType;

  /**
   * The outputs ending in # match those that writeFormatters sets by input index.
   */
  public String getDescription()
  {
    return "<rsb:info desc='Lists the formatters, and their usage information if available.'>" +
      "<ns prefix='rsb' name='http://www.rssbus.com/ns?RsbOps/v2/'/>" +
      "<input name=assembly desc='The name of the assembly to probe for formatters.'/>" +
      "<input name=mask desc='The pattern to use to list formatters.' default='*'/>" + 
      "<input name=type desc='The type of formatters to list.' values='attribute, item, feed, all' default='all'/>" +
      "<output name=rsb:name desc='The name of the formatter.'/>" +
      "<output name=rsb:shortname desc='An alias for the formatter if available.'/>" +
      "<output name=rsb:type desc='The type of the formatter.'/>" +
      "<output name=rsb:description desc='Brief description of what the formatter does.'/>" +
      "<output name=rsb:output desc='The output of the formatter.'/>" +
      "<output name=rsb:module desc='The module name of the formatter.'/>" +
      "<output name=rsb:library desc='The library that contains the formatter.'/>" +
      "<output name=rsb:input_name# desc='The name of the input parameter.'/>" +
      "<output name=rsb:input_desc# desc='A short description of the input parameter.'/>" +
      "<output name=rsb:input_required# desc='Whether the input parameter is required or not.'/>" + 
      "</rsb:info>";
  }

  public void execute(SchemaAccessor req)
    throws FunctionException
  {
    RequestContext ctx  = ((RequestWrapper) req).getContext();
    req.getInput("mask");
    // A null or empty assembly makes the scan cover the request context instead of a single file.
    String assembly = req.getInput("assembly");

    // Filter by type
    formatterType = req.getInput("type");

    // Create the scanner
    AssemblyScanner scan = new AssemblyScanner();

    // Scan the path
    if (assembly == null || assembly.length() == 0)
    {
      scan.scanContext(ctx, true);
    }
    else
    {
      // A named assembly is resolved against the context to a path, and only that file is scanned.
      String path = AssemblyScanner.getAssemblyPath(ctx, assembly);
      scan.scanFile(new File(path));
    }

    //check if we want all formatters or only a specific type

    //attribute
    if(formatterType.equals("all") || formatterType.equals("attribute"))
    writeFormatters(req, scan.getAttributeFormatters());

    //item
    if(formatterType.equals("all") || formatterType.equals("item"))
    writeFormatters(req, scan.getItemFormatters());

    //feeds
    if(formatterType.equals("all") || formatterType.equals("feed"))
    writeFormatters(req, scan.getFeedFormatters());

  }

  /**
   * Duplicates are caught only within one list, since the seen set is new on each call; with type
   * all, a class in two lists is written twice.
   */
  private void writeFormatters(SchemaAccessor req, OperationInfo2[] sa)
    throws FunctionException
  {
    Hashtable written = new Hashtable();
    for (int i = 0; i < sa.length; i++)
    {
      String name = sa[i].getClassName();
      if (!written.containsKey(name))
      {
        written.put(name, "");

        // If loadDescription throws, the listing stops there, and items already pushed for earlier
        // formatters stay written.
        String desc = loadDescription(sa[i]);
        OperationInfo usage = new OperationInfo(sa[i].getClassName());
        usage.loadFromFile(desc);

        req.setOutput("rsb:name", name);
        req.setOutput("rsb:shortname", sa[i].getDisplayName());
        req.setOutput("rsb:description", usage.getDescription());
        req.setOutput("rsb:usage", usage.title);
        // Only the first namespace prefix becomes rsb:group, and the output is skipped when there
        // is none.
        if (usage.getNamespacePrefixes().size() > 0)
        {
          req.setOutput("rsb:group", (String) usage.getNamespacePrefixes().elementAt(0));
        }
        req.setOutput("rsb:type", sa[i].getTypeLabel());

        Vector v = usage.getInputs();
        for (int j = 0; j < v.size(); j++)
        {
          MethodDefinition md = (MethodDefinition) v.elementAt(j);
          // Index j keeps each input's name, description and required flag in the same numbered
          // slot.
          req.setIndexedOutput("rsb:input_name", md.name, j);
          req.setIndexedOutput("rsb:input_desc", md.description, j);
          req.setIndexedOutput("rsb:input_required", "" + md.required, j);
        }

        v = usage.getOutputs();
        for (int j = 0; j < v.size(); j++)
        {
          MethodDefinition md = (MethodDefinition) v.elementAt(j);
          req.setOutput("rsb:output", md.description);
        }

        req.setOutput("rsb:library", sa[i].getFunctionName());
        req.setOutput("rsb:module", sa[i].getKey());

        // An empty title falls back to the class name, so class a.B with no title is pushed as
        // Formatter a.B.
        if (usage.title.length() <= 0)
        {
          req.pushItem("Formatter " + name, null);
        }
        else
        {
          req.pushItem(usage.title, null);
        }
      }
    }
  }

  /**
   * Instantiates the class and reads its description through the interface chosen by the type
   * code: 2 as Function, 3 as FunctionEvaluator, 4 as FeedFormatter. Failures inside the try, such
   * as a missing class or a failed cast, become the could-not-load error; other codes reach the
   * invalid-type error, which is thrown outside the try and so is not rewrapped.
   */
  private String loadDescription(OperationInfo2 sa)
    throws FunctionException
  {
    try
    {
      // Create a new class definition for the operation
      Object op = ClassLoaderUtil.instantiate(Class.forName(sa.getClassName()));
      switch (sa.getType())
      {
      case 2 :
        return ((Function) op).getInfo();
      case 3 :
        return ((FunctionEvaluator) op).getDescription();
      case 4 :
        return ((FeedFormatter) op).getInfo();
      default :
        break;
      }
    }
    catch (Throwable ex)
    {
      throw new FunctionException("rsb:getinfo", "Could not load operation " + sa.getClassName());
    }

    throw new FunctionException("rsb:getinfo", "Invalid formatter type");
  }

}
