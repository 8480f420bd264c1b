/*
 * Single-argument callback whose accept may throw any exception.
 */
package QualaRex;

public interface ThrowingConsumer
{
    void accept(Object value) throws Exception;
}
