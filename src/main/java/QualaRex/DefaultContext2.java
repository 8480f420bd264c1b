/*
 * Subclass of RawBytesElement that adds no fields or methods.
 */
package QualaRex;

class DefaultContext2 extends RawBytesElement
{
}
