/*
 * A COS formatter. format reads its first argument as a double and returns Math.cos of it as text.
 * getXmlInfo describes one required float input in radians and a double output. Fewer than one
 * value raises an error built by ErrorFactory.
 */
package QualaRex;

/**
 * Returns the trigonometric cosine of the specified angle in radians.
 */

public class CosFunction extends BaseFunction implements Formatter
{
	public String getXmlInfo()
	{
		return "<rsb:info title='COS ( float_expression )' " +
				"desc='Returns the trigonometric cosine of the specified angle " +
				"in radians in the specified expression.'>" +
				"<ns prefix=SqlMath " +
				"       name=http://www.formatters.example/formatters/string />" +
				"<input name='float_expression' " +
				"desc='The float expression of the " +
				"specified angle in radians.' required='true' />" +
				"<output desc='The trigonometric cosine of the angle.' xs:type='double'/></rsb:info>";
	}

	/**
	 * @see Formatter#format
	 */
	@Override
	public String format(String[] vals) throws FunctionException
	{
		if (vals.length < 1)
		{
			throw ErrorFactory.create("COS", "You must set one" +
					" parameter.");
		}

		double[] d = new double[1];
		// tryParseDouble reports success and writes the parsed number into d[0]. A failed parse is
		// passed to reportInvalidNumber with the raw text.
		if (!MathUtil.tryParseDouble(vals[0], d))
		{
			MathUtil.reportInvalidNumber("COS", vals[0]);
		}

		// Only vals[0] is read and any extra values are ignored. Concatenation renders the double,
		// so an input of 0 gives "1.0".
		return "" + Math.cos(d[0]);
	}
}
