/*
 * A key/value pair that passes both values straight to PairBase.
 */
package QualaRex;

public class ParamRecord extends PairBase
{
	public ParamRecord(final Object key, final Object value)
	{
		super(key, value);
	}
}
