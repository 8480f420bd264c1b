/*
 * Joins the ConnectionListener and ConnectionOps contracts into one interface and adds no members
 * of its own.
 */
package QualaRex;

public interface SslConnectionHandler extends ConnectionListener, ConnectionOps {

}
