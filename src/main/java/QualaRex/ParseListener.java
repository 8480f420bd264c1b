/*
 * Callback interface for reporting parse progress: log lines with a type and level; errors,
 * warnings and info tied to an offset; a flush; and structured events for archive headers, fields
 * and data blocks with their offsets and labels.
 */
package QualaRex;

public interface ParseListener
{

	public void logEntry(String pType, int pLvl, String pMsg);

	public void reportError(int pOffset, String pMsg);

	public void reportWarning(int pOffset, String pMsg);

	public void flush();

	public void reportInfo(int pOffset, String pMsg);

	public void onArchiveHeader(String pHeaderType, String pCompressionMethod, String pCompressedSize,
								String pLocalStart, int pFileCount, int pDiskNumber, int pDisks,
								String pOffsetCentralDir, int[] pStringLengths);

	public void onFieldEvent(String pFieldType, int pBlockOffsetStart, int pLocalOffsetStart,
								String pFieldLabel);

	public void onBlock(int pBlockTypeStorageId, byte[] pDataStorageId, int pOffsetStart, int pOffsetLength,
						String pBlockLabel, String pBlockType, int pBlockOffsetStart);
}
