/*
 * Callback base whose event handler does nothing unless overridden.
 */
package QualaRex;

public class ResponseListener2
{
  public void handleEvent(OfxConnection event) {}
}
