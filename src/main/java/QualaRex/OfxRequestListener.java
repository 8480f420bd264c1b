/*
 * Listener for a request and response exchange. It receives header and footer lines, the request
 * line with direction, URL, HTTP version and SSL flag, response elements, attributes, properties,
 * and messages at error, warning, info, debug and typed log levels.
 */
package QualaRex;

public interface OfxRequestListener
{
	public void onHeader(String sHeaderLine);
	public void onFooter(String sFooterLine);
	public void onRequest(String sDirection, String sUrl, String sHttpVersion, boolean bSSL);
	public void onError(String sErrorMessage);
	public void onLog(int logType, String message);
	public void onEvent(String eventType, String[] values);
	public void onWarning(String s);
	public void onDebug(String s);
	public void onInfo(String s);
	public void onProperty(String name, String value);
	public void onResponse(String uri, String localName, String qname, boolean flag);
	public void onAttribute(String name, String value);	
}
