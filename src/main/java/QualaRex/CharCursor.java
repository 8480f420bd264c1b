/*
 * A mutable position in a PageSource. It reads and writes the character at its index and moves by
 * relative steps. It also turns itself into position, record, record-cursor and storage objects
 * that carry the same source and index.
 */
package QualaRex;

class CharCursor
{
    public PageSource source;
    public int  index;

    public CharCursor(PageSource source, int index)
    {
        this.source = source;
        this.index = index;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int ix)
    {
        index = ix;
    }

    /**
     * A negative delta moves backward, and nothing here checks the range, so a bad index only
     * shows up when charAt or setChar reaches the source.
     */
    public void advance(int delta)
    {
        index += delta;
    }

    public char charAt()
    {
        return source.charAt(index);
    }

    public void setChar(char value)
    {
        source.setCharAt(index, value);
    }

    /**
     * The copy shares the source object, so writes through either cursor change the same text;
     * only the index is independent.
     */
    public CharCursor copy()
    {
        return new CharCursor(source, index);
    }

    public static SourcePosition toSourcePosition(CharCursor cursor)
    {
        return new SourcePosition(cursor.source, cursor.index);
    }

    public static RecordNode toRecordNode(CharCursor cursor)
    {
        return new RecordNode(cursor.source, cursor.index);
    }

    /**
     * This is the only converter that passes null through; the others read cursor.source directly.
     */
    public static RecordCursor toRecordCursor(CharCursor cursor)
    {
        if (cursor == null)
            return null;

        return new RecordCursor(cursor.source, cursor.index);
    }

    public static StorageNode toStorageNode(CharCursor cursor)
    {
        return new StorageNode(cursor.source, cursor.index);
    }

    }
