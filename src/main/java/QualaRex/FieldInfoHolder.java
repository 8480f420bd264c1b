/*
 * Holds a public FieldInfo array, left null until a caller assigns it.
 */
package QualaRex;

class FieldInfoHolder
{

  public FieldInfo[] items;
  
  public FieldInfoHolder()
  {
    super();
  }

}
