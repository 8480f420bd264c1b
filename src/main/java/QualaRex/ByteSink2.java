package QualaRex;

/**
 * Interface for receiving chunks of data.
 */
interface ByteSink2
{
    /**
     * Only bytes from offset up to length are valid.
     */
    void accept(byte[] chunk, int offset, int length);
}
