/*
 * Adds no members of its own, so it behaves exactly as BerDecoder2.
 */
package QualaRex;

class DefaultItem extends BerDecoder2
{
}
