package QualaRex;

/**
 * Adds no behaviour to SessionBase; the arguments are not kept (SessionBase takes none).
 */
public class SessionHandle extends SessionBase {
  public SessionHandle (Object sessionOwner, Object parent) { super (); }
}
