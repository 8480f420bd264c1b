/*
 * Formatter function that returns the root directory of a path string, with help markup describing
 * that behaviour.
 */
package QualaRex;

public class PathRootFunction extends FunctionBase implements Function {
   /**
    * The appended ns element is the same text as NamespaceConstants.PATH_NS.
    */
   public String getInfo() {
      StringBuilder help = new StringBuilder();
      help.append("<rsb:info title='[rss:attr | ").append(StringUtil.getClassName(this)).append("()]' desc='Returns the root directory for the specified path string.'>");
      help.append("<ns prefix='Path'           name=http://www.vendor.example/formatters/path />");
      help.append("<output desc='The root directory path.'/>");
      help.append("</rsb:info>");
      return help.toString();
   }

   @Override
   public String evaluate(String path, String[] params) throws FunctionException {
      // A null or empty path gives an empty string rather than an error; otherwise the result
      // comes from StringUtil.getRootPath.
      return StringUtil.isNullOrEmpty(path)?"":StringUtil.getRootPath(path);
   }
}
