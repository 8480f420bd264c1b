/*
 * Declares the callbacks an implementer receives: list entries added, selected or removed, field
 * values and names set, raw data or text delivered, and numbered blocks with a length, a timeout
 * and a last-block flag.
 */
package QualaRex;

public interface EventCallback
{
    public void addEntry(String path, int index, String name);
    public void selectIndex(int index);
    public void setValue(int field, String value);
    public void setProperty(String field, String propertyName);
    public void setFieldAt(int field, String fieldName, int index);
    public void putValue(int field, String avName);
    public void handleData(byte[] b, String type, String hex, String encoding, boolean[] stop);
    public void handleText(String m);
    public void removeEntry(int index);
    public void handleBlock(int id, long length, int timeout, byte[] data, boolean lastBlock);
}
