/*
 * Joins ResultSink and ConnectionListener into one interface without adding methods.
 */
package QualaRex;

public interface TlsStack extends ResultSink, ConnectionListener
{

}
