/*
 * Adds two logging callbacks to AttributeVisitor: coded headers and message entries.
 */
package QualaRex;

public interface OfxListener
	extends AttributeVisitor
{
	public void logCode(int code, String header);

	public void logEntry(String msg, int tps, String opid);
}
