package QualaRex;

/**
 * Adds no behaviour; both arguments are passed straight to SessionBase.
 */
public class SessionHandle extends SessionBase {
  public SessionHandle (Object sessionOwner, Object parent) { super (sessionOwner, parent); }
}
