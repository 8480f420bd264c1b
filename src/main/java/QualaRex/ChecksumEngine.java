package QualaRex;

/**
 * The checksum base class that declares abstract methods to be used in
 * derived classes during the checksum generation.
 */
abstract class ChecksumEngine
{
    /**
     * Initializes or increments a running checksum with the specified byte buffer.
     *
     * @param checksum the current stream checksum
     * @param input the input buffer with bytes to be used
     * @param offset the offset in the input byte buffer from which data are processed
     * @param length the number of bytes to be used from the specified input buffer
     */
    abstract public void update(long checksum, byte[] input, int offset, int length);


    /**
     * Returns the checksum for the input byte buffer.
     *
     * @param input the input buffer with bytes to be used
     * @param offset the offset in the input byte buffer from which data are processed
     * @param length the number of bytes to be used from the specified input buffer
     *
     * @return the checksum for the input byte buffer
     */
    abstract public long digest(byte[] input, int offset, int length);
}
