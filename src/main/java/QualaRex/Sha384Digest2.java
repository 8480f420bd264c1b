/*
 * Sha512Digest subclass that sets a 384-bit output size and its own eight starting state words.
 */
package QualaRex;

public class Sha384Digest2 extends Sha512Digest
{
  
  public Sha384Digest2()
  {
    digestBits = 384;
    
    // Any exception from initState is swallowed, so construction never throws.
    try
    {
      initState();
    }
    catch (Exception ex)
    {
    }
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    Sha384Digest2 digester = new Sha384Digest2();
    // clone builds a fresh instance and copies the running state into it instead of using
    // Object.clone.
    copyStateTo(digester);
    return digester;
  }
  
  /**
   * Initialize initial digester states.
   * 
   * @throws CryptoException
   */
  @Override
  public void initState() throws CryptoException
  {
    super.initState();
    
    // These words overwrite the state left by super.initState.
    state[0] = 0xcbbb9d5dc1059ed8L;
    state[1] = 0x629a292a367cd507L;
    state[2] = 0x9159015a3070dd17L;
    state[3] = 0x152fecd8f70e5939L;
    state[4] = 0x67332667ffc00b31L;
    state[5] = 0x8eb44a8768581511L;
    state[6] = 0xdb0c2e0d64f98fa7L;
    state[7] = 0x47b5481dbefa4fa4L;
  }
}
