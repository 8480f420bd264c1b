/*
 * Adds nothing to ChainedCodec; it only gives that codec another type.
 */
package QualaRex;

class PayloadBlock extends ChainedCodec
{
}
