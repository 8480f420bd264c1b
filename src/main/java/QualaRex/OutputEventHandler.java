/*
 * Declares the callbacks a receiver implements to get coded messages, warnings and errors, element
 * and keyed value data, binary chunks with their offset and a count; the interface itself imposes
 * no call order.
 */
package QualaRex;

public interface OutputEventHandler
{
	public void onMessage(int code, String message);

	public void onNamedMessage(String name, int code, String message);

	public void onWarning(int code, String message);

	public void onCode(int code);
    
	public void onError(int code, String message);
    
	public void onElement(String qName, String localPart, String prefix, String text);

	public void onAttribute(String key, String text);
    
	public void onValue(String key, String text);

	public void onFlags(String key, boolean[] values);

	public void onDetail(String key, String type, String parent, String text, String unit, boolean optional);

	public void onIndexedValue(String key, int index, String text);

	public void onBinary(int eventId, long offset, int bytes, byte[] buffer);

	public void onCount(int count);
}
