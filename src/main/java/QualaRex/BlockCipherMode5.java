package QualaRex;

/**
 * Base for modes built on one processBlock() call that transforms this.iv in place. Every method
 * below stages its data in iv before the call and reads the result back from iv.
 */
abstract class BlockCipherMode5 extends BlockCipherMode
{
	protected BlockCipherMode5(byte[] key, int blockSize, int tagSize, int inputBlockSize, int outputBlockSize)
	{
		super(key, blockSize, tagSize, inputBlockSize, outputBlockSize);
	}

	/**
	 * Encrypts the data in ECB mode.
	 * @param input The data to encrypt.
	 * @param offset The offset to begin at.
	 * @param length The length to encrypt.
	 * @param output The output buffer to write to.
	 * @throws Exception
	 */
	@Override
	protected void encryptEcb(byte[] input, int offset, int length, byte[] output, int outOffset)
		throws Exception
	{
		// Expects length to be a multiple of blockSize, which transform checks for these modes. A
		// shorter final chunk makes the block copy throw.
		while (length > 0)
		{

			// Copy the input block into the IV and transform it in place.
			System.arraycopy(input, offset, this.iv, 0, this.blockSize);
			offset += this.blockSize;

			// processBlock only sees this.iv, so the input must be copied in first and the result
			// copied out after.
			processBlock();

			System.arraycopy(this.iv, 0, output, outOffset, blockSize);
			outOffset += this.blockSize;
			length -= this.blockSize;
		}
	}

	/**
	 * Decrypts the data block by block, XOR-ing each result with the previous cipher block kept in key.
	 * @param input The data to decrypt.
	 * @param offset The offset to begin at.
	 * @param length The length to decrypt.
	 * @param output The output buffer to write to.
	 * @throws Exception
	 */
	@Override
	protected void decryptEcb(byte[] input, int offset, int length, byte[] output, int outOffset)
		throws Exception
	{
		while (length > 0)
		{
			// Copy the input block to IV, decrypt to output.
			System.arraycopy(input, offset, this.iv, 0, this.blockSize);

			processBlock();

			// key holds the previous ciphertext block. Each decrypted block is XORed with it, then
			// key takes the current ciphertext block, so chaining carries across blocks and across
			// calls.
			for (int i = 0; i < this.blockSize; i++)
			{

				this.iv[i] ^= key[i];
				key[i] = input[offset++];
			}

			System.arraycopy(this.iv, 0, output, outOffset, this.blockSize);
			outOffset += this.blockSize;
			length -= this.blockSize;
		}
	}

	/**
	 * Encrypts the data by XOR-ing it with the repeatedly transformed IV.
	 * @param input The data to encrypt.
	 * @param offset The offset to begin at.
	 * @param length The length to encrypt.
	 * @param output The output buffer to write to.
	 * @throws Exception
	 */
	@Override
	protected void encryptCbc(byte[] input, int offset, int length, byte[] output, int outOffset)
		throws Exception
	{
		// key is the running register: it is loaded here and written back at the end, so the next
		// call continues the same stream.
		System.arraycopy(this.key, 0, this.iv, 0, this.blockSize);

		while (length > 0)
		{
			// The keystream is iv transformed again each round and never mixed with the data, so
			// this same routine also decrypts.
			processBlock();

			int todo = Math.min(length, this.blockSize);

			for (int i = 0; i < todo; i++, --length)
				output[outOffset++] = (byte) (iv[i] ^ input[offset++]);
		}

		System.arraycopy(this.iv, 0, this.key, 0, this.blockSize);
	}

