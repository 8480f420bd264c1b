package QualaRex;

import java.io.IOException;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Enciphers a zip entry with WinZip AES: the salt and the 2-byte password verifier come first,
 * then the data in AES counter mode, and last the first 10 bytes of the HMAC-SHA1 of the
 * enciphered data.
 */
class AesOutputStream extends MarkableFileWriter
{
	private MarkableFileWriter inner;
	private Cipher aes;
	private Mac mac;
	private byte[] counter = new byte[16];
	private byte[] keystream = new byte[16];
	private int keystreamPos = 16;
	private int saltLength;
	private boolean macWritten = false;

	public AesOutputStream(MarkableFileWriter inner, int strength, byte[] password, CipherState2 options) throws IOException
	{
		this.inner = inner;
		try
		{
			options.deriveKeys(password, new AesStrength(strength));
			aes = Cipher.getInstance("AES/ECB/NoPadding");
			aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(options.getAesKey(), "AES"));
			mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(options.getMacKey(), "HmacSHA1"));
		}
		catch (IOException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new ErrorUtil(ex, 199, "Unable to set up AES encryption: " + ex.getMessage());
		}
		byte[] salt = options.getSalt();
		saltLength = salt.length;
		inner.write(salt, 0, salt.length);
		inner.write(options.getPasswordVerifier(), 0, 2);
	}

	@Override
	public void write(byte[] data, int offset, int length) throws IOException
	{
		byte[] out = new byte[length];
		for (int i = 0; i < length; i++)
		{
			if (keystreamPos == 16)
			{
				nextKeystream();
			}
			out[i] = (byte) (data[offset + i] ^ keystream[keystreamPos++]);
		}
		mac.update(out, 0, length);
		inner.write(out, 0, length);
	}

	private void nextKeystream() throws IOException
	{
		// The counter is little-endian and starts at 1.
		for (int i = 0; i < 16 && ++counter[i] == 0; i++)
		{
		}
		try
		{
			aes.doFinal(counter, 0, 16, keystream, 0);
		}
		catch (Exception ex)
		{
			throw new ErrorUtil(ex, 199, "AES encryption failed.");
		}
		keystreamPos = 0;
	}

	/**
	 * Ends the entry's data with its 10-byte authentication code and returns the writer this one
	 * wraps.
	 */
	public MarkableFileWriter getInner() throws IOException
	{
		if (!macWritten)
		{
			macWritten = true;
			inner.write(mac.doFinal(), 0, 10);
		}
		return inner;
	}

	/**
	 * The bytes AES adds to an entry: salt, password verifier and authentication code.
	 */
	public long getOverhead()
	{
		return saltLength + 2 + 10;
	}

	@Override
	public boolean isSequential()
	{
		return inner.isSequential();
	}

	@Override
	public void mark(String name) throws IOException
	{
		inner.mark(name);
	}

	@Override
	public boolean seekToMark(String name) throws IOException
	{
		return inner.seekToMark(name);
	}

	@Override
	public void seekToEnd() throws IOException
	{
		inner.seekToEnd();
	}

	@Override
	public void flush() throws IOException
	{
		inner.flush();
	}

	@Override
	public void close() throws IOException
	{
		getInner().close();
	}
}
