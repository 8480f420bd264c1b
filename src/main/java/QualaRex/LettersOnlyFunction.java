/*
 * Formatter that keeps only the ASCII letters of its input; describe supplies the XML help text
 * and evaluate ignores its format parameters.
 */
package QualaRex;

public class LettersOnlyFunction extends AbstractFunction implements Formatter {

    public String describe() {
        return
            "<rsb:info " +
                "title='[rss:attr | " + StringUtil.getClassName(this) + "()]' " +
                "desc='Returns only the letters in a string.'>" +

                "<ns " +
                    "prefix=String         "+
                    "name=http://www.vendor.example/formatters/string "+
                    "/>" +

                "<output " +
                    "desc='A string of letters.'" +
                "/>" +
            "</rsb:info>";
    }

    @Override
    public String evaluate(String obj, String[] format) throws FunctionException {
        String letters = "";
        char[] chars = obj.toCharArray();

        for (int i=0; i<chars.length; i++) {
            char c = chars[i];
            // Only A-Z and a-z count, so "Ärger 2x!" gives "rgerx".
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
                letters += c;
        }

        return letters;
    }

}
