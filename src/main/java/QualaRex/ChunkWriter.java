/*
 * Callback contract for writing byte data with start/end markers, either flagged with an optional
 * stack trace or as a chunk with surrounding line counts.
 */
package QualaRex;

public interface ChunkWriter {
	public void writeFlagged(byte[] data, String startEnd, String message, String connName, boolean stackTrace);
	public void writeChunk(byte[] data, String startEnd, String message, String connName, int linesBefore, int linesAfter);
}
