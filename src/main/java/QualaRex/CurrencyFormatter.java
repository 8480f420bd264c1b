/*
 * Turns a numeric string into a US-dollar currency string, with the optional first argument fixing
 * the number of decimal places, and describe returns the markup documenting that count input and
 * the output.
 */
package QualaRex;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Currency formatter generates currency string.
 *
 */
public class CurrencyFormatter extends FunctionBase implements Function {


    @Override
    public String format(String param, String[] args) throws FunctionException {
        int fraction = 2;

        if (args != null && args.length > 0) {
            fraction = StringUtil.parseInt(args[0], 2);
        }

        double value = StringUtil.parseDouble(param, 0.0);
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(Locale.US);
        // A negative count skips both setters and keeps the US currency default of two places;
        // otherwise the digits are fixed, e.g. count 0 turns 1234.56 into $1,235 and count 3 gives
        // $1,234.560.
        if (fraction >= 0) {
            currencyFormatter.setMaximumFractionDigits(fraction);
            currencyFormatter.setMinimumFractionDigits(fraction);
        }

        return currencyFormatter.format(value);
    }


    public String describe() {
        StringBuffer buff = new StringBuffer();
        buff.append("<rsb:info title='[rss:attr | currency([count])]' desc='Returns the numeric value formatted as currency.'>");
        buff.append("<ns prefix=String         name=http://www.vendor.example/formatters/string />");
        buff.append("<input name='count' desc='Indicates how many places to the right of the decimal are displayed.' default='2'/>");
        buff.append("<output desc='The original value, formatted as currency.'/>");
        buff.append("</rsb:info>");
        return buff.toString();
    }
}
