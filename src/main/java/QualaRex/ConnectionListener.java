package QualaRex;

/**
 * The common type of the event listener interfaces a component hands its events to (HTTP, mail,
 * file transfer, TLS stack ...). Each of those interfaces declares its own callbacks; a component
 * keeps the listener under this type and checks for the narrower one it raises events on.
 */
public interface ConnectionListener
{
}
