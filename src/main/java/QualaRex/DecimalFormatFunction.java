package QualaRex;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 <p>Formats a numeric value as a decimal number with a given number of places.</p>
 */
public class DecimalFormatFunction
		extends AbstractFunction
		implements Formatter {

	public String getInfo() {
		return "" +
					   		"<rsb:info " +
					   			"title='[rss:attr | " +
					   				"decimal([count])]' " +
								"desc='Returns the numeric value formatted as a decimal number.'>" +
								"<ns prefix=String         " +
							   		"name=http://www.vendor.example/formatters/string />" +
								"<input " +
									"name='count' " +
									"desc='Indicates how many places to the right of the decimal are displayed.' " +
									"default='2'" +
								"/>" +
				   				"<output desc='The original value formated as decimal.'/>" +
				   			"</rsb:info>";
	}

	/**
	 Retrieves the formatted output.

	 @param in   The original numeric value.
	 @param args The formatting parameters if applicable.

	 @return The original valued formatted according to the arguments.
	 */
	public String format(String in, String[] args)
	    throws FunctionException {
		int places = 2;

		// A missing or unparseable first argument gives 2 places; input that fails to parse counts
		// as 0.0.
		if (args != null && args.length > 0)
			places = StringUtil.parseInt(args[0], 2);

		double value = StringUtil.parseDouble(in, 0.0);

		// This logic provides support for rounding after the decimal
		// point.
		NumberFormat df = NumberFormat.getInstance(Locale.US);
		// A negative places value leaves the format's default digits and skips rounding.
		if (places >= 0) {
			df.setMaximumFractionDigits(places);
			df.setMinimumFractionDigits(places);

			// Going through Double.toString rounds the shortest decimal form, so 2.675 at 2 places
			// gives 2.68 instead of the binary value's 2.67.
			value = new BigDecimal(Double.toString(value)).setScale(
					places, BigDecimal.ROUND_HALF_UP).doubleValue();
		}

		return df.format(value);
	}
}
