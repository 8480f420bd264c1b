/*
 * Subclass of SimpleMessageCodec that adds no members of its own.
 */
package QualaRex;

class Placeholder extends SimpleMessageCodec {
}
