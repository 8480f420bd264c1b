/*
 * Describes and evaluates a formatter that returns the current date and time. getHelpText builds
 * the rsb:info markup shown as help, and formatSingle does the work by handing an optional format
 * specifier to DateFormatter.now().
 */
package QualaRex;

public class ConcatFunctionInfo extends AttributeFormatter implements Formatter {

    public String getHelpText() {
        StringBuilder buffer = new StringBuilder();

        // The formatter name in the title is the lowercased result of StringUtil.getClassName for
        // this object, followed by the optional outputformat argument.
        buffer.append("<rsb:info title='[rss:attr | ")
            .append(StringUtil.getClassName(this).toLowerCase()).append("([outputformat])")
            .append("]' desc='Returns the current system UTC date and time.'>");

        // ns
        buffer.append("<ns prefix='Date'           name=http://www.formatter-host.example/formatters/date />");

        // input
        buffer.append("<input name='outputformat' desc='The format specifier. Valid specifiers include d (short date pattern), D (long date pattern), f (long date/short time pattern), ")
            .append("F (long date/time pattern),  g(general short date/time pattern), G (general short date/long time pattern), r or R (RFC1123 pattern), s (sortable date/time pattern),")
            .append(" t (short time pattern), T (long time pattern), file (windows file time), 'MM/dd/yy', etc.' default=' ' />");       

        // output
        buffer.append("<output desc='Current date and time expressed as (UTCCoordinated Universal Time ).'/>");

        // end
        buffer.append("</rsb:info>");

        return buffer.toString();
    }

    @Override
    public String formatSingle(String modifier, String[] args) throws FunctionException {       
        // The modifier is ignored. With a null or empty args array the format passed on is null,
        // which leaves the choice of default format to DateFormatter.
        return DateFormatter.now().format(args != null && args.length > 0 ? args[0] : null, true);
    }

}
