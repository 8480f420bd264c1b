/*
 * Implements REPLICATE, where format takes a string and a repeat count and appends the string that
 * many times.
 */
package QualaRex;

/**
 * The replicate() Sql Function.
 */
public class ReplicateFunction extends BaseFunction implements Formatter {

	public String getInfo() {
		return
		"<rsb:info title='REPLICATE ( string_expression ,integer_expression ) ' desc='Repeats the string value the specified number of times.'>" +
		"<ns prefix=SqlString         name=http://www.rssbus.com/formatters/string />" + 
		"<input name='string_expression' desc='The string to replicate.' req='true' />" + 
		"<input name='integer_expression' desc='The repeat count.' req='true' />" + 
		"<output desc='The replicated string.'/>" + 
		"</rsb:info>";	
	}
	
	@Override
	public String format (String[] args) throws FunctionException {
		if (args.length != 2)
			throw ErrorFactory.create(StringUtil.getClassName(this), "You must set two parameters.");

		// A null string gives an empty result without the count being parsed.
		if (args[0] == null)
			return "";
		
		int replicaCount = 0;
		try {
			replicaCount = Integer.parseInt(args[1]);
		} catch (Exception e) {
			// Any count that is not a plain integer, such as "2.5" or an empty string, is reported
			// through ErrorFactory.
			throw ErrorFactory.create("replicate", "You must provide a positive number for the repeat count.");
		}
		// A zero or negative count returns null rather than an empty string.
		if (replicaCount < 1) {
			return null;
		}

		// Example: "ab" with count "3" appends three times, giving "ababab".
		StringBuffer replicant = new StringBuffer();
		String value = args[0];
		while (replicaCount > 0) {
			replicant.append(value);
			--replicaCount;
		}
		return replicant.toString();
	}
}
