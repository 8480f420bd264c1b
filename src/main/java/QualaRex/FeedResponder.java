/*
 * Receives result items and end-of-request calls for one request and sends each item either to a
 * Handler2 connection or to a RecordWriter2 chosen from the request's format option. It can also
 * keep copies of the items in a Vector. Whichever of process, handleRequest or handleError runs
 * first picks the formatter, but only when no connection was given, and then calls its writeEnd at
 * most once, guarded by sentFlag. If the format name cannot be resolved, the failure is kept as a
 * FunctionException and reported through the RSS fallback writer when handleRequest runs.
 */
package QualaRex;

import java.util.Vector;

public class FeedResponder implements Callback3
{
	private Handler2 connection = null;
	/**
	 * Becomes true once writeEnd has been called. It stays false while no formatter exists, so the
	 * setup block in each entry method runs again on every call until one does.
	 */
	private boolean sentFlag = false;
	/**
	 * Holds the error for an unresolved format name. handleRequest reports it through the fallback
	 * formatter.
	 */
	private FunctionException fieldLog = null;
	private RecordWriter2 formatter = null;
	/**
	 * Null unless setCollecting(true) was called. Calling it again with true replaces the Vector
	 * and drops the copies already collected.
	 */
	private Vector collectedResults = null;
	private OperationInfo operation = null;

