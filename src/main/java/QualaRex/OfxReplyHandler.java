/*
 * Output contract for reply content. It covers plain, tagged, indented and line text at a level,
 * attributes, flagged text, a count, four-value records with a required flag, binary data at an
 * offset, and runs of blanks or separators.
 */
package QualaRex;

public interface OfxReplyHandler
{
     void writeText(int level, String text);
     void writeTagged(String tag, int level, String text);
     void writeIndented(int level, String text);
     void writeCount(int count);
     void writeLine(int level, String text);
     void writeAttribute(String name, String value);
     void writeFlags(String text, boolean[] flags);
     void writeRecord(String key, String value1, String value2, String value3, String value4, boolean required);
     void writeBlank(int count);
     void writeTaggedAlt(String tag, int level, String text);
     void writeBinary(int level, long offset, int length, byte[] data);
     void writeSeparator(int count);
}
