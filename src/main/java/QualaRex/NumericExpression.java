package QualaRex;

/**
 * CAST(value AS type[(precision[, scale])]): converts the value to the type. A precision or scale
 * of -1 was not given.
 */
public class NumericExpression extends Expression2 {
	public int precision = -1;
	public int scale = -1;
	public int size = -1;
	public int length = -1;

	public NumericExpression() {
		super("CAST", "CAST", 1, 4);
	}

	@Override
	public String evaluate(ColumnMetadata input, FunctionCall fc, String[] args, String[] argNames) throws FunctionException {
		String value = args.length > 0 ? args[0] : null;
		if (value == null) {
			return null;
		}
		String v = value.trim();
		try {
			if (dataType.equals("int") || dataType.equals("long")) {
				long n = new java.math.BigDecimal(v).longValue();
				return dataType.equals("int") ? Integer.toString((int) n) : Long.toString(n);
			} else if (dataType.equals("double")) {
				return Double.toString(Double.parseDouble(v));
			} else if (dataType.equals("decimal")) {
				java.math.BigDecimal d = new java.math.BigDecimal(v);
				if (scale >= 0) {
					d = d.setScale(scale, java.math.RoundingMode.HALF_UP);
				}
				return d.toPlainString();
			} else if (dataType.equals("boolean")) {
				return Boolean.toString(v.equals("1") || v.equalsIgnoreCase("true"));
			} else if (dataType.equals("datetime")) {
				return DateFormatter.parse(v).format(DateFunctionBase.DATETIME_PATTERN);
			} else if (dataType.equals("time")) {
				return DateFormatter.parse(v).format("HH:mm:ss");
			}
		} catch (Exception ex) {
			throw new FunctionException("CAST", "Cannot convert [" + value + "] to " + dataType + ".");
		}
		// string: a given length cuts the value.
		return precision > 0 && value.length() > precision ? value.substring(0, precision) : value;
	}
}
