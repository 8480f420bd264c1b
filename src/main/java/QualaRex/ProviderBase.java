/*
 * Declares a package-private class that adds nothing to ByteFieldEncoder and inherits all of its
 * behavior.
 */
package QualaRex;

class ProviderBase extends ByteFieldEncoder
{
}
