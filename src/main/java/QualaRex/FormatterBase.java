/*
 * Base for formatters that turn an array of string values into one string. Subclasses supply
 * format, and formatCombined joins two arrays before calling it.
 */
package QualaRex;

import java.util.ArrayList;
import java.util.List;

public abstract class FormatterBase
{
	// inline-namespaces for external strings
	public static final String NS_SQL_STRING = "<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />";
	public static final String NS_SQL_DATE = "<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />";
	public static final String NS_SQL_MATH = "<ns prefix=SqlMath        name=http://www.vendor.example/formatters/string />";


	public abstract String format(String[] values)
		throws FunctionException;

	public String formatCombined(String[] first, String[] second)
		throws FunctionException
	{
		// The first array may be null or empty and is then skipped, but the second is read for its
		// length, so it must be non-null. For example, {"a"} and {"b","c"} reach format as
		// {"a","b","c"}.
		List values = new ArrayList();

		if (first != null && first.length > 0)
		{
			for (String value : first)
			{
				values.add(value);
			}
		}

		if (second.length > 0)
		{
			for (String value : second)
			{
				values.add(value);
			}
		}

		return format((String[]) values.toArray(new String[0]));
	}
}
