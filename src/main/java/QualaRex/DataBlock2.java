package QualaRex;

public class DataBlock2 extends AbstractCryptoObject
{
    private String name = "";
    private byte[] data = new byte[0];
    private boolean compressed = false;

    public DataBlock2(String name, byte[] data, boolean compressed)
    {
        this.name = name;
        this.data = data;
        this.compressed = compressed;
    }
    
    public String getName()
    {
    	return this.name;
    }

    public byte[] getData()
    {
    	return this.data;
    }

    public boolean isCompressed()
    {
    	return compressed;
    }

    /**
     * Stores a copy made by StringCodec2.copy, whereas the constructor and getData keep and hand out
     * the caller's own array.
     */
    public void setData(byte[] data)
    {
        this.data = StringCodec2.copy(data);
    }

    @Override
    public Object clone()
    		throws CloneNotSupportedException
    {
        return super.clone();
    }
}
