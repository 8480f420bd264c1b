/*
 * Base type for byte-array transforms that read their input from a given offset and may fail with
 * CryptoException2.
 */
package QualaRex;

public abstract class ByteTransform
{
   protected ByteTransform()
   {
   }

   public abstract byte[] transform(byte[] input, int inputOffset) throws CryptoException2;
}
