package QualaRex;

/** SHA3-224 hash algorithm. */
public class SHA3224Hash extends JavaDigest2
{
  public SHA3224Hash()
  {
    super("SHA3-224", 224);
  }
}
