/*
 * Base for query processors that keep the name and value they were built with, and that open or
 * close their connection through start and shutdown.
 */
package QualaRex;

abstract class QueryProcessorBase extends TableMetadata
{
	protected String queryName;
	protected String queryValue;
	protected OfxConnection handler;
	// The connection that made this processor (see OfxConnection's QueryProcessor setting).
	OfxConnection owner;

	public QueryProcessorBase(String str, String value) throws Exception
	{
		super(str, value);
		queryName = str;
		queryValue = value;
		// A non-empty AltQueryProcessor setting is split on ';' and installed as the session's
		// processor chain, so "a;b" gives two processors.
		String queryProcessor = AppSettings.configProperties.getString("AltQueryProcessor");
		if(queryProcessor.length() > 0)
		{
			String[] processors = StringUtil.splitByChar(queryProcessor, true, ';');
			super.getSession().getProcessorChain().setProcessors(processors);
		}
	}

	protected void setConnection(OfxConnection connection)
	{
		handler = connection;
	}

	/**
	 * Opens the processor's database connection when its owner connects.
	 */
	protected void start() throws Exception
	{
		openConnection();
	}

	protected void shutdown() throws Exception
	{
		closeConnection();
	}

	protected String assertNotInChangeSet()
	{
		return queryName;
	}

	protected String commitIfBatchFull()
	{
		return queryValue;
	}
}
