/*
 * Combines the mail-event and connection listener contracts and adds an error callback carrying a
 * code and a description.
 */
package QualaRex;

public interface CompositeListener extends MailEventListener, ConnectionListener {
  void onError(int code, String description);
  
}
