/*
 * Declares callbacks for protocol events, including per-file entries, numeric codes, messages and
 * warnings, data blocks given with hex and ASCII renderings, file names, percent progress and
 * range sizes.
 */
package QualaRex;

/**
 * <code>ProtocolListener</code> receives protocol events.
 */
public interface ProtocolListener
{
	public void onEntry(String fileName, int seqNum, String entry);

	public void onCode(int code);

	public void onMessage(int code, String message);

	public void onWarning(int code, String message);

	public void onBlock(byte[] data, String hexText, String asciiText, String filler, boolean[] flags);

	public void onName(String fileName);

	public void onProgress(int percent);

	public void onRange(int rangeNumber, long totalSize, int blockSize);
}
