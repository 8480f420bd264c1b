/*
 * Interface that combines ResponseCallback and ConnectionListener and adds no methods beyond those
 * two.
 */
package QualaRex;

public interface DuplexStream extends ResponseCallback, ConnectionListener {}
