package QualaRex;

/**
 * Public methods for block cipher encryption.
 */
abstract class BlockCipherMode2 extends BlockCipher3 {

protected BlockCipherMode2(byte[] key, int blockSize, int mode, int padding, int bytesBetweenIvs) {
    super(key, blockSize, mode, padding, bytesBetweenIvs);
    }

/**
 * Perform electronic codebook encryption. ECB is a stateless encryption method.
 */
@Override
protected void encryptEcb(byte[] data, int startIndex, int totalLength, byte[] target, int targetIndex) throws Exception {

    // totalLength is taken to be a multiple of blockLength. A partial last block would read past
    // the end of the data.
    while (totalLength > 0) {
        System.arraycopy(data, startIndex, buffer, 0, blockLength);
        startIndex += blockLength;
        processBlock();
        System.arraycopy(buffer, 0, target, targetIndex, blockLength);
        targetIndex += blockLength;
        totalLength -= blockLength;
        }
    }

/**
 * Perform cipher block chaining encryption.
 */
@Override
protected void encryptCbc(byte[] data, int startIndex, int totalLength, byte[] target, int targetIndex) throws Exception {
    // The IV seeds the chaining. After the loop, the last ciphertext block is stored back in iv,
    // so the next call carries on the chain.
    System.arraycopy(iv, 0, buffer, 0, blockLength);

    while (totalLength > 0) {
        // XOR all the bytes in the buffer.
        for (int i = 0; i < blockLength; i ++) {
            buffer[i] ^= data[startIndex ++];
            }

        processBlock();
        System.arraycopy(buffer, 0, target, targetIndex, blockLength);
        targetIndex += blockLength;
        totalLength -= blockLength;
        }
    System.arraycopy(buffer, 0, iv, 0, blockLength);
    }

/**
 * Perform cipher block Output Feedback encryption.
 */
@Override
protected void encryptOfb(byte[] data, int startIndex, int totalLength, byte[] target, int targetIndex) throws Exception {
    System.arraycopy(iv, 0, buffer, 0, blockLength);

    while (totalLength > 0) {
        processBlock();

        // OFB works on partial blocks, so a short final piece uses only part of the keystream
        // block.
        int bytes = Math.min(totalLength, blockLength);
        for (int i = 0; i < bytes; i ++) {
            target[targetIndex ++] = (byte) (buffer[i] ^ data[startIndex ++]);
            totalLength --;
            }
        }
    System.arraycopy(buffer, 0, iv, 0, blockLength);
    }

/**
 * Perform cipher block 8-bit Feedback encryption.
 */
@Override
protected void encryptCfb8(byte[] data, int startIndex, int totalLength, byte[] target, int targetIndex) throws Exception {
    System.arraycopy(iv, 0, buffer, 0, blockLength);
    byte[] priorFeedback = new byte[blockLength];

    while (totalLength > 0) {
        // The state from before the encryption is saved, so the shift can be built from it
        // afterwards.
        System.arraycopy(buffer, 0, priorFeedback, 0, blockLength);
        processBlock();

        target[targetIndex ++] = (byte) (buffer[0] ^ data[startIndex ++]);
        totalLength --;

        // Shift feedback left.
        buffer[blockLength - 1] = buffer[0];
        System.arraycopy(priorFeedback, 1, buffer, 0, blockLength - 1);
        }
    System.arraycopy(buffer, 0, iv, 0, blockLength);
    }

/**
 * Perform cipher block feedback encryption.
 */
@Override
protected void encryptCfb(byte[] data, int startIndex, int length, byte[] target, int targetIndex) throws Exception {
    System.arraycopy(iv, 0, buffer, 0, blockLength);
    int bytes = 0;

    while (length > 0) {
        processBlock();
        bytes = Math.min(length, blockLength);
        for (int i = 0; i < bytes; i ++) {
            // In CFB the ciphertext byte is written back into buffer and becomes the next input to
            // the cipher.
            target[targetIndex ++] = buffer[i] = (byte) (buffer[i] ^ data[startIndex ++]);
            length --;
            }
        }
    System.arraycopy(buffer, 0, iv, 0, blockLength);
    }

/**
 * Encrypt a complete input block of data. The buffer is resized to the given length.
 */
@Override
protected void encryptSingleBlock(byte[] input, int offset, int length, byte[] output, int targetOffset) throws Exception {

    // The buffer is reallocated to the given length, so single-block mode can handle any block
    // size the cipher allows.
    if (buffer == null || buffer.length != length) { buffer = new byte[length]; }

    System.arraycopy(input, offset, buffer, 0, length);
    processBlock();
    System.arraycopy(buffer, 0, output, targetOffset, length);
    }

/**
 * ciphertext stealing.
 */
protected byte[] encryptCts(byte[] data, int offset, int length) throws Exception {
    byte[] tempData = new byte[length];
    int completeBlocks = encryptCtsPrefix(data, offset, length, tempData, 0);
    // This check depends on tailLength and ctsBlock, which encryptCtsPrefix is expected to set.
    if (tailLength <= blockLength) throw new Exception("CTS require the plaintext to be longer than one block.");

    byte[] lastBlock = new byte[blockLength];
    encryptCbc(ctsBlock, 0, blockLength, lastBlock, 0);

    // The bytes after tailLength are zeroed before the second encryption.
    for (int i = tailLength; i < ctsBlock.length; i ++) { ctsBlock[i] = 0; }
    byte[] secondLastBlock = new byte[blockLength];
    encryptCbc(ctsBlock, blockLength, blockLength, secondLastBlock, 0);

    // The result is as long as the input. The last block is shortened to tailLength-blockLength
    // bytes, which is the point of stealing.
    byte[] tempData2 = new byte[completeBlocks + tailLength];
    System.arraycopy(tempData, 0, tempData2, 0, completeBlocks);
    System.arraycopy(secondLastBlock, 0, tempData2, completeBlocks, secondLastBlock.length);
    System.arraycopy(lastBlock, 0, tempData2, completeBlocks + secondLastBlock.length, tailLength - blockLength);
    return tempData2;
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

    if (singleBlock) {
        byte[] tempData = new byte[length];
        encryptSingleBlock(data, offset, length, tempData, 0);
        return tempData;
        }

    // Mode 5 is ciphertext stealing.
    if (mode == 5) { return encryptCts(data, offset, length); }

    // For example, 20 bytes with 8-byte blocks leave a 4-byte tail.
    int tailLength = length % blockLength;

    byte[] tempData;

    // Modes 3 and 4 work on partial blocks and are never padded.
    if (mode != 4 && mode != 3) {
        // Padding 1 means no padding.
        if (tailLength > 0 && padding == 1) {
            throw new Exception("Length is not a multiple of InputBlockSize and Padding is set to None.");
            }

        // If the user requests padding, we must add additional invisible bytes after
        // the end of the byte array until the total becomes a multiple of blockLength.
        if (padding != 1) {
            // A full extra block is added when the length is already aligned. For example, 16
            // bytes with 8-byte blocks get 8 more bytes.
            int paddingLength = blockLength - tailLength;
            if (paddingLength > 0) {
                tempData = new byte[length + paddingLength];
                System.arraycopy(data, offset, tempData, 0, length);

                // Paddings 2, 4 and 5 end with the number of padding bytes; padding 3 uses zeros.
                byte initialByte = 0;

                switch (padding) {
                    case 2: case 4: case 5: initialByte = (byte) paddingLength; break;
                    case 3: initialByte = 0; break;
                    default: break;
                    }

                byte[] randomBytes = CryptoUtils2.randomBytes(blockLength);

                // Before the final byte, padding 4 writes zeros and padding 5 random bytes.
                for (int i = length; i < length + paddingLength; i ++) {
                    byte b = initialByte;
                    if (i < length + paddingLength - 1) {
                        if (padding == 4) b = 0;
                        // Only the bytes before the last one vary; the final byte always holds
                        // initialByte.
                        if (padding == 5) b = (byte) randomBytes[i % blockLength];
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
    processMode(data, offset, length, tempData, 0);
    return tempData;
    }
}
