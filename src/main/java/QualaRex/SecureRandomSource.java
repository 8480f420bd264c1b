/*
 * Fills byte buffers from one SecureRandom created in the constructor. fillCopy simply calls fill,
 * and fillRange fills a fresh temporary array and copies it into the requested slice.
 */
package QualaRex;

import java.security.SecureRandom;

//***************************************************************************
//** SecureRandomSource
//***************************************************************************
/*
Wrapper around <code>java.security.SecureRandom</code>.
*/

public class SecureRandomSource extends RandomSource{
  private SecureRandom random = null;

  public SecureRandomSource(){
    random = new SecureRandom();
  }

  @Override
  public void fill(byte[] buffer){
    random.nextBytes(buffer);
  }

  @Override
  public void fillCopy(byte[] buffer){
    fill(buffer);
  }
  
  public void fillRange(byte[] buffer, int start, int length){
    // A negative length throws here; a slice past the buffer end throws in arraycopy, after random
    // bytes are drawn.
    byte[] temp = new byte[length];
    fill(temp);
    System.arraycopy(temp, 0, buffer, start, length);
  }

}
