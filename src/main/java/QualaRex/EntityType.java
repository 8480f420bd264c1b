package QualaRex;

import java.util.Vector;

/**
 * An EntityType of an OData service's metadata: its properties (PropertyList), its key and its
 * navigation properties (RelationshipEntry), read from the element under the parser's cursor.
 */
class EntityType extends PropertyList
{
	private Vector navigationProperties = new Vector();
	private String[] keys = new String[0];

	public EntityType(String namespace, HtmlParser parser)
	{
		super(namespace, parser);
		String path = parser.getPath();
		Vector names = new Vector();
		for (int i = 1; parser.tryNavigate(path + "/Key/PropertyRef[" + i + "]"); i++)
			names.add(parser.getAttribute("Name"));
		keys = (String[]) names.toArray(new String[names.size()]);
		parser.setPath(path);
		for (int i = 1; parser.tryNavigate(path + "/NavigationProperty[" + i + "]"); i++)
			navigationProperties.add(new RelationshipEntry(namespace, parser));
		parser.setPath(path);
	}

	public Vector getNavigationProperties()
	{
		return navigationProperties;
	}

	/**
	 * The names of the key properties.
	 */
	public String[] getKeys()
	{
		return keys;
	}
}
