/*
 * Holds a name and a byte array. The constructor stores the given array as is, while setData first
 * passes it through StringCodec2.copy; clone defers to Payload's clone.
 */
package QualaRex;

/**Key/value pair.**/
public class NamedBlob extends Payload
{
    public NamedBlob(String key, byte[] value)
    {
        name = key;
        data = value;
    }
	
    public String getName()
    {
        return name;
    }

    public byte[] getData()
    {
        return data;
    }

    public void setData(byte[] value)
    {
        value = StringCodec2.copy(value);
        data = value;
    }

    private String name = "";
    private byte[] data = new byte[0];

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
