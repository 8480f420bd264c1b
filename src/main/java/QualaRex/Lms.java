package QualaRex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Lms
{
	/**
	 * Returns a ColumnMetadata object that implements an in-memory, empty data.
	 */
	public static ColumnMetadata createEmpty ()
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
	public static ColumnMetadata copyOf (ColumnMetadata object) throws FunctionException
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
	public static List<ColumnMetadata> toList(Vector vect)
	{
		// Every element must be a ColumnMetadata, or the cast throws ClassCastException.
		List list = new ArrayList();
		
		for (int i = 0; i < vect.size(); i++)
			list.add((ColumnMetadata)vect.get(i));
		
		return list;
	}
}
