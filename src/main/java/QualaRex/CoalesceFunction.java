package QualaRex;

/**
 * COALESCE(expression, ...): the first argument that is not null; as for ISNULL, an empty string
 * counts as null.
 */
public class CoalesceFunction extends FormatterBase implements Function
{
	@Override
	public String format(String[] parameters) throws FunctionException
	{
		for (String value : parameters)
			if (value != null && value.length() > 0) return value;
		return null;
	}
}
