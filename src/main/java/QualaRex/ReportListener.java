package QualaRex;

/**
 * Callback contract for a file reader: the reader reports simple fields, indexed fields, binary
 * blocks and closing tags through these four methods, in the order it meets them in the file.
 */
public interface ReportListener
{
    /**
     * Reports a simple field read from the file.
     *
     * @param fieldPath - the field's full path in the file
     * @param depth - the nest level in which the field is stored
     * @param fieldValue - the field's value as returned from the file
     */
    public void onField(String fieldPath, int depth, String fieldValue);


    /**
     * Reports an indexed field read from the file.
     *
     * @param depth - the level of the indexed field
     * @param fieldValue - the indexed field's value as returned from the file
     */
    public void onIndexedField(int depth, String fieldValue);


    /**
     * Reports data read from a binary block.
     *
     * @param bytes - the bytes that were read from the stream
     * @param encodingType - the encoding used for strings
     * @param signType - the sign type used for numbers
     * @param fieldValue - the value read from the binary block
     * @param isEncoded - flags describing how the block is encoded
     */
    public void onBlock(byte[] bytes, String encodingType, String signType, String fieldValue, boolean[] isEncoded);


    /**
     * Reports the closing tag of an element.
     *
     * @param tag - the tag/element to be closed
     */
    public void onTag(String tag);
}
