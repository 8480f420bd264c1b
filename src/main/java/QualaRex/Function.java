package QualaRex;

/**
 * A script function or formatter that the engine can describe and run: [value | name(args)].
 * Implementers describe themselves with an rsb:info document.
 */
public interface Function
{
	/**
	 * The rsb:info document describing the function and its parameters.
	 */
	default String getInfo()
	{
		return "";
	}

	/**
	 * Same document as getInfo; listers call it under this name.
	 */
	default String getDescription()
	{
		return getInfo();
	}
}
