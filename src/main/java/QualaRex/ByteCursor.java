/*
 * Pairs a byte array with a read position that starts at zero.
 */
package QualaRex;

class ByteCursor 
{  
  byte[] data;
  
  int pos = 0;
}
