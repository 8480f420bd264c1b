package QualaRex;

/**
 * One end of an association, read from a model definition.
 * 
 */
class AssociationEnd2 extends DocumentedItem
{
	private String role = "";

	public String getRole()
	{
		return role;
	}

	/**
	 * A multiplicity of 0 means the attribute held neither "1" nor "*".
	 */
	public static final int MULTIPLICITY_SINGLE = 1;
	public static final int MULTIPLICITY_MULTIPLE = 2;
	private String type = "";

	public String getType()
	{
		return stripPrefix(type);
	}

	private int multiplicity = 0;

	public int getMultiplicity()
	{
		return multiplicity;
	}

	public static final int DELETION_ACTION_NONE = 0;
	public static final int DELETION_ACTION_CASCADE = 1;

	private int onDeleteAction = DELETION_ACTION_NONE;

	public int getOnDeleteAction()
	{
		return onDeleteAction;
	}

	public AssociationEnd2(String fullyQualifiedName, HtmlParser xs)
	{
		super(fullyQualifiedName, xs);
		// The reader position is saved because moving to OnDelete changes it. It is restored at
		// the end so the caller's position is unaffected.
		String prevPos = xs.getPath();		

		// get role name
		role = xs.getAttribute("Role");

		// get type
		type = xs.getAttribute("Type");

		// get multiplicity
		String s = xs.getAttribute("Multiplicity");
		if (ODataClient2.equalsIgnoreCase(s, "1"))
			multiplicity = MULTIPLICITY_SINGLE;
		else if (ODataClient2.equalsIgnoreCase(s, "*"))
			multiplicity = MULTIPLICITY_MULTIPLE;
		else
			multiplicity = 0; // unknown/invalid value

		// get on delete action
		if (xs.tryMoveTo(xs.getPath() + "/OnDelete"))
		{
			s = xs.getAttribute("Action");
			if (ODataClient2.equalsIgnoreCase(s, "Cascade"))
				onDeleteAction = DELETION_ACTION_CASCADE;
			else
				onDeleteAction = DELETION_ACTION_NONE;
		}

		xs.setPath(prevPos);
	}
}
