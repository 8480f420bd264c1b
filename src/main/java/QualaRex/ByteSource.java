/*
 * An abstract source that fills a caller-supplied byte array.
 */
package QualaRex;

public abstract class ByteSource {
   public abstract void fillBytes(byte[] bytes);
}
