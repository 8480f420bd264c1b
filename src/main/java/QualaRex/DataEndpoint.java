/*
 * Joins the connection-listener and payload-handler roles in one type, adding no members.
 */
package QualaRex;

public interface DataEndpoint extends ConnectionListener, PayloadHandler
{
}