	/**
	 * Encrypts the data in OFB mode, one byte at a time.
	 * @param input The data to encrypt.
	 * @param offset The offset to begin at.
	 * @param length The length to encrypt.
	 * @param output The output buffer to write to.
	 * @throws Exception
	 */
	@Override
	protected void processOfb(byte[] input, int offset, int length, byte[] output, int outOffset)
		throws Exception
	{
		// Load IV from key
		System.arraycopy(this.key, 0, this.iv, 0, this.blockSize);

		// Temp store

		byte[] res = new byte[this.blockSize];

		// One full block transform per byte: n bytes cost n processBlock calls.
		while (length-- > 0)
		{
			// Save the IV
			System.arraycopy(this.iv, 0, res, 0, this.blockSize);

			processBlock();

			// XOR the transformed IV by the input, and output
			output[outOffset++] = (byte) (this.iv[0] ^ input[offset++]);

			// Shift the saved IV left by one byte and append the transformed byte.
			this.iv[this.blockSize - 1] = this.iv[0];
			// Must run after iv[0] is moved to the last slot, because this copy overwrites it. res
			// still holds the register from before processBlock.
			System.arraycopy(res, 1, this.iv, 0, this.blockSize - 1);

		}
		// Saves the register so the next call continues the stream.
		System.arraycopy(this.iv, 0, this.key, 0, this.blockSize);
	}

	/**
	 * Decrypts the data in CFB mode.
	 * @param input The data to decrypt.
	 * @param offset The offset to begin at.
	 * @param length The length to decrypt.
	 * @param output The output buffer to write to.
	 * @throws Exception
	 */
	@Override
	protected void processCfb(byte[] input, int offset, int length, byte[] output, int outOffset)
		throws Exception
	{
		System.arraycopy(this.key, 0, this.iv, 0, this.blockSize);

		while (length > 0)
		{
			processBlock();

			// On a short final chunk, the rest of iv keeps its keystream bytes, and those are what
			// gets saved into key.
			int todo = Math.min(length, this.blockSize);

			// The feedback is the input byte, i.e. the ciphertext. Computing tmp before iv[i] is
			// overwritten and output is written lets input and output share one array at the same
			// offset.
			for (int i = 0; i < todo; i++, --length)
			{
				byte tmp = (byte) (iv[i] ^ input[offset]);
				iv[i] = input[offset++];
				output[outOffset++] = tmp;
			}
		}
		System.arraycopy(this.iv, 0, this.key, 0, this.blockSize);
	}

	/**
	 * Treats the whole input as one block. iv is replaced by an array of exactly length bytes
	 * whenever the sizes differ, and the new array stays in the field.
	 */
	@Override
	protected void processFinal(byte[] input, int offset, int length, byte[] output, int outOffset)
		throws Exception
	{
		// Transform the whole input as one block.
		if (((this.iv == null) || (this.iv.length != length)))
		{
			this.iv = new byte[length];
		}

		System.arraycopy(input, offset, this.iv, 0, length);

		processBlock();
		System.arraycopy(this.iv, 0, output, outOffset, length);
	}

