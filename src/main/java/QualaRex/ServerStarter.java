/*
 * Adds no members, so it behaves exactly as ByteArrayValue under a distinct type.
 */
package QualaRex;

class ServerStarter extends ByteArrayValue
{
}
