/*
 * Receives reporting callbacks: captioned and coded events by index, encrypted blocks with an op
 * code and tag, raw source text, and a detail record made of transaction fields.
 */
package QualaRex;

public interface OfxEventListener {
	public void reportEvent(String caption, int idx, String message);
	public void reportCode(int idx, String message);
	public void writeEncrypted(byte[] blockData, String opCode, String startEnd, String xmlTag, boolean[] message);
	public void reportText(String sourceText);
	public void reportDetails(String key, String labelHeaders, String type, String message, String log, String entity, String transId, String encrypted);
}
