/*
 * Returns the last name component of a path given as an attribute value, or an empty string for
 * empty input, directories, "." and "..". getInfo returns its descriptive metadata.
 */
package QualaRex;

import java.io.File;

public class FileNameFunction extends FunctionBase implements Function {

    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtil.getClassName(this) + "()]' desc='Returns the file name from the path represented by the attribute value.'>"
                + "<ns prefix='Path'           name=http://ns.example/formatters/path />"
                + "<output desc='The name of the file including the file extension.'/>"
                + "</rsb:info>";
    }

    @Override
    public String evaluate(String attributeValue, String[] args) throws FunctionException {
        // Null or empty input, and paths that are directories, yield "".
        try {
            if (StringUtil.isNullOrEmpty(attributeValue)) return "";
            if (StringUtil.isDirectory(attributeValue)) return "";
            return new File(attributeValue).getName();

        } catch (Exception exe) {
        }

        // Reached only when a check above throws. It takes the text after the last backslash or
        // slash, so "dir\sub/file.txt" gives "file.txt", and input with neither separator comes
        // back unchanged.
        int i = Math.max(attributeValue.lastIndexOf("\\"), attributeValue.lastIndexOf("/"));
        String returnValue = attributeValue;
        if (i >= 0) returnValue = attributeValue.substring(i + 1);
        if (returnValue.equals("..") || returnValue.equals(".")) return "";
        return returnValue;
    }

}
