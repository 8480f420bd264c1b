/*
 * Adds no members; it is RawBytesElement under its own type name.
 */
package QualaRex;

class DefaultHandler
    extends RawBytesElement
{
}
