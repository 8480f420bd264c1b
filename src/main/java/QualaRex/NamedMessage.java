/*
 * Adds no members to ChainedCodec, so it behaves exactly like its parent.
 */
package QualaRex;

class NamedMessage extends ChainedCodec {

}
