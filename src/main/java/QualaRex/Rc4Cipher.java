package QualaRex;

/**
 * A variable-length key, symmetric cipher. Beware of the weak keys.
 */
public class Rc4Cipher extends ByteSource
{
	/** The state of the Rc4Cipher **/
	private int[] state = new int[256];

	/** Indices **/
	private int[] indices = new int[2];

	/**
	 * Public constructor.
	 */
	public Rc4Cipher()
	{
		super();
		indices[0] = indices[1] = 0;
	}

	/**
	 * Causes this ByteSource to be keyed with the given byte[]. When the
	 * setKey() method returns, this instantiation of this ByteSource is ready
	 * to produce pseudorandom numbers.
	 * 
	 * @param key
	 *            a byte[] used to key this ByteSource.
	 */
	public void setKey(byte[] key)
	{
		// A null or empty key only resets the indices and leaves state as it was.
		indices[0] = indices[1] = 0;
		if (key == null || key.length == 0)
			return;

		for (int i = 0; i < 256; i++)
			state[i] = i;

		int index1 = 0;
		int index2 = 0;
		int t = 0;
		for (int i = 0; i < 256; i++) {
			// Key bytes are signed, and the mask keeps the index in 0..255. For example, key byte
			// -1 with state 0 and index2 0 gives 255.
			index2 = (key[index1] + state[i] + index2) & 255;
			t = state[i];
			state[i] = state[index2];
			state[index2] = t;
			// The key is reused cyclically across all 256 steps.
			index1 = (index1 + 1) % key.length;
		}

	}

	/**
	 * Encrypts (or decrypts, symmetrically speaking) a blob of text.
	 * 
	 * @param bytes
	 *            a byte[] to be encrypted. After returning from this method it
	 *            will contain the encrypted (or decrypted) text.
	 * @see #fillBytes(byte[])
	 */
	public void encrypt(byte[] bytes)
	{
		if (bytes == null)
			return;
		byte[] stream = new byte[bytes.length];
		// This consumes keystream. Decryption needs the same key and the same stream position as
		// encryption.
		fillBytes(stream);
		for (int i = 0; i < bytes.length; i++)
			bytes[i] ^= stream[i];
	}

	/** ByteSource methods */

	/**
	 * Fills the ByteSource's buffer, <code>b</code>, with pseudorandom
	 * numbers.
	 * 
	 * @param b
	 *            The byte[] to be filled.
	 */
	@Override
	public void fillBytes(byte[] b)
	{
		if (b == null || b.length <= 0)
			return;

		int index1 = indices[0];
		int index2 = indices[1];
		int t = 0;

		for (int i = 0; i < b.length; i++) {
			index1 = (index1 + 1) & 255;
			index2 = (state[index1] + index2) & 255;
			t = state[index1];
			state[index1] = state[index2];
			state[index2] = t;
			b[i] = (byte) (state[(state[index1] + state[index2]) & 255] & 255);
		}

		// The indices are saved so that the next call continues the same keystream.
		indices[0] = index1;
		indices[1] = index2;
	}
}
