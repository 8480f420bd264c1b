/*
 * Declares write operations for tagged values, strings, raw bytes and integers addressed by
 * integer tag ids, plus a flush.
 */
package QualaRex;

public interface ValueWriter3 {

	void openTag(int tagId);

	void writeTagText(int tagId, String text);

	void writeNamedValue(String name, int tagId, String text);

	void writeBytes(byte[] value);

	void writeString(int tagId, String value);

	void writeStringField(int tagId, String value);

	void closeTag(int tagId);

	void writeRaw(byte[] value);

	void writeInt(int value);

	void writeLong(int value);

	void writeShort(int value);

	void flush();

}
