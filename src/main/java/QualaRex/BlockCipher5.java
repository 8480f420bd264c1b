package QualaRex;

/**
 *  The abstract base class for block cipher implementations.
 */
abstract class BlockCipher5 extends CipherBase
{
	/**
	 * Create a new block cipher object.
	 * @param key A byte array that represents the key to use.
	 * @param numRounds Number of rounds to use.
	 * @param inputBlockSize Size of the input block.
	 * @param blockMode CBC, ECB, etc...
	 * @param padding None, PKCS5, etc...
	 */
	protected BlockCipher5(byte[] key, int numRounds, int inputBlockSize,
		int blockMode, int padding)
	{
		super(key, numRounds, inputBlockSize, blockMode, padding);
	}

	/**
	 * Process an array of bytes in ECB mode.
	 *
	 * @param messageIn In array
	 * @param offsetIn In offset
	 * @param length Length
	 * @param messageOut Out array
	 * @param offsetOut Offset
	 */
	@Override
	protected void transformEcb(byte[] messageIn, int offsetIn, int length, byte[]
		messageOut, int offsetOut)throws Exception
	{
		// The loop assumes the length is a whole number of blocks, which transform ensures through
		// padding; a partial last block would read past the data.
		for (; length > 0; length -= blockSize)
		{
			System.arraycopy(messageIn, offsetIn, block, 0, blockSize);
			offsetIn += blockSize;
			processBlock();
			System.arraycopy(block, 0, messageOut, offsetOut, blockSize);
			offsetOut += blockSize;
		}
	}

	/**
	 * Process an array of bytes in CBC mode.
	 * @param messageIn In array
	 * @param offsetIn In offset
	 * @param length Length
	 * @param messageOut Out array
	 * @param offsetOut Offset
	 */
	@Override
	protected void transformCbc(byte[] messageIn, int offsetIn, int length, byte[]
		messageOut, int offsetOut)throws Exception
	{
		// The chain starts from iv, and the last ciphertext block is stored back into iv so the
		// next call continues the same chain.
		System.arraycopy(iv, 0, block, 0, blockSize);
		for (; length > 0; length -= blockSize)
		{
			for (int i = 0; i < blockSize; i++)
				block[i] ^= messageIn[offsetIn++];
			processBlock();
			System.arraycopy(block, 0, messageOut, offsetOut, blockSize);
			offsetOut += blockSize;
		}
		System.arraycopy(block, 0, iv, 0, blockSize);
	}

	/**
	 * Process an array of bytes in OFB mode.
	 * @param messageIn In array
	 * @param offsetIn In offset
	 * @param length Length
	 * @param messageOut Out array
	 * @param offsetOut Offset
	 */
	@Override
	protected void transformOfb(byte[] messageIn, int offsetIn, int length, byte[]
		messageOut, int offsetOut)throws Exception
	{
		System.arraycopy(iv, 0, block, 0, blockSize);
		
		// Stream mode: the last block may be partial and only len bytes are XORed. The keystream
		// block stays unXORed so the next processBlock chains from it.
		for (; length > 0;)
		{
			processBlock();
			int len = Math.min(length, blockSize);
			for(int i = 0; i < len; i++, length--)
			{
				messageOut[offsetOut++] = (byte)(block[i] ^ messageIn[offsetIn++]);
			}
		}
		
		System.arraycopy(block, 0, iv, 0, blockSize);
	}

	/**
	 * Process an array of bytes in CFB mode.
	 * @param messageIn In array
	 * @param offsetIn In offset
	 * @param length Length
	 * @param messageOut Out array
	 * @param offsetOut Offset
	 */
	@Override
	protected void transformCfb(byte[] messageIn, int offsetIn, int length, byte[]
		messageOut, int offsetOut)throws Exception
	{
		System.arraycopy(iv, 0, block, 0, blockSize);
		
		// Ciphertext is fed back into block; a partial last block leaves the remaining bytes of
		// block as the old keystream.
		for (; length > 0;)
		{
			processBlock();
			int len = Math.min(length, blockSize);
			for(int i = 0; i < len; i++, length--)
			{
				block[i] ^= messageIn[offsetIn++];
				messageOut[offsetOut++] = block[i];
			}
		}
		
		System.arraycopy(block, 0, iv, 0, blockSize);
	}

	/**
	 * Runs the cipher over the current block.
	 */
	protected abstract void processBlock() throws Exception;
	
	/**
     * Transform an array of bytes.
     * @param messageIn The message to transform.
     * @param offsetIn Start position.
     * @param length Number of bytes to transform.
     * @return The transformed message.
     */
    @Override
    public byte[] transform(byte[] messageIn, int offsetIn, int length) throws Exception
    {
        if (offsetIn + length > messageIn.length)
            throw new Exception(
                "Offset and length combination goes beyond bounds of array.");

		// Modes 3 and 4 (OFB and CFB, the stream modes) skip padding and accept any length.
		int remainder = length % blockSize;
		if(blockMode != 4 && blockMode != 3) // modes that work on whole blocks
		{
	        //If we have not been asked to pad, then length must be a multiple of
			//block size.
	        if (remainder > 0 && padding == 1) // None
	            throw new Exception("Length is not a multiple of InputBlockSize and Padding is set to None.");

	        if (padding != 1)//We'll pad the message
	        {
				// A full block of padding is added when length is already a multiple, e.g. 16 of
				// 16 gives padLen 16, so the padding can always be removed.
				int padLen = blockSize - remainder;
				if (padLen > 0)
				{
					byte[] msgIn = messageIn;
					messageIn = new byte[length + padLen];
					System.arraycopy(msgIn, offsetIn, messageIn, 0, length);
					byte padValue = 0;
					switch(padding)
					{
						case 2: padValue = (byte)padLen; break; //PKCS5
						// Padding values other than 2 and 3 fill with zero as well.
						case 3: padValue = 0; break;
						default: break;
					}
					for (int x = length; x < length + padLen; x++)
						messageIn[x] = padValue;
					// The padded copy starts at 0, so the caller's offset no longer applies.
					offsetIn = 0;
					length += padLen;
				}
	        }
		}
        
		//The padded length is correct.
		byte[] tmpMessageOut = new byte[length];

        applyMode(messageIn, offsetIn, length, tmpMessageOut, 0);

        return tmpMessageOut;
    }
}
