/*
 * Subclass of ChainedCodec that adds no members and inherits all of its behaviour.
 */
package QualaRex;

class SinkStub extends ChainedCodec {}
