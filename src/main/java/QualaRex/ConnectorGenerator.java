/*
 * Turns scanned class sources and operation records into connector XML and writes .info files
 * beside the sources. loadOperations fills two tables from an AssemblyScanner, and
 * buildConnectorXml and writeInfoFiles then read those tables, so loading must come first. With
 * empty tables, buildConnectorXml returns null and writeInfoFiles writes nothing. Operation
 * descriptions are read by instantiating each operation class by name.
 */
package QualaRex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class ConnectorGenerator {

  private String connectorName = null;
  private RequestContext context = null;
  private AssemblyScanner reader = null;

  /**
   * entries maps each ClassSource to itself; operationsByName maps a class name to its
   * OperationInfo2.
   */
  private Hashtable
    entries,
    operationsByName,
    outputs,
    inputs,
    cache;

  public ConnectorGenerator() {
    entries = new Hashtable();
    operationsByName = new Hashtable();
    outputs = new Hashtable();
    inputs = new Hashtable();
    cache = new Hashtable();
    reader = new AssemblyScanner();
  }

  public ConnectorGenerator(String connectorName) {
    this.connectorName = connectorName;
    entries = new Hashtable();
    operationsByName = new Hashtable();
    outputs = new Hashtable();
    inputs = new Hashtable();
    cache = new Hashtable();
    reader = new AssemblyScanner();
  }

  /**
   * Only this constructor stores a context and hands it to the scanner; the others leave context
   * null, and buildConnectorXml passes that null on.
   */
  public ConnectorGenerator(String connectorName, RequestContext context) {
    this.connectorName = connectorName;
    this.context = context;
    entries = new Hashtable();
    operationsByName = new Hashtable();
    outputs = new Hashtable();
    inputs = new Hashtable();
    cache = new Hashtable();
    reader = new AssemblyScanner();
    this.reader.setContext(context);
  }

  /**
   * Copies the scanner's results into the tables, then clears and closes the scanner. The return
   * value counts every record read, including records skipped as duplicates.
   */
  public int loadOperations() throws IOException, FunctionException {
    ClassSource[] sources;
    OperationInfo2[] infos;
    sources = reader.getClassSources();
    for (int i = 0; i < sources.length; i++)
      this.entries.put(sources[i], sources[i]);
    infos = reader.getOperationInfos();
    // The first record for a class name is kept; later records with the same class name are
    // dropped.
    for (int i = 0; i < infos.length; i++)
      if(!this.operationsByName.containsKey(infos[i].getClassName()))
        this.operationsByName.put(infos[i].getClassName(), infos[i]);
    reader.clearSources();
    reader.clearOperations();
    reader.close();
    return infos.length;
  }

  /**
   * Returns null when no loaded source has exactly this name. Otherwise the header for the first
   * matching source is followed by each operation whose class name starts with name, ignoring
   * case, in sorted class-name order. For example, "Mail" takes "MailSend" and "mailGet" but not
   * "SendMail".
   */
  public String buildConnectorXml(String name) throws IOException,
                                                      FunctionException  {
    Enumeration loadedConnectors =
      this.entries.elements();
    ClassSource entry;
    boolean found = false;
    String xml = "";

    while(loadedConnectors.hasMoreElements())
    {
      entry = (ClassSource) loadedConnectors.nextElement();
      // Hashtable enumeration order is unspecified, so if two sources share a name, either one may
      // be chosen.
      if (entry.getName().equals(name))
      {
        xml += ConnectorXml.buildConnectorXml(
                   this.context,
                   entry.getPath());
        found = true;
        break;
      }
    }
    if (!found)
      return null;

    OperationInfo2 oInfo;
    Map.Entry[]
      oinfoEntries = sortedEntries(this.operationsByName);
    String cname, fname, dname;
    for (int i = 0; i < oinfoEntries.length; i++)
    {
      oInfo = (OperationInfo2)oinfoEntries[i].getValue();
      cname = oInfo.getClassName();
      fname = oInfo.getFunctionName();
      dname = oInfo.getDisplayName();
      if (cname.toLowerCase().indexOf(name.toLowerCase()) == 0)
      {
        xml += ConnectorXml.buildOperationXml(cname, dname, fname);
        OperationInfo opi = new OperationInfo(cname);
        // Each operation class is instantiated to read its description; a class that cannot be
        // loaded raises FunctionException and aborts the whole build.
        opi.loadFromFile(getOperationDescription(oInfo));
        opi.writeResponse(this.context);
        xml += opi.toInfoXml();
        xml += "\n</rsb:operation>\n";
      }
    }
    xml += "</rsb:connector>\n\n";

    return xml;
  }

  public void writeInfoFiles() throws IOException, FunctionException  {
    Enumeration loadedConnectors =
      this.entries.elements();
    ClassSource entry;
    String xml,
           fname,
           dllname;
    while(loadedConnectors.hasMoreElements())
    {
      entry = (ClassSource)loadedConnectors.nextElement();
      xml = this.buildConnectorXml(entry.getName());
      if (xml == null)
        continue;
      // The prefix keeps everything up to and including the last backslash; a path without one
      // gives an empty prefix. Example: path C:\conn\a.src and name Mail give C:\conn\Mail.info
      // and C:\conn\Mail.dll.
      fname = entry.getPath().substring(0, entry.getPath().lastIndexOf("\\") + 1);
      dllname = fname + entry.getName() + ".dll";
      fname += entry.getName() + ".info";
      // The .info file is written, replacing any existing one, only when no .dll of the same name
      // exists beside it.
      if (!(new File(dllname).exists()))
      {
        FileOutputStream fos = new FileOutputStream(fname);
        fos.write(xml.getBytes());
        fos.close();
      }
    }

  }

  private CompiledScript loadOperationInfo(OperationInfo2 info) throws FunctionException {
    CompiledScript operation = null;
    try
    {
      operation = (CompiledScript) ClassLoaderUtil.instantiate(Class.forName(info.getClassName()));
    }
    catch(Throwable te)
    {
      throw new FunctionException ("rsb:getinfo", "Could not load operation "
                                                    + info.getClassName ());
    }
    return operation;

  }

  private String getOperationDescription(OperationInfo2 info) throws FunctionException {
    CompiledScript operation = null;
    try
    {
      operation = (CompiledScript) ClassLoaderUtil.instantiate(Class.forName(info.getClassName()));
      return operation.getDescription();
    }
    catch(Throwable te)
    {
      throw new FunctionException ("rsb:getinfo", "Could not load operation "
                                                    + info.getClassName ());
    }

  }

  /**
   * Types 2, 3 and 4 select which interface supplies the description; any other type leaves the
   * switch and reaches the invalid-type exception. A failed load or cast inside the try is
   * reported as a load failure instead.
   */
  private String getFormatterOutput(OperationInfo2 oi) throws FunctionException{
    Object formatter = null;
    try {
      formatter = ClassLoaderUtil.instantiate (
                     Class.forName (oi.getClassName ()));
      switch (oi.getType()) {
        case 2:
          return ( (Function) formatter).getDescription ();
        case 3:
          return ( (FunctionEvaluator) formatter).getDescription ();
        case 4:
          return ( (FeedFormatter) formatter).getDescription ();

        default:
          break;
      }
    }
    catch(Throwable te) {
    throw new FunctionException ("rsb:getinfo", "Could not load operation "
                                                  + oi.getClassName ());
    }
    throw new FunctionException ("rsb:getinfo", "Invalid formatter type");

  }

  /**
   * Keys must be mutually Comparable or the sort throws ClassCastException; with String keys the
   * order is case-sensitive, so "B" sorts before "a".
   */
  public static Map.Entry[] sortedEntries(Hashtable hashtable)
    {
        Set set = hashtable.entrySet();
        Map.Entry[] tableEntries =
                (Map.Entry[])
                set.toArray(new Map.Entry[set.size()]);
        Arrays.sort(tableEntries, new Comparator() {
            public int compare(Object entryA, Object entryB)
            {
                Object keyA = ((Map.Entry)entryA).getKey();
                Object keyB = ((Map.Entry)entryB).getKey();
                return ((Comparable)keyA).compareTo(keyB);
            }
        });
        return tableEntries;
    }

}
