package QualaRex;

/**
 * The names and descriptions the listers show for operations and formatters.
 */
class DisplayNames
{
	/**
	 * The name scripts call the class by: ofxadoGetOfxData for the operation
	 * rssbus.ofxadoops.GetOfxData, toupper for the formatter rssbus.formatters.ToUpper.
	 */
	public static String displayNameFor(String className, int type)
	{
		return new OperationInfo2(className, type, null).getFunctionName();
	}

	/**
	 * The info document of the operation (its rsb:info block).
	 */
	public static String describe(OperationInfo info)
	{
		return info.toInfoXml();
	}
}
