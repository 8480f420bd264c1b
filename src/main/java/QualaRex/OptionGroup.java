package QualaRex;

import java.util.Vector;

/**
 * The command line options of a program, in the order they were added; the help text lists them.
 */
public class OptionGroup
{
	private Vector options = new Vector();

	public void add(NameEntry option)
	{
		options.add(option);
	}

	public Vector getOptions()
	{
		return options;
	}
}
