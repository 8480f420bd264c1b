/*
 * Decrypts an encrypted stream in two stages. The constructor reads a little-endian header from
 * source field by field, hashes the password bytes into a first key, uses that key to decrypt an
 * embedded second key, installs a decryptor for the second key and checks an encrypted verifier by
 * CRC-32 before any data is read. Afterwards, both read methods drain an output buffer that
 * fillBuffer refills by decrypting one source read of up to 64 KiB, calling finish instead of
 * transform on the chunk that brings the body byte count to remaining. The header reads must stay
 * in this order because each one advances source.
 */
package QualaRex;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class DecryptingInputStream extends InputStream  
{
  private InputStream source;
  private SymmetricAlgorithm cipher = null;
  private CipherMode transform = null;
  private long remaining = 0;
  private int bufferLength = 0;
  private int bufferPos = 0;
  private int bytesRead = 0;
  private byte[] buffer = null;
  
  public DecryptingInputStream(InputStream source, byte[] pwdData, long len) throws IOException, ErrorUtil
  {
	try
	{
      this.source = source;
      this.remaining = len;
      
      int nSaltLen = readShort();
      byte[] salt = new byte[nSaltLen];
	  source.read(salt, 0, salt.length);
	  
      int nContentLen = readInt();
	  
	  // remaining becomes the body byte count fillBuffer waits for: with len 1000, a 16-byte salt
	  // and a content length of 200, it is 1000 - 222 = 778.
	  remaining -= (6 + nSaltLen + nContentLen);
	  
      // skip two unused header fields
      readShort();
	  readShort();
	  
      int nKeySize = readShort();
	  int nMode = readShort();
	  
      // Only the low bit of nMode is checked; error 702 never reaches the caller, since the catch
      // below turns it into 199.
      if ((nMode & 1) != 1)
	  	throw new ErrorUtil(702, "Not implemented.");
	  
      int nEncKeyLen = readShort();
	  byte[] encryptedKey = new byte[nEncKeyLen];
	  
	  source.read(encryptedKey, 0, encryptedKey.length);
	  
      byte[] remainder = new byte[4];
	  
	  source.read(remainder, 0, remainder.length);
	  
      int nVerifierLen = readShort();
	  byte[] verifier = new byte[nVerifierLen];
	  
	  source.read(verifier, 0, verifier.length);
	  
	  cipher = CryptoUtil.createCipher("aes");
	  
	  CryptoUtil.setMode(cipher, 1);
	  
      CryptoFactory digest = new CryptoFactory();
      
	  digest.reset();
	  
	  digest.updateAndGetDigest(pwdData, 0, pwdData.length);
	  
      byte[] key1 = digest.getDigestValue();
	  key1 = computeHmac(key1);
	  
      // The derived key is cut to nKeySize/8 bytes, for example 32 bytes for a key size of 256.
      key1 = StringCodec2.subArray(key1, 0, nKeySize/8);
	  
      transform = cipher.createDecryptor(key1, salt);
	  
      byte[] key2 = transform.finish(encryptedKey, 0, encryptedKey.length);
	  
      digest.reset();
	  
      digest.digestInto(salt, 0, salt.length, salt, 0);
	  
	  // The last 16 bytes of the decrypted key are left out of this digest.
	  digest.updateAndGetDigest(key2, 0, key2.length - 16);
	  
      key2 = digest.getDigestValue();
	  key2 = computeHmac(key2);
	  
      key2 = StringCodec2.subArray(key2, 0, nKeySize/8);
      
	  // The body ends in PKCS #7 padding, which finish removes from the last chunk.
	  CryptoUtil.setPadding(cipher, 2);
	  // This decryptor replaces the first one and is the one every later read uses.
	  transform = cipher.createDecryptor(key2, salt);
	  
	  transform.transform(verifier, 0, verifier.length, verifier, 0);
	  
	  // The decrypted verifier ends with the CRC-32 of its other bytes; it differs for a wrong password.
	  CRC32 crc = new CRC32();
	  crc.update(verifier, 0, verifier.length - 4);
	  // The CRC is cast to int because getValue returns an unsigned 32-bit value in a long, while
	  // the stored bytes decode to a signed int.
	  if ((int) crc.getValue() != decodeLittleEndian(verifier, verifier.length - 4, 4))
	    throw new ErrorUtil(105, "The password is incorrect.");
	}
	catch (Exception ex)
	{
	  // A wrong password keeps its own error; any other failure, including a bad header or pwdData,
	  // becomes the same generic error.
	  if (ex instanceof ErrorUtil && ((ErrorUtil) ex).getCode() == 105) throw (ErrorUtil) ex;
	  throw new ErrorUtil(199, "Error creating keys.");
	}
  }
  
  // derives key material by hashing the key padded with 0x36 and with 0x5C
  private byte[] computeHmac(byte[] key) throws ErrorUtil
  {
	// mac is twice the key length; the inner hash fills it from offset 0 and the outer hash
	// follows at offset hash.length. Key bytes past the 64th do not affect either pad.
	byte[] mac = new byte[key.length * 2];
	
	try
	{
	  byte[] item = new byte[64];
	  
	  for (int i = 0; i < item.length; i++)
	  {
	  	item[i] = 0x36;
	  	
	  	if (i < key.length)
	  	  item[i] ^= key[i];
	  }
      
	  CryptoFactory crypto = new CryptoFactory();
	  byte[] hash = crypto.digest(item);
	  
      System.arraycopy(hash, 0, mac, 0, hash.length); 
	  
	  item = new byte[64];
	  
	  for (int i = 0; i < item.length; i++)
	  {
	  	item[i] = 0x5C;
	  	
	  	if (i < key.length)
	  	  item[i] ^= key[i];
	  }
      
	  byte[] outerHash = crypto.digest(item);
	  System.arraycopy(outerHash, 0, mac, hash.length, outerHash.length);
	}
	catch (Exception ex)
	{
	  throw new ErrorUtil(199, "Error creating keys.");
	}
  
	return mac;
  }
  
  private int readShort() throws IOException
  {
	return readLittleEndianBytes(2);
  }
  
  private int readInt() throws IOException
  {
	return readLittleEndianBytes(4);
  }
  
  private int readLittleEndianBytes(int len) throws IOException
  {
	byte[] data = new byte[len];
	int idx = 0;
	
	while (idx < len)
	{
	  int b = source.read();
	  
	  // A short header ends in IOException here, which the constructor turns into error 199.
	  if (b == -1)
		throw new IOException("Could not read from underlying input stream.");
	  
	  data[idx++] = (byte)b;
	}
	
	return decodeLittleEndian(data, 0, len);
  }
  
  private int decodeLittleEndian(byte[] buf, int offset, int len) throws IOException
  {
	int result = 0;
	
	// Bytes are little-endian, so the loop starts at the highest index: 0x34 0x12 gives 0x1234,
	// and for len 4 a top byte of 0x80 or more gives a negative int.
	for (int i = len - 1; i >= 0; i--)
	{
	  int b = buf[offset + i] & 0xFF;
	  result = (result << 8) + b;
	}
	
	return result;
  }
  
  @Override
  public int read(byte[] buffer, int off, int len) throws IOException
  {
	int cnt = 0;
	
	while (cnt < len)
	{
	  int b = read();
	  
	  if (b == -1) break;
	  
	  buffer[off + cnt++] = (byte)b;
	}
	
	// Returns -1 only when nothing was read and len was positive; a request for 0 bytes returns 0.
	return (cnt == 0 && len > 0) ? -1 : cnt;
  }
  
  @Override
  public int read() throws IOException 
  {
	// A new chunk is decrypted only once the current buffer is used up. Chunks whose decryption
	// yields 0 bytes are skipped.
	while (bufferPos >= bufferLength)
	{
	  bufferPos = bufferLength = 0;
	  
	  if (!fillBuffer()) return -1;
	}

	return (buffer[bufferPos++] & 0xFF);
  }
  
  private boolean fillBuffer() throws IOException
  {
	// The output buffer below holds 16 bytes more than this input chunk.
	byte[] inBuf = new byte[64 * 1024];
	int cnt = source.read(inBuf, 0, inBuf.length);
	
	if (cnt < 0) return false;
	
	bytesRead += cnt;
	
	// finish runs only when the running total equals remaining exactly; every other chunk goes
	// through transform.
	if (bytesRead == remaining)
	{
	  try
	  {
		buffer = transform.finish(inBuf, 0, cnt);
	  }
	  catch (Exception ex)
	  {
		throw new ErrorUtil(199, "Error decrypting data.");
	  }
	  
	  bufferLength = buffer.length;
	}
	else
	{
	  buffer = new byte[64 * 1024 + 16];
	  
	  try
	  {
		bufferLength = transform.transform(inBuf, 0, cnt, buffer, 0);
	  }
	  catch (Exception ex)
	  {
		throw new ErrorUtil(199, "Error decrypting data.");
	  }
	}
	
	return true;
  }
}
