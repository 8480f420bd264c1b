package QualaRex;

import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class wraps the standard RC4 implementation via a javax.crypto.Cipher.
 */
public class Rc4Streams {

  /**
   * This method encrypts the given bytes with the given key.
   * @param data the bytes to encrypt
   * @param aiv the key
   * @return the encrypted bytes
   */
  public static byte[] encrypt(byte[] data, byte[] aiv) throws Exception {

    SecretKeySpec key = new SecretKeySpec(aiv, "RC4");
    // RC4 is a stream cipher, so the output length equals the input length and no padding is
    // added.
    Cipher rc4 = Cipher.getInstance("RC4");

    rc4.init(Cipher.ENCRYPT_MODE, key);

    return rc4.doFinal(data);
  }

  /**
   * This method decrypts the given bytes with the given key.
   * @param data the bytes to decrypt
   * @param aiv the key
   * @return the decrypted bytes
   * @throws Exception
   */
  public static byte[] decrypt(byte[] data, byte[] aiv) throws Exception {

    SecretKeySpec key = new SecretKeySpec(aiv, "RC4");
    Cipher rc4 = Cipher.getInstance("RC4");

    // Decryption applies the same keystream as encryption, so it must start at the same stream
    // position with the same key.
    rc4.init(Cipher.DECRYPT_MODE, key);

    return rc4.doFinal(data);
  }

  /**
   * This method encrypts the data from the source stream into destination stream with the aiv key provided,
   * feeding the given hashes as well. Note that this method doesn't close the given streams.
   *
   * @param docId bytes written first and used to prime the hashes
   * @param source
   * @param destination
   * @param aiv the key
   * @param hashes digests updated with the data; null entries are skipped
   * @throws Exception
   */
  public static void encryptStreamWithHooks(byte [] docId, InputStream source, OutputStream destination, byte[] aiv,
      MessageDigestBase[] hashes) throws Exception {
    SecretKeySpec key = new SecretKeySpec(aiv, "RC4");
    Cipher rc4 = Cipher.getInstance("RC4");

    rc4.init(Cipher.ENCRYPT_MODE, key);
    // docId consumes the first keystream bytes, so decrypting the output must process those bytes
    // before the data.
    destination.write(rc4.update(docId));

    for (int i = 0; i < hashes.length; i++) {
      if (hashes[i] != null) {
          // Digests are reset, then see docId followed by the plaintext, never the ciphertext.
          hashes[i].reset();
          // prime the reset with the doc id
          hashes[i].digestInto(docId, 0, docId.length, docId, 0);
      }
    }

    int nRead;
    byte [] buf = new byte [1048576];
    // read returns at least one byte until end of stream, so the loop ends only at -1.
    for(;(nRead = source.read(buf)) > 0;) {
      destination.write(rc4.update(buf, 0, nRead));
      for (int i = 0; i < hashes.length; i++) {
        if (hashes[i] != null) {
          hashes[i].digestInto(buf, 0, nRead, buf, 0);
        }
      }
    }

    // Flushes any remaining cipher output, then finishes each digest with an empty update.
    destination.write(rc4.doFinal());
    for (int i = 0; i < hashes.length; i++) {
      if(hashes[i] != null) hashes[i].updateAndGetDigest(buf, 0, 0);
    }
  }

  /**
   * This method decrypts the data from the source stream into destination stream with the aiv key provided.
   * Note that this method doesn't close the given streams.
   *
   * @param source
   * @param destination
   * @param aiv the key
   * @throws Exception
   */
  public static void decryptStream(InputStream source, OutputStream destination, byte[] aiv) throws Exception {

    SecretKeySpec key = new SecretKeySpec(aiv, "RC4");
    Cipher rc4 = Cipher.getInstance("RC4");

    rc4.init(Cipher.DECRYPT_MODE, key);

    int nRead;

    byte [] buf = new byte [1048576];
    for(; (nRead = source.read(buf)) > 0; ) {
        destination.write(rc4.update(buf, 0, nRead));
    }

    destination.write(rc4.doFinal());
  }

  /**
   * Returns the block size of an RC4 cipher initialized with the given key.
   * @param aiv the key
   * @param padding not used
   * @return the block size
   * @throws Exception
   */
  public static int blockSize(byte[] aiv, byte[] padding) throws Exception {

    SecretKeySpec key = new SecretKeySpec(aiv, "RC4");
    Cipher rc4 = Cipher.getInstance("RC4");

    rc4.init(Cipher.ENCRYPT_MODE, key);

    // Cipher reports 0 for a stream cipher like RC4. padding is ignored.
    return rc4.getBlockSize();
  }
}
