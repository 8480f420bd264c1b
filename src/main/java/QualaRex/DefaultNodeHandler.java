/*
 * Package-private subclass that adds nothing to EncodedIntegerValue.
 */
package QualaRex;

class DefaultNodeHandler extends EncodedIntegerValue
{
}
