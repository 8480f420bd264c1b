/*
 * Package-private subclass adding only a no-argument constructor to ObjectIdentifier.
 */
package QualaRex;

class FallbackStub extends ObjectIdentifier
{
    public FallbackStub()
    {}
}
