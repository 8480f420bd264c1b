/*
 * Declares receivers for decoded log values, each taking a fixed mix of ints, strings and longs.
 * writeTimedRecord, writeDetailedRecord and writeSequenceEntry are the only ones taking a long; no
 * defaults exist, so implementers must supply every method.
 */
package QualaRex;

/**
 * Receiver for decoded log values.
 */
public interface LogSink4 
{ 
    public void writeNamedInt(String name, int value, String text);
    public void writeCode(int value);
    public void writeCodeText(int value, String comment);
    public void writeStringPair(String s1, String s2);
    public void writeStringTriple(String s1, String s2, String s3);
    public void writeRecord(String s1, String s2, String s3);
    public void writeTimedRecord(String s1, String s2, String s3, String s4, String s5, long l);
    public void writeDetailedRecord(String s1, long l, String s2, String s3, String s4, String s5, String s6, String s7, String s8);
    public void writeCodeLabel(int code, String comment); 
    public void writeFlag(int value);
    public void writeSequenceEntry(int spaceleft, long bytes, int num, String keyval);
    
}
