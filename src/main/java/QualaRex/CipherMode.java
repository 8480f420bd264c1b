/*
 * Declares a cipher mode that transforms spans into an output buffer, then finishes with a final
 * span.
 */
package QualaRex;

public interface CipherMode {
  int transform(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception;

  byte[] finish(byte[] input, int offset, int length) throws Exception;
}
