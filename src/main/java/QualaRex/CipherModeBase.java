package QualaRex;

//---------------------------------------------------------------------------
/**
 * Base class for cipher modes built on a single block operation.
 */
abstract class CipherModeBase extends BlockCipherMode {

    /**
     * Key, direction, padding and the two inputs go straight to BlockCipherMode. Which field is
     * the chaining state is decided there.
     */
    protected CipherModeBase(byte[] cipher_key, int cipher_dir, int cipher_padding, int cipher_input1, int cipher_input2) {
		super(cipher_key, cipher_dir, cipher_padding, cipher_input1, cipher_input2);
	}

	@Override
	protected void encryptEcb(byte[] buffer, int bufferOffset, int bufferLength, byte[] output, int outputOffset) throws Exception {
		// Works in whole blocks only. A length that is not a multiple of blockSize reads and
		// writes past the last block.
		while (bufferLength > 0) {
			// cipherBlock works in place on iv, so each block is staged in iv, transformed, then
			// copied out.
			System.arraycopy(buffer, bufferOffset, iv, 0, blockSize);
			bufferOffset += blockSize;
			cipherBlock();
			System.arraycopy(iv, 0, output, outputOffset, blockSize);
			outputOffset += blockSize;
			bufferLength -= blockSize;
		}
	}

    @Override
    protected void decryptEcb(byte[] buffer, int bufferOffset, int bufferLength, byte[] output, int outputOffset) throws Exception {
		// The running state is seeded from key and saved back to key at the end, so the chaining
		// carries over between calls.
		System.arraycopy(key, 0, iv, 0, blockSize);
		while (bufferLength > 0) {
			for (int i = 0; i < blockSize; i++) {
				// Each input block is XORed into the previous result before it is transformed, so
				// every output depends on all earlier blocks.
				iv[i] ^= buffer[bufferOffset++];
			}
			cipherBlock();
			System.arraycopy(iv, 0, output, outputOffset, blockSize);
			outputOffset += blockSize;
			bufferLength -= blockSize;
		}
		System.arraycopy(iv, 0, key, 0, blockSize);
    }

    @Override
    protected void encryptCbc(byte[] buffer, int bufferOffset, int bufferLength, byte[] output, int outputOffset) throws Exception {
		System.arraycopy(key, 0, iv, 0, blockSize);
		while (bufferLength > 0) {
			cipherBlock();
			// The last pass may be shorter than a block. Only sz bytes of keystream are used, so
			// no padding is needed.
			int sz = Math.min(bufferLength, blockSize);
			for (int i = 0; i < sz; i++, bufferLength--) {
				output[outputOffset++] = (byte) (iv[i] ^ buffer[bufferOffset++]);
			}
		}
		// Keeps the state for the next call. Two consecutive calls equal one call on the joined
		// data.
		System.arraycopy(iv, 0, key, 0, blockSize);
    }

    @Override
    protected void processOfb(byte[] buffer, int bufferOffset, int bufferLength, byte[] output, int outputOffset) throws Exception {
		System.arraycopy(key, 0, iv, 0, blockSize);
		byte[] tmp = new byte[blockSize];
		while (bufferLength > 0) {
			System.arraycopy(iv, 0, tmp, 0, blockSize);
			// One cipherBlock per byte. Only iv[0] is used as keystream and the register shifts
			// left by one byte.
			cipherBlock();
			output[outputOffset++] = (byte) (iv[0] ^ buffer[bufferOffset++]);
			bufferLength--;
			iv[blockSize - 1] = iv[0];
			// Shift the saved pre-cipher register left. With blockSize 8, tmp[1..7] moves to
			// iv[0..6] and iv[7] keeps the new output byte.
			System.arraycopy(tmp, 1, iv, 0, blockSize - 1);
		}
		System.arraycopy(iv, 0, key, 0, blockSize);
    }

    @Override
    protected void processCfb(byte[] buffer, int bufferOffset, int bufferLength, byte[] output, int outputOffset) throws Exception {
		System.arraycopy(key, 0, iv, 0, blockSize);
		while (bufferLength > 0) {
			cipherBlock();
			int sz = Math.min(bufferLength, blockSize);
			for (int i = 0; i < sz; i++, bufferLength--) {
				byte d = (byte) (iv[i] ^ buffer[bufferOffset++]);
				// The output byte is fed back into the register, so the next block's keystream
				// depends on this one's output.
				iv[i] = d;
				output[outputOffset++] = d;
			}
		}
		System.arraycopy(iv, 0, key, 0, blockSize);
    }

    @Override
    protected void processFinal(byte[] buffer, int bufferOffset, int bufferLength, byte[] output, int outputOffset) throws Exception {
		// Reallocate only when the size changes. The final call transforms exactly bufferLength
		// bytes as one block.
		if (iv == null || iv.length != bufferLength) {
			iv = new byte[bufferLength];
		}
		System.arraycopy(buffer, bufferOffset, iv, 0, bufferLength);
		cipherBlock();
		System.arraycopy(iv, 0, output, outputOffset, bufferLength);
    }