	public FeedResponder(Handler2 conn)
	{
		connection = conn;
	}
	public void setCollecting(boolean flag)
	{
	  if (flag)
	    collectedResults = new Vector();
	}
	public Vector getCollectedResults()
	{
	  return collectedResults;
	}
	public void process(RequestContext context, AttributeItem item) throws FunctionException
	{
	  if (sentFlag == false)
	  {
	    if (connection == null)
	      chooseFormatter(context);
	    AttributeItem _params = context.getParameters();
	    String opName = _params.getFirstValue("_opname", false);
	    if (opName != null)
	      operation = (OperationInfo)context.options.operations.get(opName);
	    if (operation != null)
	      operation.saveInfo(_params);
	    if (formatter != null)
	    {
	      sentFlag = true;
	      formatter.writeEnd(context);
	    }
	  }
	  AttributeItem listItem = null;
	  if (context.options.detachItems)
	  {
	    // With detachItems, the item is cloned and the original is then reset with "*". Every
	    // later step uses the clone held in listItem.
	    listItem = AttributeItem.cloneItem(item, false);
	    item.resetAttribute("*");
	  }
	  //send item to caller
	  if (collectedResults != null)
	  {
	    // Without a clone, the item is copied into a fresh AttributeItem and wrapped in Arguments.
	    // With a clone, the clone itself is stored, so the element type in the Vector depends on
	    // detachItems.
	    if (listItem == null)
	    {
	      AttributeItem cloned = new AttributeItem();
	      cloned.assignFrom(item, false);
	      Arguments copy = new Arguments(cloned);
	      collectedResults.add(copy);
	    }
	    else
	    {
	      collectedResults.add(listItem);
	    }
	  }
	  // A connection takes precedence. When one exists, chooseFormatter is never called, so
	  // formatter stays null and nothing is written to the output.
	  if (connection != null)
	  {
	    Arguments result = null;
	    if (listItem == null)
	      result = new Arguments(item);
	    else
	      result = new Arguments(listItem);
	    connection.handle(result);
	  }
	  else if (formatter != null)
	  {
	    formatter.process(context, listItem == null ? item : listItem);
	  }
	}
	public void handleRequest(RequestContext context) throws FunctionException
	{
	  if (sentFlag == false)
	  {
	    if (connection == null)
	      chooseFormatter(context);
	    if (formatter != null)
	    {
	      sentFlag = true;
	      formatter.writeEnd(context);
	    }
	  }
	  // Reached only after the sentFlag block, so handleError skips its own setup and goes
	  // straight to writeError before writeStart runs.
	  if (fieldLog != null)
	    if (formatter != null)
	      handleError(context, fieldLog);
	  if (formatter != null)
	    formatter.writeStart(context);
	}
	private void chooseFormatter(RequestContext context) throws FunctionException
	{
	  // The body runs at most once per responder, and only when the context has an output. With no
	  // output the formatter stays null and every caller skips writing.
	  if (formatter == null)
	  {
	    if (context.output != null)
	    {
	      String formatName = context.options.format;
	      if (formatName != null && !formatName.equals(""))
	      {
	        if (formatName.equals("html"))
	          formatter = new HtmlResponseWriter();
	        else if (formatName.equals("json"))
	          formatter = new JsonResponseWriter();
	        else if (formatName.equals("jsonp"))
	          formatter = new JsonResultWriter();
	        else if (formatName.equals("atom"))
	          formatter = new AtomFeedWriter3();
	        else if (formatName.equals("rss"))
	          formatter = new RssFeedWriter();
	        else if (formatName.equals("iqy"))
	          formatter = new ResponseWriter();
	        else if (formatName.equals("infoxml"))
	          formatter = new ResponseWriter();
	        else if (formatName.equals("raw_response_bytes"))
	          formatter = new ResponseWriter();
	        else if (formatName.equals("console"))
	          formatter = new ConsoleReport();
	        else if (formatName.equals("dsmetadata"))
	          formatter = new MetadataWriter();
	        else if (formatName.equals("wsdl"))
	          formatter = new ResponseWriter();
	        else if (formatName.equals("googlegadgetinfo"))
	          formatter = new ResponseWriter();
	        else if (formatName.equals("csv") || formatName.equals("tsv"))
	          formatter = new DelimitedTextWriter();
	        else if (formatName.equals("soap"))
	          formatter = new SoapResponseWriter();
	        else if (formatName.equals("odata"))
	          formatter = new AtomFeedWriter2();
	        else if(formatName.equals("odata_json"))
	          formatter = new ODataJsonWriter();
	        else if (formatName.equals("dsdefault"))
	          formatter = new AtomServiceWriter();
	        else if (formatName.equals("dsdefault_json"))
	          formatter = new JsonServiceWriter();
	        else if (formatName.equals("odata_action"))
	          formatter = new AtomFeedWriter4();
	        else if (formatName.equals("odata_action_json"))
	          formatter = new AtomFeedWriter();
	        else if (formatName.equals("phone"))
	          formatter = new PhoneWriter();
	        else if (formatName.equals("phoneinfo"))
	          formatter = new ResponseWriter();
	        else if (formatName.equals("null"))
	          formatter = new ResponseWriter();
	        else if (formatName.equals("sharepoint"))
	          formatter = new BdcSchemaWriter();
	        else
	        {
	          // Any other name is looked up as a formatter description. An exception inside
	          // loadDescription is swallowed and treated like a missing description. For example,
	          // "xyz" with no description sets fieldLog and falls through to the RSS default
	          // below.
	          FeedFormatter formatterDesc = null;
	          try
	          {
	            formatterDesc = context.loadDescription(formatName);
	          }
	          catch (Exception e)
	          {
	          }
	          if (formatterDesc != null)
	            formatter = new XmlResponseWriter(formatterDesc);
	          else
	            fieldLog = new FunctionException("format", "Feed formatter " + formatName + " could not be found. Using rss to report error.");
	        }
	      }
	      // Also reached for a null or empty format name, which falls back to RSS without
	      // recording an error.
	      if (formatter == null)
	      {
	        formatter = new RssFeedWriter();
	        context.options.format = "rss";
	      }
	      // Called after the fallback, so when the default was taken the context passed here
	      // already names "rss".
	      FileUtil2.applyContentTypeHeader(context);
	    }
	  }
	}
	public void handleError(RequestContext context, FunctionException error) throws FunctionException
	{
	  if (sentFlag == false)
	  {
	    if (connection == null)
	      chooseFormatter(context);
	    if (formatter != null)
	    {
	      sentFlag = true;
	      formatter.writeEnd(context);
	    }
	  }
	  // With no formatter, as when a connection is used or the context has no output, the error is
	  // rethrown to the caller.
	  if (formatter != null)
	    formatter.writeError(context, error);
	  else
	    throw error;
	}

}
