/*
 * Adds no members; it only gives ByteFieldEncoder a package-private subtype.
 */
package QualaRex;

class HashDigestWrapper extends ByteFieldEncoder
{
}
