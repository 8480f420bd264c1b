package QualaRex;

/**
 * Block transform using the RC2 cipher with 8-byte input and output blocks.
 */
class CipherBlockStream extends CipherModeBase
{
    /**
     * Storage for RC2 key schedule details.
     */
    private int[] keySchedule;


    /**
     * Creates an RC2 block transform.
     *
     * @param key the key data
     * @param inputBuffer the input buffer to be applied during a transformation operation
     * @param inputOffset the offset to be skipped in the input buffer
     * @param inputCount the number of bytes to be considered in the input buffer
     */
    CipherBlockStream(byte[] key, byte[] inputBuffer, int inputOffset, int inputCount)
    {
        // Both the input and the output block sizes are 8 bytes, which matches the RC2 block size;
        // the base class hands one such block at a time to processBlock.
        super(inputBuffer, 8, 8, inputOffset, inputCount);

        // Initialize the key schedule before processing block data ...
        keySchedule = RC2Cipher.expandKey(key);

        // The key schedule depends only on the key, so the same instance can process many blocks
        // and be reused across transformations.
        padded = true;
        finished = true;
    }


    /**
     * Transforms the current block in place using the RC2 key schedule.
     *
     * @throws Exception when transformation failures occur
     */
    @Override
    protected void cipherBlock() throws Exception
    {
        // The block is transformed in place, so its contents are replaced by the output.
        RC2Cipher.transformBlock(iv, keySchedule);
    }
}
