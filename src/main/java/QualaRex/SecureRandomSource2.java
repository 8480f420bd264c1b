/*
 * Byte source that fills each given array with output from one SecureRandom created at
 * construction.
 */
package QualaRex;

import java.security.SecureRandom;

public class SecureRandomSource2 extends ByteSource
{
	private SecureRandom random = null;

	  public SecureRandomSource2()
	  {
	    this.random = new SecureRandom();
	  }

	  @Override
	  public void fillBytes(byte[] bytes)
	  {
	    this.random.nextBytes(bytes);
	  }
}
