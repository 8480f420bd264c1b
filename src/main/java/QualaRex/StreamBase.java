/*
 * Declares StreamBase, an IntegerValue subclass with no members of its own.
 */
package QualaRex;

class StreamBase extends IntegerValue {
}
