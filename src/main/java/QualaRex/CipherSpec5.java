package QualaRex;

/* This contains information about the cipher spec and as well as 
   it serves as a factory to create a Block Transform for either encryption or
   decryption of a message.
 */

public class CipherSpec5 extends AbstractProcessor {

  public CipherSpec5 () {
    // The default key is 128 bits. Valid sizes run from 64 bits upward in 32-bit steps, and the
    // upper bound is kept 32 below Integer.MAX_VALUE.
    validBlockSizes = new KeySizeRange[] { new KeySizeRange (64, 64, 0) };
    validKeySizes = new KeySizeRange[] { new KeySizeRange (64, Integer.MAX_VALUE - 32, 32) };
    blockSize = 64;
    ivSize = 64;
    keySize = 128;
    mode = 1;
    padding = 1;
  }
  
  @Override
  public void generateKey () throws ParseFailure {
    // The key and IV lengths come from the bit counts, so 128 bits gives 16 bytes and 64 bits
    // gives 8 bytes.
    setKey (CryptoUtils2.randomBytes (keySize / 8));
  }

  @Override
  public void generateIv () throws ParseFailure {
    setIv (CryptoUtils2.randomBytes (ivSize / 8));
  }
  
  @Override
  public BlockTransform createEncryptor (byte[] key, byte[] iv) throws ParseFailure {
    return new KeyedCipherStream (key, iv, mode, padding);
  }

  @Override
  public BlockTransform createDecryptor (byte[] key, byte[] iv) throws ParseFailure {
    return new CipherEngine (key, iv, mode, padding);
  }

}
