package QualaRex;

/**
 * Public methods for block cipher encryption. As in CipherModeBase, the BlockCipherMode field key
 * holds the chaining value (the IV) and iv the block being worked on.
 */
abstract class BlockCipherMode2 extends BlockCipherMode {

protected BlockCipherMode2(byte[] key, int blockSize, int mode, int padding, int bytesBetweenIvs) {
    super(key, blockSize, mode, padding, bytesBetweenIvs);
    }

/**
 * Perform electronic codebook encryption. ECB is a stateless encryption method.
 */
@Override
protected void encryptEcb(byte[] data, int startIndex, int totalLength, byte[] target, int targetIndex) throws Exception {

    // totalLength is taken to be a multiple of blockSize. A partial last block would read past
    // the end of the data.
    while (totalLength > 0) {
        System.arraycopy(data, startIndex, iv, 0, blockSize);
        startIndex += blockSize;
        processBlock();
        System.arraycopy(iv, 0, target, targetIndex, blockSize);
        targetIndex += blockSize;
        totalLength -= blockSize;
        }
    }

/**
 * Perform cipher block chaining encryption.
 */
@Override
protected void decryptEcb(byte[] data, int startIndex, int totalLength, byte[] target, int targetIndex) throws Exception {
    // The IV seeds the chaining. After the loop, the last ciphertext block is stored back in iv,
    // so the next call carries on the chain.
    System.arraycopy(key, 0, iv, 0, blockSize);

    while (totalLength > 0) {
        // XOR all the bytes in the buffer.
        for (int i = 0; i < blockSize; i ++) {
            iv[i] ^= data[startIndex ++];
            }

        processBlock();
        System.arraycopy(iv, 0, target, targetIndex, blockSize);
        targetIndex += blockSize;
        totalLength -= blockSize;
        }
    System.arraycopy(iv, 0, key, 0, blockSize);
    }

/**
 * Perform cipher block Output Feedback encryption.
 */
@Override
protected void encryptCbc(byte[] data, int startIndex, int totalLength, byte[] target, int targetIndex) throws Exception {
    System.arraycopy(key, 0, iv, 0, blockSize);

    while (totalLength > 0) {
        processBlock();

        // OFB works on partial blocks, so a short final piece uses only part of the keystream
        // block.
        int bytes = Math.min(totalLength, blockSize);
        for (int i = 0; i < bytes; i ++) {
            target[targetIndex ++] = (byte) (iv[i] ^ data[startIndex ++]);
            totalLength --;
            }
        }
    System.arraycopy(iv, 0, key, 0, blockSize);
    }

/**
 * Perform cipher block 8-bit Feedback encryption.
 */
@Override
protected void processOfb(byte[] data, int startIndex, int totalLength, byte[] target, int targetIndex) throws Exception {
    System.arraycopy(key, 0, iv, 0, blockSize);
    byte[] priorFeedback = new byte[blockSize];

    while (totalLength > 0) {
        // The state from before the encryption is saved, so the shift can be built from it
        // afterwards.
        System.arraycopy(iv, 0, priorFeedback, 0, blockSize);
        processBlock();

        target[targetIndex ++] = (byte) (iv[0] ^ data[startIndex ++]);
        totalLength --;

        // Shift feedback left.
        iv[blockSize - 1] = iv[0];
        System.arraycopy(priorFeedback, 1, iv, 0, blockSize - 1);
        }
    System.arraycopy(iv, 0, key, 0, blockSize);
    }

/**
 * Perform cipher block feedback encryption.
 */
@Override
protected void processCfb(byte[] data, int startIndex, int length, byte[] target, int targetIndex) throws Exception {
    System.arraycopy(key, 0, iv, 0, blockSize);
    int bytes = 0;

    while (length > 0) {
        processBlock();
        bytes = Math.min(length, blockSize);
        for (int i = 0; i < bytes; i ++) {
            // In CFB the ciphertext byte is written back into buffer and becomes the next input to
            // the cipher.
            target[targetIndex ++] = iv[i] = (byte) (iv[i] ^ data[startIndex ++]);
            length --;
            }
        }
    System.arraycopy(iv, 0, key, 0, blockSize);
    }

/**
 * Encrypt a complete input block of data. The buffer is resized to the given length.
 */
@Override
protected void processFinal(byte[] input, int offset, int length, byte[] output, int targetOffset) throws Exception {

    // The buffer is reallocated to the given length, so single-block mode can handle any block
    // size the cipher allows.
    if (iv == null || iv.length != length) { iv = new byte[length]; }

    System.arraycopy(input, offset, iv, 0, length);
    processBlock();
    System.arraycopy(iv, 0, output, targetOffset, length);
    }

/**
 * ciphertext stealing.
 */
protected byte[] encryptCts(byte[] data, int offset, int length) throws Exception {
    byte[] tempData = new byte[length];
    int completeBlocks = processBuffered(data, offset, length, tempData, 0);
    // processBuffered keeps the last bytes (two blocks at most) in buffer, their count in
    // bufferLength.
    if (bufferLength <= blockSize) throw new Exception("CTS require the plaintext to be longer than one block.");

    byte[] lastBlock = new byte[blockSize];
    decryptEcb(buffer, 0, blockSize, lastBlock, 0);

    // The bytes after bufferLength are zeroed before the second encryption.
    for (int i = bufferLength; i < buffer.length; i ++) { buffer[i] = 0; }
    byte[] secondLastBlock = new byte[blockSize];
    decryptEcb(buffer, blockSize, blockSize, secondLastBlock, 0);

    // The result is as long as the input. The last block is shortened to bufferLength-blockSize
    // bytes, which is the point of stealing.
    byte[] outgoing = new byte[completeBlocks + bufferLength];
    System.arraycopy(tempData, 0, outgoing, 0, completeBlocks);
    System.arraycopy(secondLastBlock, 0, outgoing, completeBlocks, secondLastBlock.length);
    System.arraycopy(lastBlock, 0, outgoing, completeBlocks + secondLastBlock.length, bufferLength - blockSize);
    return outgoing;
    }

/**
 * To be implemented by subclasses. This is where the code-book transformation occurs. It
 * transforms the contents of the buffer in place.
 */
protected abstract void processBlock() throws Exception;

/**
 * This method contains the main entry point for block-encryption. The code first does a buffer overrun test, and 
 * then determines which of the algorithms should be used based on the padding and the mode. The CTS mode is a
 * special case.
 */
public byte[] processBytes(byte[] data, int offset, int length) throws Exception {

    // Only the end of the range is checked; a negative offset or length is not caught here.
    if ((offset + length) > data.length) { throw new Exception("Offset and length combination goes beyond bounds of array."); }

    if (closed) {
        byte[] tempData = new byte[length];
        processFinal(data, offset, length, tempData, 0);
        return tempData;
        }

    // Mode 5 is ciphertext stealing.
    if (mode == 5) { return encryptCts(data, offset, length); }

    // For example, 20 bytes with 8-byte blocks leave a 4-byte tail.
    int bufferLength = length % blockSize;

    byte[] tempData;

    // Modes 3 and 4 work on partial blocks and are never padded.
    if (mode != 4 && mode != 3) {
        // Padding 1 means no padding.
        if (bufferLength > 0 && paddingType == 1) {
            throw new Exception("Length is not a multiple of InputBlockSize and Padding is set to None.");
            }

        // If the user requests padding, we must add additional invisible bytes after
        // the end of the byte array until the total becomes a multiple of blockSize.
        if (paddingType != 1) {
            // A full extra block is added when the length is already aligned. For example, 16
            // bytes with 8-byte blocks get 8 more bytes.
            int paddingLength = blockSize - bufferLength;
            if (paddingLength > 0) {
                tempData = new byte[length + paddingLength];
                System.arraycopy(data, offset, tempData, 0, length);

                // Paddings 2, 4 and 5 end with the number of padding bytes; padding 3 uses zeros.
                byte initialByte = 0;

                switch (paddingType) {
                    case 2: case 4: case 5: initialByte = (byte) paddingLength; break;
                    case 3: initialByte = 0; break;
                    default: break;
                    }

                byte[] randomBytes = CryptoUtils2.randomBytes(blockSize);

                // Before the final byte, padding 4 writes zeros and padding 5 random bytes.
                for (int i = length; i < length + paddingLength; i ++) {
                    byte b = initialByte;
                    if (i < length + paddingLength - 1) {
                        if (paddingType == 4) b = 0;
                        // Only the bytes before the last one vary; the final byte always holds
                        // initialByte.
                        if (paddingType == 5) b = randomBytes[i % blockSize];
                        }
                    tempData[i] = b;
                    }

                length += paddingLength;
                data = tempData;
                offset = 0;
                }
            }
        }

    tempData = new byte[length];
    // tempData is the same length as the padded input, so the output length is the padded length.
    processBlocks(data, offset, length, tempData, 0);
    return tempData;
    }
}
