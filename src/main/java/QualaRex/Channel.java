package QualaRex;

/**
 * An interface for writing and reading objects through a named channel.
 */
public interface Channel
{
	/**
	 * Both directions may fail with ErrorUtil.
	 */
	public void write(Object key) throws ErrorUtil;
	
	public Object read() throws ErrorUtil;
	
	public String getName();
	
	public int getCount();

}
