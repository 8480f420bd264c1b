/*
 * Declares a ChainedCodec subclass that inherits all of its behavior.
 */
package QualaRex;

class DefaultStageChain extends ChainedCodec {
}