	/**
	 * Ciphertext stealing: the bytes before the tail go through processBuffered, and the last
	 * bufferLength bytes are decrypted here. Requires blockSize < bufferLength <= 2 * blockSize.
	 */
	protected byte[] processCts(byte[] in, int in_off, int len)
		throws Exception
	{
		byte[] output = new byte[len];

		// Only the first bp bytes of output are used. The unprocessed tail is taken from
		// this.buffer.
		int bp = this.processBuffered(in, in_off, len, output, 0);

		// With a tail of one block or less there is nothing to steal from.
		if (this.bufferLength <= this.blockSize)
			throw new Exception("CTS require the cipher text to be longer than one block.");

		byte[] savedKey = new byte[this.blockSize];

		// decryptEcb XORs with key and then overwrites it. The chaining block is saved so it can
		// be restored for the second decryption.
		System.arraycopy(this.key, 0, savedKey, 0, this.blockSize);

		System.arraycopy(this.buffer, this.blockSize, this.key, 0, this.bufferLength - this.blockSize);

		// Zero-fills the tail so the XOR leaves the stolen bytes of the decrypted block unchanged.
		for (int i = this.bufferLength - this.blockSize; i < this.blockSize; i++)
			this.key[i] = 0;

		byte[] tmpBuf = new byte[this.blockSize];

		// The tail XOR yields the final partial plaintext in the front bytes and the stolen
		// ciphertext in the remaining bytes.
		this.decryptEcb(this.buffer, 0, this.blockSize, tmpBuf, 0);

		// Restores the chaining block that the rebuilt full block must be XORed with.
		System.arraycopy(savedKey, 0, this.key, 0, this.blockSize);

		byte[] paddedBlock = new byte[this.blockSize];

		System.arraycopy(this.buffer, this.blockSize, paddedBlock, 0, this.bufferLength - this.blockSize);

		// Rebuilds the full ciphertext block: tail bytes, then the stolen bytes. With blockSize 16
		// and bufferLength 20, that is 4 tail bytes plus tmpBuf[4..16].
		System.arraycopy(tmpBuf, this.bufferLength - this.blockSize, paddedBlock, this.bufferLength - this.blockSize,
				2 * this.blockSize - this.bufferLength);

		byte[] plainBlock = new byte[this.blockSize];

		this.decryptEcb(paddedBlock, 0, this.blockSize, plainBlock, 0);

		// Result: the bp processed bytes, one full plaintext block, then bufferLength - blockSize
		// bytes of the final partial block.
		byte[] finalArray = new byte[bp + this.bufferLength];

		System.arraycopy(output, 0, finalArray, 0, bp);
		System.arraycopy(plainBlock, 0, finalArray, bp, plainBlock.length);
		System.arraycopy(tmpBuf, 0, finalArray, bp + plainBlock.length, this.bufferLength - this.blockSize);

		return finalArray;
	}

	protected abstract void processBlock()
		throws Exception;

	/**
	 * Closed state and mode 5 bypass the length check. Modes 3 and 4 skip both the length check
	 * and the padding removal.
	 */
	public byte[] transform(byte[] input, int inputOffset, int inputLength)
		throws Exception
	{
		// offset + length must not exceed input.length.
		if ((inputOffset + inputLength) > input.length)
			throw new Exception("Offset and length combination goes beyond bounds of array.");

		// A closed transform handles the whole input in one processFinal call, with no padding
		// removal.
		if (this.closed)
		{
			byte[] last = new byte[inputLength];
			processFinal(input, inputOffset, inputLength, last, 0);
			return last;
		}

		if (this.mode == 5)
			return this.processCts(input, inputOffset, inputLength);

		byte[] output;

		// For example, with blockSize 16 a 30-byte input is rejected here.
		if (((this.mode != 4) && (this.mode != 3))
			&& ((inputLength % this.blockSize) != 0))
			throw new Exception("Length must be a multiple of InputBlockSize.");

		output = new byte[inputLength];
		processBlocks(input, inputOffset, inputLength, output, 0);

		if ((this.mode != 4) && (this.mode != 3))
		{
			// hs is the number of trailing bytes to strip.
			int hs = 0;
			switch (this.paddingType)
			{
				case 2:
					hs = output[output.length - 1];
					break;
				// An all-zero output strips to an empty array. The length test stops the scan at
				// index 0.
				case 3:
					// Count the trailing zero bytes.
					while ((output.length > hs) && (output[output.length - (1 + hs)] == 0))
						hs++;
					break;
				case 4:
					hs = output[output.length - 1];
					break;
				case 5:
					hs = output[output.length - 1];
					break;
				default:
					break;
			}

			// A count larger than the output cannot be stripped.
			if (hs > output.length)
			{
				// Padding not resolved.
				throw new CryptoException("Invalid padding. This may be an indication that the key is incorrect.");
			}

			// When hs is 0 the output array is returned unchanged.
			if (hs > 0)
			{
				byte[] actualResult = new byte[output.length - hs];
				System.arraycopy(output, 0, actualResult, 0, actualResult.length);
				output = actualResult;
			}
		}

		return output;
	}
}
