/*
 * Script function that reports whether the input path is an existing directory, returning a value
 * the caller chooses for each outcome; getInfo only returns the markup that documents the inputs
 * and the output.
 */
package QualaRex;

public class DirExistsFunction extends FunctionBase implements Function {
    
    public String getInfo() {
        return "<rsb:info title='[rss:attr | direxists([ifexist][, ifnotexist])]' desc='Returns true (or ifexist) if the directory exists, false (or ifnotexist) otherwise.'>" +
                "<ns prefix='Path'           name=http://www.vendor.example/formatters/path />" +
                "<input name='ifexist' desc='The value returned if directory exists.' default= 'true' />" +
                "<input name='ifnotexist' desc='The value returned if directory does not exists.' default= 'false' />" +
                "<output desc='The string true/false or ifexist/ifnotexist as described.'/>" +
               "</rsb:info>";
    }
    
    @Override
    public String evaluate(String input, String[] options) throws FunctionException {
        // Missing options fall back to "true" and "false", and a single option replaces only the
        // found value, so direxists(yes) gives "yes" or "false".
        String exist = options != null && options.length > 0 ? options[0] : "true";
        String noexist = options != null && options.length > 1 ? options[1] : "false";
        
        // Null or empty input goes straight to the not-found value without any file system check.
        if ( !StringUtil.isNullOrEmpty(input) && StringUtil.isDirectory(input) && StringUtil.fileExists(input))
            return exist;
        
        return noexist;
    }
}
