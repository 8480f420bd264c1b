package QualaRex;

/**
 * Interface for block codecs and ciphers.
 */
public interface BlockCodec {

    /**
     * Transforms data using the underlying codec.
     *
     * @param src Input buffer.
     * @param sP  Offset in the source buffer.
     * @param sL  Number of bytes to transform.
     * @param dst Output buffer.
     * @param dP  Offset in the destination buffer.
     * @return the number of bytes written to the output buffer.
     * @throws Exception on error.
     */
    int transformInto(byte[] src, int sP, int sL, byte[] dst, int dP) throws Exception;

    /**
     * Transforms data using the underlying codec.
     *
     * @param src Data to transform.
     * @param dP  Offset in the data array.
     * @param sL  Number of bytes to transform.
     * @return the transformed array.
     * @throws Exception on error.
     */
    byte[] transform(byte[] src, int dP, int sL) throws Exception;

}