    /**
     * Method to support encryption with Cipher Text Stealing
     * @param buffer Input buffer
     * @param bufferOffset Offset in the Input Buffer
     * @param bufferLength Length of data to process
     * @return Output buffer with CTS encrypted data
     */
    protected byte[] encryptCts(byte[] buffer, int bufferOffset, int bufferLength) throws Exception {
        byte[] res = new byte[bufferLength];

        int resLen = 0;

        // Process the complete blocks; the remainder stays buffered
        resLen = processBuffered(buffer, bufferOffset, bufferLength, res, 0);

        // At least one full block plus one more byte must stay buffered. With blockSize 16, at
        // least 17 bytes must be left.
        if (this.bufferLength <= blockSize) {
            throw new Exception("CTS require the plaintext to be longer than one block.");
        }

        // Process the first buffered block
        byte[] lastT = new byte[blockSize];
        // The next-to-last block is processed before the tail is zero-padded, because the padding
        // overwrites bytes after tailLength.
        decryptEcb(this.buffer, 0, blockSize, lastT, 0);

        // Pad the rest of the buffer with zeroes
        for (int p = this.bufferLength; p < this.buffer.length; ++p) {
            this.buffer[p] = 0;
        }

        // Process the padded second block
        byte[] layerCT = new byte[blockSize];
        decryptEcb(this.buffer, blockSize, blockSize, layerCT, 0);

        // Append the second block after the processed data
        byte[] outgoing = new byte[resLen + this.bufferLength];
        System.arraycopy(res, 0, outgoing, 0, resLen);
        System.arraycopy(layerCT, 0, outgoing, resLen, layerCT.length);

        // and the truncated first block
        System.arraycopy(lastT, 0, outgoing, resLen + layerCT.length, this.bufferLength - blockSize);

        return outgoing;
    }

    protected abstract void cipherBlock() throws Exception;

    //---------------------------------------------------------------------------
    /**
     * Encrypt or decrypt the given buffer
     * @param buffer Input buffer to process
     * @param bufferOffset Offset in the input buffer
     * @param bufferLength Length of data to process
     * @return Encrypted or decrypted data
     */
    public byte[] transform(byte[] buffer, int bufferOffset, int bufferLength) throws Exception {

        // Rejects ranges past the end of the array before any state changes.
        if (bufferOffset + bufferLength > buffer.length) {
            throw new Exception("Offset and length combination goes beyond bounds of array.");
        }

        byte[] res = null;
        // Once closed, input is sent through processFinal as one unit with no padding.
        if (closed) {
            res = new byte[bufferLength];
            processFinal(buffer, bufferOffset, bufferLength, res, 0);
            return res;
        }

        // mode 5 uses cipher text stealing
        if (mode == 5) {
            return encryptCts(buffer, bufferOffset, bufferLength);
        }

        // length of the gap in the buffer
        int gapLen = bufferLength % blockSize;

        // modes 3 and 4 are not padded
        if (mode != 4 && mode != 3) {
            // padding type 1 means no padding
            if (gapLen > 0 && paddingType == 1) {
                throw new Exception("Length is not a multiple of InputBlockSize and Padding is set to None.");
            }

            if (paddingType != 1) {
                // pad the incoming buffer
                int paddingBlockSize = blockSize - gapLen;

                if (paddingBlockSize > 0) {
                    byte[] tmpBuffer = new byte[bufferLength + paddingBlockSize];
                    System.arraycopy(buffer, bufferOffset, tmpBuffer, 0, bufferLength);

                    byte padByte = 0;
                    switch (paddingType) {
                        case 2:
                        case 4:
                        case 5:
                            // Types 2, 4 and 5 end with the pad count. Type 3 ends with a zero
                            // byte.
                            padByte = (byte) paddingBlockSize;
                            break;

                        case 3:
                            padByte = 0;
                            break;
                    }

                    byte[] randomBytes = CryptoUtil2.randomBytes(blockSize);

                    for (int i = bufferLength; i < bufferLength + paddingBlockSize; i++) {

                        byte cb = padByte;

                        // only the last padding byte keeps padByte
                        if (i < bufferLength + paddingBlockSize - 1) {
                            if (paddingType == 4) {
                                cb = 0;
                            }

                            if (paddingType == 5) {
                                // Random filler is indexed by i % blockSize, so it comes from one
                                // block of random bytes.
                                cb = randomBytes[i % blockSize];
                            }
                        }

                        tmpBuffer[i] = cb;
                    }

                    // Works on the padded copy from here on; the caller's array is not written to.
                    buffer = tmpBuffer;
                    bufferOffset = 0;
                    bufferLength += paddingBlockSize;
                }
            }
        }

        res = new byte[bufferLength];
        // At this point bufferLength is a multiple of blockSize except in modes 3 and 4.
        processBlocks(buffer, bufferOffset, bufferLength, res, 0);
        return res;
    }
}
