package QualaRex;

import java.io.IOException;

public class ConnectorXml
{
  //private fields
  private static ConnectorRegistry manager;

  private static JarModuleLoader connector;

  //public methods
  public static String buildConnectorXml(RequestContext context, String modHref)
      throws IOException, FunctionException
  {
    //extract the module manifest from the specified jar or connector
    
    manager = (ConnectorRegistry) context.getRegistry();
    connector = (JarModuleLoader) manager.getConnector(modHref);
    ModuleManifest moduleInfo = connector.readManifest(modHref);

    //generate the content for the connector-wide information
    String result = "<rsb:connector" +
    " xmlns:rsb=\"http://www.ops.example/ns?Ops/v2/\"" +
    " company=\"" + MarkupUtils.escapeXml(moduleInfo.company) + "\"";
    result += " configuration=\"" + MarkupUtils.escapeXml(moduleInfo.configuration) + "\"";
    result += " copyright=\"" + MarkupUtils.escapeXml(moduleInfo.copyright) + "\"";
    result += " description=\"" + MarkupUtils.escapeXml(moduleInfo.description) + "\"";
    result += " product=\"" + MarkupUtils.escapeXml(moduleInfo.product) + "\"";
    result += " title=\"" + MarkupUtils.escapeXml(moduleInfo.title) + "\"";
    result += " version=\"" + MarkupUtils.escapeXml(moduleInfo.version) + "\"";
    result += " platforms=\"" + MarkupUtils.escapeXml(moduleInfo.platforms) + "\"";

    // A jar path containing a backslash after its first character is cut to the file name.
    // "C:\lib\a.jar" gives jar "a.jar" and, for NET platforms, library "a.dll".
    if (moduleInfo.jar.indexOf("\\") > 0)
    {
      result += " jar=\"" + MarkupUtils.escapeXml(moduleInfo.jar.substring(moduleInfo.jar.lastIndexOf("\\") + 1)) + "\"";
      // A library attribute is emitted only when platforms mentions NET; the jar name must contain
      // ".jar" for the substring bounds to hold.
      if (moduleInfo.platforms != null && moduleInfo.platforms.indexOf("NET") >= 0)
      {
        result += " library=\"" + MarkupUtils.escapeXml(moduleInfo.jar.substring(moduleInfo.jar.lastIndexOf("\\") + 1, moduleInfo.jar.lastIndexOf(".jar")) + ".dll") + "\"";
      }
    }
    else
    {
      result += " jar=\"" + MarkupUtils.escapeXml(moduleInfo.jar) + "\"";
      if (moduleInfo.platforms != null && moduleInfo.platforms.indexOf("NET") >= 0)
      {
        result += " library=\"" + MarkupUtils.escapeXml(moduleInfo.jar.substring(0, moduleInfo.jar.lastIndexOf(".jar")) + ".dll") + "\"";
      }
    }

    result += " keywords=\"" + MarkupUtils.escapeXml(moduleInfo.keywords) + "\"";
    // A null url is written as an empty attribute rather than escaped.
    result += " url=\"" + ((moduleInfo.url == null) ? "" : MarkupUtils.escapeXml(moduleInfo.url)) + "\"";

    // The element is left open; the caller appends the operations and the closing tag.
    result += ">\n";

    return result;
  }

  public static String buildOperationXml(String opName, String opTitle, String opJarHref)
  {
    //generate the content for the operation information
    String result = "<rsb:operation name=\"" + MarkupUtils.escapeXml(opName) + "\"" +
    " shortname=\"" + MarkupUtils.escapeXml(opTitle) + "\"" +
    " modname=\"" + MarkupUtils.escapeXml(opJarHref).toLowerCase() + "\">\n";
    return result;
  }
}
