/*
 * Mutable holder for a token's state, text and label.
 */
package QualaRex;

class TokenState
{
  public static final int STATE_NONE = 0;
  public static final int STATE_OPEN = 1;
  public static final int STATE_CLOSED = 2;
  
  /**
   * state starts as STATE_NONE, and text and label start null.
   */
  public int state = 0;
  public String text = null;
  public String label = null;
}
