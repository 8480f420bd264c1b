/*
 * Callbacks for leveled messages and for each column's offset, name, type code, type text and
 * primary-key flag.
 */
package QualaRex;

public interface ResultColumnListener
{
  public void onMessage(int level, String message);
  public void onColumn(int offset, String name, int typeCode, String typeText, boolean isPrimaryKey);
}
