package QualaRex;

/**
 * Represents a key that can enforce a sort order.
 */
public class OrderedKey implements Comparable
{
	private int rank;
	private DateFormatter value;
	
	public OrderedKey (int rank, String string) throws FunctionException
	{
		this.rank = rank;
		this.value = DateFormatter.parse(string);
	}
	
	/**
	 * Compares this key with another key. Returns -1 if the values cannot be compared.
	 */
	public int compareTo (Object obj)
	{
		// A null argument compares as equal (0), and so does a pair where either key has no value;
		// rank is never consulted.
		try {return compareKeys(obj);}
		catch (FunctionException ex) {return -1;}		
	}
	
	private int compareKeys (Object object) throws FunctionException
	{
		int compared = 0;
		
		if (object != null)
		{
			DateFormatter o = ((OrderedKey)object).getValue();
			if (value != null && o != null)
				compared = value.compareTo(o);
		}
		
		return compared;
	}
	
	/**
	 * @return the rank
	 */
	public int getRank ()
	{
		return rank;
	}

	/**
	 * @return the value
	 */
	public DateFormatter getValue ()
	{
		return value;
	}
	
	
}
