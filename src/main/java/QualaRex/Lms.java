package QualaRex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Lms
{
	/**
	 * Returns a ResponseAccessor object that implements an in-memory, empty data.
	 */
	public static ResponseAccessor createEmpty ()
	{
		AttributeItem bag = new AttributeItem();
		Arguments properties = new Arguments(bag);
		// The result is editable so callers can fill in the empty data.
		properties.setEditable(true);
		
		return properties;
	}

	/**
	 * Creates a copy of the specified data object.
	 */
	public static ResponseAccessor copyOf (ResponseAccessor object) throws FunctionException
	{
		AttributeItem bag = new AttributeItem();
		
		// Requires an Arguments instance, otherwise the cast throws ClassCastException.
		bag.assignFrom(((Arguments)object).getSource(), true);
		
		Arguments properties = new Arguments(bag);
		properties.setEditable(true);
		
		return properties;
	}

	/**
	 * Converts a vector to a list of accessors.
	 */
	public static List<ResponseAccessor> toList(Vector vect)
	{
		// Every element must be a ResponseAccessor, or the cast throws ClassCastException.
		List list = new ArrayList();
		
		for (int i = 0; i < vect.size(); i++)
			list.add((ResponseAccessor)vect.get(i));
		
		return list;
	}
}
