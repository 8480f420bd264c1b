package QualaRex;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Deciphers a WinZip AES zip entry: checks the password verifier after the salt, deciphers the
 * data in AES counter mode and checks the 10-byte HMAC-SHA1 authentication code at its end.
 */
class AesZipInputStream extends InputStream
{
	private InputStream in;
	private Cipher aes;
	private Mac mac;
	private long remaining;
	private byte[] counter = new byte[16];
	private byte[] keystream = new byte[16];
	private int keystreamPos = 16;

	public AesZipInputStream(InputStream in, byte[] password, byte[] aesExtra, long compressedSize, CipherState2 keys) throws IOException
	{
		this.in = in;
		AesStrength strength = new AesStrength(aesExtra.length >= 5 ? aesExtra[4] & 0xFF : 3);
		byte[] salt = readFully(strength.getHalfKeyBytes());
		byte[] verifier = readFully(2);
		remaining = compressedSize - salt.length - 2 - 10;
		if (remaining < 0)
		{
			throw new ErrorUtil(101, "The AES entry is too short.");
		}
		try
		{
			keys.deriveKeys(password, salt, strength);
			aes = Cipher.getInstance("AES/ECB/NoPadding");
			aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys.getAesKey(), "AES"));
			mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(keys.getMacKey(), "HmacSHA1"));
		}
		catch (Exception ex)
		{
			throw new ErrorUtil(ex, 199, "Unable to set up AES decryption: " + ex.getMessage());
		}
		if (!MessageDigest.isEqual(verifier, keys.getPasswordVerifier()))
		{
			throw new ErrorUtil(105, "The password is incorrect.");
		}
	}

	private byte[] readFully(int count) throws IOException
	{
		byte[] data = new byte[count];
		int pos = 0;
		while (pos < count)
		{
			int n = in.read(data, pos, count - pos);
			if (n < 0)
			{
				throw new ErrorUtil(130, "Unexpected end of the AES entry.");
			}
			pos += n;
		}
		return data;
	}

	@Override
	public int read() throws IOException
	{
		byte[] one = new byte[1];
		return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		if (remaining == 0)
		{
			if (mac != null)
			{
				byte[] code = readFully(10);
				byte[] expected = mac.doFinal();
				mac = null;
				for (int i = 0; i < 10; i++)
				{
					if (code[i] != expected[i])
					{
						throw new ErrorUtil(127, "The AES authentication code is incorrect.");
					}
				}
			}
			return -1;
		}
		int n = in.read(b, off, (int) Math.min(len, remaining));
		if (n < 0)
		{
			throw new ErrorUtil(130, "Unexpected end of the AES entry.");
		}
		mac.update(b, off, n);
		for (int i = off; i < off + n; i++)
		{
			if (keystreamPos == 16)
			{
				for (int j = 0; j < 16 && ++counter[j] == 0; j++)
				{
				}
				try
				{
					aes.doFinal(counter, 0, 16, keystream, 0);
				}
				catch (Exception ex)
				{
					throw new ErrorUtil(ex, 199, "AES decryption failed.");
				}
				keystreamPos = 0;
			}
			b[i] ^= keystream[keystreamPos++];
		}
		remaining -= n;
		return n;
	}

	@Override
	public void close() throws IOException
	{
		in.close();
	}
}
