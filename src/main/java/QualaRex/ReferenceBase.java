/*
 * An empty package-private subclass of ChainedCodec with no members of its own.
 */
package QualaRex;

class ReferenceBase extends ChainedCodec{}
