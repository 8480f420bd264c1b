/*
 * Fetches a feed from a URL built from baseUrl plus the suffix set by setLocation, optionally
 * sends the request input as a body, and passes each response line to a FeedParser. An error code
 * recorded by the parser becomes a FunctionException, and any failure is reported as
 * rsb:remote_feed_call with the URL. readResponse is not supported and always throws.
 */
package QualaRex;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class RemoteFeedConnection implements ResponseHandler2
{
  private String queryString = "";
  private FeedParser responseBuilder = null;
  private String baseUrl = "";
  private URLConnection connection = null;
  
  public RemoteFeedConnection(String baseUrl)
  {
  	this.baseUrl = baseUrl;
  }
  
  private void writeBody(AttributeItem ceq) throws Exception
  {
  	connection.setDoOutput(true);
	// OutputStreamWriter without a charset encodes with the platform default.
	OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
	
	writer.write(FileUtil2.buildEncodedQuery(ceq));
	writer.close();
  }
  
  public void setLocation(String location)
  {
    this.queryString = location;
  }
  
  public void writeResponse(RequestContext req, boolean propertiesOnly) throws FunctionException
  {
	String url = baseUrl + queryString;
	
	try
	{
	  // Request metadata is looked up by the URL without its query part.
	  RequestEntry restMetadata = (RequestEntry)req.requestEntries.get(FileUtil2.stripQuery(url));
	  
	  URL u = new URL(url);
	  connection = u.openConnection();
	  responseBuilder = new FeedParser(req);
	  AttributeItem ceq = req.getInput();
	  
	  // Only POST and PUT set the method and send a body; other requests keep the connection's
	  // default method. Because of the cast, a non-HTTP URL with one of these methods fails and is
	  // reported through the catch below.
	  if (restMetadata != null && restMetadata.method != null &&
		  ("POST".equals(restMetadata.method) || "PUT".equals(restMetadata.method))
		 )
	  {
	    ((HttpURLConnection)connection).setRequestMethod(restMetadata.method);
		
		// send the request body
		writeBody(ceq);
	  }
	  
	  // The response is always decoded as UTF-8, whatever charset the server declares.
	  BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
	  String line = "";
	  
	  while ((line = reader.readLine()) != null)
	    responseBuilder.parseLine(line);
	  
	  // Errors are checked only after the whole response has been parsed.
	  if (responseBuilder.getErrorCode() != null)
	  	throw new FunctionException(responseBuilder.getErrorCode(), responseBuilder.getErrorMessage());
	}
	catch (ErrorUtil err)
	{
	  throw new FunctionException("rsb:remote_feed_call", "Failed to get the feed '" + url + "' because of the following error. " + err.getMessage());
	}
	catch (Exception ex)
	{
	  throw new FunctionException("rsb:remote_feed_call", "Failed to get the feed '" + url + "' because of the following error. " + ex.getMessage());
	}
  }
  
  public OperationInfo readResponse(RequestContext ctx) throws FunctionException
  {
	throw new FunctionException("info_not_available", "Info is not available for remote calls."); 
  }
}
