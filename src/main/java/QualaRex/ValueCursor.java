/*
 * Iterator-style pair: hasNext is checked before next returns each Object.
 */
package QualaRex;

interface ValueCursor
{
    boolean hasNext();
    
    Object next();
}
