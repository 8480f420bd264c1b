/*
 * An empty package-private subclass of IntegerValue that adds no members.
 */
package QualaRex;

class SupportBase extends IntegerValue{}
