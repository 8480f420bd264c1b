package QualaRex;

// Association with its two ends.


class DualEndpoint extends DocumentedItem
{
	private AssociationEnd firstEnd, secondEnd;

	public DualEndpoint(String type, HtmlParser parser)
	{
		super(type, parser);

		// The path is restored after both ends are read, so the parser is left at the caller's
		// element.
		String oldPath = parser.getPath();

		parser.setPath(oldPath + "/End[1]");
		firstEnd = new AssociationEnd(getPrefix(), parser);

		parser.setPath(oldPath + "/End[2]");
		secondEnd = new AssociationEnd(getPrefix(), parser);

		parser.setPath(oldPath);
	}

	// Returns the end with the given role, or null if none matches.
	public AssociationEnd getEnd(String role)
	{
		// Role is matched with sameText. If both ends share a role, the first end wins.
		if (ODataClient.sameText(role, firstEnd.getRole())) return firstEnd;
		if (ODataClient.sameText(role, secondEnd.getRole())) return secondEnd;
		return null;
	}
}
