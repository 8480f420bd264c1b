/*
 * Joins a base path, given as the attribute value, with a relative path from the first parameter.
 */
package QualaRex;

public class PathCombineFunction extends AbstractFunction implements Function {

  public String getInfo() {
    return "<rsb:info title='[rss:attr | pathcombine(path)]'desc='Combines two path strings.'><ns prefix='Path'           name=http://www.scripting.example/formatters/path /><input value='path' desc='The path to be combined with the path represented by the attribute value.' required='true'/><output desc='The combined path.' /></rsb:info>";
  }

  @Override
  public String evaluate(String value, String[] params) throws FunctionException {
    if (params.length < 1) {
      throw new FunctionException(StringUtil.getClassName(this), "You must set one parameter.");
    }
    String base = value;
    String path = params[0];
    // A path starting with "/" is absolute and replaces the base entirely.
    if (path.startsWith("/")) {
      return path;
    }
    String combined;
    // Bases starting with "~" are combined here; other bases are resolved by
    // StringUtil.resolveAgainst. For example, "~/a/b/" with "../c" is trimmed to "~/a/b", then
    // ".." cuts it to "~/a", and then "c" gives "~/a/c".
    if (base.startsWith("~")) {
      combined = this.trimTrailingChars(base, '/');
      String[] parts = path.split("/");

      for(int index = 0; index < parts.length; ++index) {
        if (parts[index].equals("..")) {
          // ".." drops everything from the last '/' onward, removing one segment.
          combined = combined.substring(0, combined.lastIndexOf('/'));
        } else {
          // Empty segments are kept, so "x//y" is appended as "/x//y".
          combined = combined + "/" + parts[index];
        }
      }

      // split drops trailing empty strings, so a trailing slash on the path is restored here.
      if (path.endsWith("/") && !combined.endsWith("/")) {
        combined = combined + "/";
      }
    } else {
      combined = StringUtil.resolveAgainst(base, path);
    }

    return combined;
  }

  /**
   * Strips every trailing copy of the character: "~/a//" becomes "~/a", and a string made only of
   * that character becomes empty.
   */
  private String trimTrailingChars(String text, char trailing) {
    String result = text;

    for(int index = text.length() - 1; index >= 0 && text.charAt(index) == trailing; --index) {
      result = result.substring(0, result.length() - 1);
    }

    return result;
  }
}
