package QualaRex;

/**
 * Function to return the path directory.
 */
public class PathDirectoryFormatter extends FunctionBase implements Function
{
  /**
   * Retrieves the help text for this function.
   * 
   * @return The help text.
   */
  public String getInfo()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("<rsb:info title='[rss:attr | ").append(StringUtil.getClassName(this)).append("()]' desc='Returns the directory name from the path represented by the attribute value.'>");
    builder.append("<ns prefix='Path'           name=http://www.formatters.example/formatters/path />");
    builder.append("<output desc='The directory name.'/>");
    builder.append("</rsb:info>");
    return builder.toString();
  }

  /**
   * Gets the directory for a file.
   * 
   * @param data The data to process.
   * @param args The arguments.
   */  
  @Override
  public String evaluate(String data, String[] args) throws FunctionException
  {
    // Null or empty input yields an empty string, so the fallback never sees null.
    if (StringUtil.isNullOrEmpty(data))
    {
      return "";
    }

    try
    {
      return StringUtil.getParentDirectory(data);
    }
    catch (Exception ex)
    {
      // If the utility fails, the path is cut at the last separator of either kind. For example,
      // "a/b\c.txt" gives "a/b".
      int ofs = Math.max(data.lastIndexOf("\\"), data.lastIndexOf("/"));
      String result = data;
      if (ofs >= 0)
      {
        result = data.substring(0, ofs);
      }
      // A directory of just "." or ".." is treated as none and returns "".
      if (result.equals("..") || result.equals("."))
      {
        return "";
      }
      return result;
    }
  }
}
