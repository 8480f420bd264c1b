/*
 * Declares a block transform that either writes into a caller's output buffer or returns an array.
 */
package QualaRex;

/**
 * Interface for block data transformation.
 *
 */
public interface BlockTransform 
{
    int processBlock(byte[] inBuf, int inOffset, int inLen, byte[] outBuf, int outOffset) throws Exception;
    
    byte[] transformBlock(byte[] inBuf, int inOffset, int inLen) throws Exception;
}
