/*
 * Derives and caches an AES key, a MAC key and a two-byte password verifier from a password and
 * salt with PBKDF2. deriveKeys fills the three arrays that the getters return, and the
 * two-argument overload picks the salt before delegating.
 */
package QualaRex;

class CipherState2
{
	byte[] keyBytes1 = null;
	  byte[] keyBytes2 = null;
	  byte[] keyBytes3 = null;
	  int keyLength = 0;
	  byte[] salt = new byte[0];
	  byte[] lastKey = new byte[0];
	  boolean reuseIv = false;

	  public CipherState2()
	  {
	  }

	  public void setRecalc(boolean reuseIv)
	  {
	    this.reuseIv = reuseIv;
	  }

	  public byte[] getAesKey()
	  {
	    return this.keyBytes1;
	  }

	  public byte[] getMacKey()
	  {
	    return this.keyBytes2;
	  }

	  public byte[] getPasswordVerifier()
	  {
	    return this.keyBytes3;
	  }

	  public byte[] getSalt()
	  {
	    return this.salt;
	  }

	  /**
	   * Runs 1000 PBKDF2 iterations for 2 + 2*length bytes and slices the result; with
	   * getKeyBytes() of 32, bytes 0 to 31 become the AES key, 32 to 63 the MAC key and 64 to 65
	   * the verifier.
	   */
	  public void deriveKeys(byte[] keyBytes, byte[] salt, AesStrength strength) throws AlgorithmException
	  {
	    // nothing to do when key, salt and strength are unchanged
	    if ((StringCodec2.areEqual(keyBytes, this.lastKey)) && (StringCodec2.areEqual(salt, this.salt)) && (this.keyLength == strength.getKeyBytes()))
	      return;
	    Pbkdf2Generator generator = new Pbkdf2Generator(keyBytes, salt, 1000);
	    int length = strength.getKeyBytes();
	    byte[] derived = generator.deriveKey(2 + 2 * length);
	    this.keyBytes1 = new byte[length];
	    this.keyBytes2 = new byte[length];
	    this.keyBytes3 = new byte[2];
	    System.arraycopy(derived, 0, this.keyBytes1, 0, length);
	    System.arraycopy(derived, length, this.keyBytes2, 0, length);
	    System.arraycopy(derived, length * 2, this.keyBytes3, 0, 2);
	    this.lastKey = keyBytes;
	    this.salt = salt;
	    this.keyLength = strength.getKeyBytes();
	  }

	  public void deriveKeys(byte[] keyBytes, AesStrength strength) throws Exception
	  {
	    byte[] newSalt = null;
	    // Keeps the current salt only when setRecalc(true) was called and its length equals
	    // getHalfKeyBytes(); otherwise a fresh random salt of that length is drawn.
	    if ((this.reuseIv) && (this.salt.length == strength.getHalfKeyBytes()))
	      newSalt = this.salt;
	    else
	      newSalt = CryptoUtil.randomBytes(strength.getHalfKeyBytes());
	    deriveKeys(keyBytes, newSalt, strength);
	  }
}
