/*
 * Callback interface for file and transfer events: info, notice and error codes, open results,
 * paired strings, flags, records, data chunks, abort and pause notices. It declares no order
 * between calls.
 */
package QualaRex;

public interface FileEventSink {
	public void onInfoCode(int code, String message);

	public void onOpenResult(String arg1, int arg2, String arg3);

	public void onErrorCode(int errorCode, String message);

	public void onAbort(int handle);

	public void onNotice(int arg1, String arg2);

	public void onPair(String resultType, String resultData);

	public void onFlags(String operation, boolean[] cause);

	public void onRecord(String method, String params, String id, String result, String error, boolean isComplete);

	public void onChunk(int arg1, long offset, int resultLength, byte[] chunk);

	public void onPause(int arg1);

	public void onMessage(String arg1, int arg2, String arg3);

}
