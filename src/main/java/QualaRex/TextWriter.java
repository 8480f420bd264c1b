/*
 * Output interface with one method per kind of written item: codes, statuses, pairs, flags,
 * authentication fields, raw bytes, headers, lines, notices, argument lists, keys, values,
 * attributes, entries and options.
 */
package QualaRex;

public interface TextWriter {
   void writeCode(int n, String s);
   void writeTriple(String n, int c, String d);
   void writeStatus(int c, String s);
   void writePair(String n, String v);
   void writeFlags(String f, boolean[] a);
   void writeAuth(String t, String id, String n, String p, String s, boolean u);
   void writeIntTriple(String n, int c, String v);
   void writeBytes(byte[] b);
   void writeHeader(String h);
   void writeSegment(String n, String v, String p, boolean r);
   void writeLine(String d);
   void writeNotice(int f, String h);
   void writeArgs(String p, String[] args);
   void writeTail(String t);
   void writeKey(String key);
   void writeValue(String value);
   void writeAttribute(String name, String value);
   void writeEntry(String name, String value, String opts, boolean multiline);
   void writeOption(String name, String value);
}
