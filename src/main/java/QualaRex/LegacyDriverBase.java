/*
 * Adds no members; it is RawBytesElement under another type name.
 */
package QualaRex;

class LegacyDriverBase extends RawBytesElement
{
}
