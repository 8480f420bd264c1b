package QualaRex;

/**
 * Receiver for trace output. Each method writes one kind of item: a string, a boolean array, an
 * entry, an int, a long or a tag.
 */
public interface TraceSink
{
    void writeStringItem(final int p0, final String p1);
    
    void writeNamedStringItem(final String p0, final int p1, final String p2);
    
    void writeTaggedString(final int p0, final String p1);
    
    void writeNamedString(final String p0, final String p1);
    
    void writeBooleanArray(final String p0, final boolean[] p1);
    
    void writeEntry(final String p0, final String p1, final String p2, final String p3, final String p4, final boolean p5);
    
    void writeInt(final int p0);
    
    void writeLongItem(final int p0, final long p1, final int p2);
    
    void writeTag(final int p0);
    
    void writeTypedString(final int p0, final String p1);
}
