package QualaRex;

import java.util.Vector;

/**
 * Contains a list of properties.
 */
class PropertyList extends DocumentedItem
{
	private Vector properties = new Vector();

	public Vector getProperties()
	{
		return properties;
	}

	/**
	 * Creates a property list by reading its values from the specified parent element.
	 * 
	 * @param name	the name of the property list.
	 * @param xparser	the XML parser to read the values from.
	 */
	public PropertyList(String name, HtmlParser xparser)
	{
		super(name, xparser);
		
		String curPath = xparser.getPath();
		
		// Reads Property[1], Property[2] and so on until the first missing index.
		for (int i=1; xparser.tryNavigate(curPath + "/Property[" + i + "]"); i ++)
		{
			properties.add(new TypedAttribute(getName(), xparser));
		}
		
		// Restores the caller's path because tryXPath moves it.
		xparser.setPath(curPath);
	}
}
