/*
 * Maps AES strength level 3, 2 or 1 to a key of 32, 24 or 16 bytes, and keeps half that size (for
 * example 16 for level 3); any other level throws IOException.
 */
package QualaRex;

import java.io.IOException;

class AesStrength
{
  private int keyBytes = 0;
  private int halfKeyBytes = 0;

  public int getKeyBytes()
  {
    return keyBytes;
  }

  public int getHalfKeyBytes()
  {
    return halfKeyBytes;
  }

  public AesStrength(int lvl) throws IOException
  {
    if (lvl == 3)
      this.keyBytes = 32;
    else if (lvl == 2)
      this.keyBytes = 24;
    else if (lvl == 1)
      this.keyBytes = 16;
    else
      throw new IOException("Unknown level of AES encryption strength.");
    this.halfKeyBytes = this.keyBytes / 2;
  }
}
