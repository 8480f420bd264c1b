/*
 * Declares the callbacks an event source uses to report progress. They cover coded info, warning
 * and error messages, start and end notices, and data events carrying text, tags, blocks, binary
 * digests, header details and records. onFlag and onBinary take boolean arrays, whose elements an
 * implementation can set.
 */
package QualaRex;

public interface OutputHandler {
	public void onInfo(int code, String text);

	public void onWarning(int code, String text);

	public void onError(int code, String text);

	public void onStart(String text);

	public void onEnd(int unused);

	public void onCode(int code);

	public void onText(String key, String value);

	public void onFlag(String key, boolean[] flag);
	
	public void onCustom(String tag, String value);

	public void onTag(String tag, int index, String value);
	
	public void onNamedTag(String name, int type, String tag);

	public void onBlock(int type, long length, int count, byte[] data);
	
	public void onBinary(byte[] hash, String checksum, String encoding, String digest, boolean[] certValidity);

	
	public void onHeader(String headerInfo, String ttlStarts, String expires, String dataSize, String format, String charEncoding);
	
	public void onRecord(String recName, String xId, String status, String gUidString, String guid, boolean control);
}
