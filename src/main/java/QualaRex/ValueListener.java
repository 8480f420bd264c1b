/*
 * Listener interface adding two item callbacks, each carrying an action code and a message.
 */
package QualaRex;

public interface ValueListener extends AttributeVisitor
{ 
  void onNamedItem(String sValue, int iActionCode, String sMessage);
  void onIndexedItem(int iActionCode, String sMessage);
}
