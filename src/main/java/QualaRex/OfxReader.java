package QualaRex;

/**
 * The OFX response reader that the messages and their entities walk. Its paths and cursor are
 * those of OfxReader2; the entities call them under their own names (select, navigate,
 * selectNode; hasElement, hasPath, hasNode) and read the ids of the statement or transaction
 * the cursor lies in.
 */
public class OfxReader extends OfxReader2
{
	private boolean lenient;

	public OfxReader()
	{
	}

	/** The arguments are the owner and the context of the reader, which it does not need. */
	public OfxReader(Object owner, Object context)
	{
	}

	/** Unclosed elements are always accepted; the flag is kept for the callers that set it. */
	public void setLenient(boolean b)
	{
		lenient = b;
	}

	public void setRelaxed(boolean b)
	{
		lenient = b;
	}

	/** Forgets the document. */
	public void reset()
	{
		parse("");
	}

	/** Moves the cursor to an absolute path. */
	public void setXPath(String path)
	{
		moveTo(path.startsWith("/") ? path : "/" + path);
	}

	public void select(String path)
	{
		moveTo(path);
	}

	public void navigate(String path)
	{
		moveTo(path);
	}

	public void selectNode(String path)
	{
		moveTo(path);
	}

	public void enter(String path)
	{
		moveTo(path);
	}

	public boolean hasElement(String path)
	{
		return exists(path);
	}

	public boolean hasPath(String path)
	{
		return exists(path);
	}

	public boolean hasNode(String path)
	{
		return exists(path);
	}

	public String getElementName()
	{
		return getCurrentName();
	}

	public String getCurrentNode()
	{
		return getCurrentName();
	}

	public String getTagName()
	{
		return getCurrentName();
	}

	public String getValue()
	{
		return getText();
	}

	public String getPath()
	{
		return getCurrentName();
	}

	/**
	 * The account id of the statement that holds the cursor: the ACCTID (or LOANACCTID) of the
	 * nearest enclosing aggregate's ...ACCTFROM element.
	 */
	public String getAccountId()
	{
		for (OfxElement e = current; e != null; e = e.parent)
		{
			for (OfxElement c : e.children)
			{
				if (c.name.toUpperCase().endsWith("ACCTFROM"))
				{
					OfxElement id = c.findChild("ACCTID");
					if (id == null) id = c.findChild("LOANACCTID");
					if (id != null) return id.text;
				}
			}
		}
		return "";
	}

	/** The TRNUID of the transaction response that holds the cursor. */
	public String getTrnUid()
	{
		for (OfxElement e = current; e != null; e = e.parent)
		{
			OfxElement id = e.findChild("TRNUID");
			if (id != null) return id.text;
		}
		return "";
	}

	/** The OFX text of the aggregate under the cursor (the rule an MFA phrase carries). */
	public String getRuleValue()
	{
		return getCurrentHeader();
	}
}
