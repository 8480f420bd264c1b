/*
 * Holds a byte array together with an offset into it, starting at 0.
 */
package QualaRex;

class ByteRange
{
    byte[] bytes;
    int offset;
    
    ByteRange() {
        this.offset = 0;
    }
}
