package QualaRex;

import java.util.Vector;

/**
 * The options a command line may hold.
 */
public class CommandSchema
{
	private Vector<NameEntry> entries = new Vector<NameEntry>();

	public void add(NameEntry entry)
	{
		entries.add(entry);
	}

	public Vector<NameEntry> getEntries()
	{
		return entries;
	}

	/**
	 * The option written as -x or --name, or null.
	 */
	public NameEntry getOption(String option)
	{
		option = NameNormalizer.normalize(option);
		for (NameEntry entry : entries)
		{
			if (option.equals(entry.getName()) || option.equals(entry.getAlias()))
				return entry;
		}
		return null;
	}

	public boolean isKnownOption(String option)
	{
		return getOption(option) != null;
	}
}
