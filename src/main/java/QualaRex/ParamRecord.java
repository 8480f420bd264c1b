package QualaRex;

public class ParamRecord extends KeyValuePair
{
	public ParamRecord(final Object key, final Object value)
	{
		super(key, value);
	}
}
