package QualaRex;

/**
 * Creates the TLS layer of a socket control: the JSSE one (SslSocketHandler). Null when this
 * platform cannot set it up, which the control reports as a missing security provider.
 */
class SslProviderFactory
{
	static SslSocketHandler2 create(BaseControl host, Object lock)
	{
		try
		{
			return new SslSocketHandler(host, lock);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
