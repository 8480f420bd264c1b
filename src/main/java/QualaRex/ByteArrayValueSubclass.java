/*
 * Declares no members and inherits everything from ByteArrayValue.
 */
package QualaRex;

class ByteArrayValueSubclass extends ByteArrayValue
{

}
