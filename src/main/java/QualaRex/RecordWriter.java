/*
 * Sink interface for output records: implementers receive severity-tagged lines, warnings, named
 * fields, flag arrays, detail descriptions, codes, counts, indexes and raw data blocks with their
 * total size, elapsed time and block number.
 */
package QualaRex;

/**
 * Receives output records of several kinds: lines, entries, fields, flags and data blocks.
 */
public interface RecordWriter
{	
	public void writeLine(int severity, String message);
	
	public void writeEntry(String entry, int code, String value);
	
	public void writeWarning(int code, String message);
	
	public void writeField(String name, String message);
	
	public void writeFlags(String name, boolean[] flags);
	
	public void writeDetail(String name, String message, String fieldType, String catalog, String tableName, boolean isClass);
	
	public void writeCode(int code);
	
	public void writeCount(int value);
	
	public void writeBlock(int totalSize, long timeElapsed, int blockNum, byte[] data);
	
	public void writeIndex(int index);
	
	public void writeNamed(int index, String subject);
}
