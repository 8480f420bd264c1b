/*
 * Stores an integer x and y pair that is set only at construction.
 */
package QualaRex;

class Point 
{

  private int x = 0;
  private int y = 0;
  
  Point(int x, int y) 
  {
    this.x = x;
    this.y = y;
  }
}
