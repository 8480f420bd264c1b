package QualaRex;

/**
 * <p>Description: Converts a path value to a fully-qualified path.</p>
 */

public class PathFunction extends FunctionBase implements Function {
    /**
     * Returns the descriptor of this formatter.
     *
     * @return    The Descriptor value
     */
    public String getInfo() {
        return 
            "<rsb:info title='[rss:attr | " + StringUtil.getClassName(this) + "()]' "
            + "desc='Returns the absolute path for the specified path string.'>"
            + "<ns prefix='Path'           name=http://www.vendor.example/formatters/path />"
            + "<output desc='The fully qualified location path.'/>"
            + "</rsb:info>";
    }

    /**
     * Returns the absolute path for the given path.
     *
     * @param path              The path to convert.
     * @param args              Formatter arguments (not used).
     * @return                  The absolute path, or an empty string for an empty path.
     * @exception FunctionException  Error during function.
     */
    @Override
    public String evaluate(String path, String[] args)
        throws FunctionException {
        // Null and empty paths give an empty string rather than being resolved.
        if (StringUtil.isNullOrEmpty(path))
            return "";
        return StringUtil.toAbsolutePath(path);
    }
}
