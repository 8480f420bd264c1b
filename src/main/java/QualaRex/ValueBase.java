/*
 * Package-private class that adds no members to EncodedIntegerValue.
 */
package QualaRex;

class ValueBase extends EncodedIntegerValue {}
