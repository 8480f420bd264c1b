/*
 * Declares ReportBase, a ChainedCodec subclass with no members of its own.
 */
package QualaRex;

class ReportBase extends ChainedCodec {
}
