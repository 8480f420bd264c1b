package QualaRex;

/**
 * An operation or formatter class found by AssemblyScanner: rssbus.ofxadoops.GetOfxData is the
 * operation ofxadoGetOfxData of the connector rssbus.ofxadoops; rssbus.formatters.ToUpper is the
 * formatter toupper.
 */
class OperationInfo2
{
	private static final String[] TYPE_LABELS = { "", "operation", "formatter", "itemformatter", "feedformatter" };

	private String className;
	private int type;
	private ClassSource source;

	OperationInfo2(String className, int type, ClassSource source)
	{
		this.className = className;
		this.type = type;
		this.source = source;
	}

	public String getClassName()
	{
		return className;
	}

	/** One of the ClassLoaderUtil types: operation, formatter, item or feed formatter. */
	public int getType()
	{
		return type;
	}

	public String getTypeLabel()
	{
		return (type > 0 && type < TYPE_LABELS.length) ? TYPE_LABELS[type] : "";
	}

	public ClassSource getSource()
	{
		return source;
	}

	/** The package: rssbus.ofxadoops. */
	public String getKey()
	{
		int dot = className.lastIndexOf('.');
		return dot == -1 ? "" : className.substring(0, dot);
	}

	public String getConnectorName()
	{
		return getKey();
	}

	/** The class name without its package: GetOfxData. */
	public String getOperationName()
	{
		return className.substring(className.lastIndexOf('.') + 1);
	}

	/**
	 * The name scripts call it by: ofxadoGetOfxData for an operation, toupper for a formatter.
	 */
	public String getFunctionName()
	{
		if (type != ClassLoaderUtil.OPERATION_TYPE)
			return getOperationName().toLowerCase();
		String key = getKey();
		String ns = key.substring(key.lastIndexOf('.') + 1);
		if (ns.endsWith("ops"))
			ns = ns.substring(0, ns.length() - 3);
		return ns + getOperationName();
	}

	public String getDisplayName()
	{
		return getFunctionName();
	}
}
