/*
 * Builds opening XML tags that describe a connector module and its operations, as plain strings.
 * buildConnectorXml finds the module through the request context's registry, reads its manifest,
 * and writes each manifest field, escaped, as an attribute of an rsb:connector start tag.
 * buildOperationXml does the same for a single rsb:operation tag. Neither method closes its
 * element.
 */
package QualaRex;

import java.io.IOException;

public class ConnectorXml
{
  //private fields
  private static JarTypeFinder manager;

  private static JarModuleLoader connector;

  //public methods
  public static String buildConnectorXml(RequestContext context, String modHref)
      throws IOException, FunctionException
  {
    //extract the module manifest from the specified jar or connector
    
    JarTypeFinder manager = (JarTypeFinder) context.getRegistry();
    // The registry must be a JarTypeFinder and the scoped object a JarModuleLoader; otherwise
    // these casts throw ClassCastException.
    JarModuleLoader connector = (JarModuleLoader) manager.scope(modHref);
    ModuleManifest moduleInfo = connector.readManifest(modHref);

    //generate the content for the connector-wide information
    String result = "<rsb:connector" +
    " xmlns:rsb=\"http://www.ops.example/ns?Ops/v2/\"" +
    " company=\"" + FileUtil2.escapeXml(moduleInfo.company) + "\"";
    result += " configuration=\"" + FileUtil2.escapeXml(moduleInfo.configuration) + "\"";
    result += " copyright=\"" + FileUtil2.escapeXml(moduleInfo.copyright) + "\"";
    result += " description=\"" + FileUtil2.escapeXml(moduleInfo.description) + "\"";
    result += " product=\"" + FileUtil2.escapeXml(moduleInfo.product) + "\"";
    result += " title=\"" + FileUtil2.escapeXml(moduleInfo.title) + "\"";
    result += " version=\"" + FileUtil2.escapeXml(moduleInfo.version) + "\"";
    result += " platforms=\"" + FileUtil2.escapeXml(moduleInfo.platforms) + "\"";

    // A backslash after the first character marks a Windows-style path, and only its last segment
    // is kept. For example, "C:\mods\foo.jar" gives jar="foo.jar" and, on NET platforms,
    // library="foo.dll".
    if (moduleInfo.jar.indexOf("\\") > 0)
    {
      result += " jar=\"" + FileUtil2.escapeXml(moduleInfo.jar.substring(moduleInfo.jar.lastIndexOf("\\") + 1)) + "\"";
      // The library attribute appears only when platforms contains "NET". Its name replaces the
      // trailing ".jar" with ".dll".
      if (moduleInfo.platforms != null && moduleInfo.platforms.indexOf("NET") >= 0)
      {
        result += " library=\"" + FileUtil2.escapeXml(moduleInfo.jar.substring(moduleInfo.jar.lastIndexOf("\\") + 1, moduleInfo.jar.lastIndexOf(".jar")) + ".dll") + "\"";
      }
    }
    else
    {
      result += " jar=\"" + FileUtil2.escapeXml(moduleInfo.jar) + "\"";
      if (moduleInfo.platforms != null && moduleInfo.platforms.indexOf("NET") >= 0)
      {
        result += " library=\"" + FileUtil2.escapeXml(moduleInfo.jar.substring(0, moduleInfo.jar.lastIndexOf(".jar")) + ".dll") + "\"";
      }
    }

    result += " keywords=\"" + FileUtil2.escapeXml(moduleInfo.keywords) + "\"";
    // Only url is null-checked here; a missing url is written as an empty attribute.
    result += " url=\"" + ((moduleInfo.url == null) ? "" : FileUtil2.escapeXml(moduleInfo.url)) + "\"";

    result += ">\n";

    return result;
  }

  /**
   * The escaped module href is lowercased for modname, so "Mod.Jar" becomes "mod.jar"; name and
   * shortname keep their case.
   */
  public static String buildOperationXml(String opName, String opTitle, String opJarHref)
  {
    //generate the content for the operation information
    return "<rsb:operation name=\"" + FileUtil2.escapeXml(opName) + "\"" +
    " shortname=\"" + FileUtil2.escapeXml(opTitle) + "\"" +
    " modname=\"" + FileUtil2.escapeXml(opJarHref).toLowerCase() + "\">\n";
  }
}
