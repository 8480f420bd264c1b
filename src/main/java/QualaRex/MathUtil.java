package QualaRex;

/**
 * Number parsing and error reporting shared by the SQL math functions.
 */
public class MathUtil {

	/**
	 * Parses the text into result[0]; false when it is not a number (result[0] is then left as it was).
	 */
	public static boolean tryParseDouble(String text, double[] result) {
		if (text == null) {
			return false;
		}
		try {
			result[0] = Double.parseDouble(text.trim());
			return true;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	public static boolean tryParseFloat(String text, float[] result) {
		double[] value = new double[1];
		if (!tryParseDouble(text, value)) {
			return false;
		}
		result[0] = (float) value[0];
		return true;
	}

	/**
	 * Always throws: the named function was given a value that is not a number.
	 */
	public static void reportInvalidNumber(String function, String value) throws FunctionException {
		throw new FunctionException(function, "Invalid number: [" + value + "].");
	}

	/**
	 * The single number argument of the named function; anything else is reported.
	 */
	public static double singleNumber(String function, String[] values) throws FunctionException {
		if (values.length != 1) {
			throw ErrorFactory.create(function, "You must set one parameter.", new Object[0]);
		}
		return parseNumber(function, values[0]);
	}

	/**
	 * The value as a number; a value that is not one is reported for the named function.
	 */
	public static double parseNumber(String function, String value) throws FunctionException {
		double[] d = new double[1];
		if (!tryParseDouble(value, d)) {
			reportInvalidNumber(function, value);
		}
		return d[0];
	}

	/**
	 * Whole numbers are written without a fraction, e.g. 3.0 as "3".
	 */
	public static String formatNumber(double value) {
		if (value == Math.rint(value) && !Double.isInfinite(value) && Math.abs(value) < 1e18) {
			return Long.toString((long) value);
		}
		return Double.toString(value);
	}
}
