/*
 * Package-private subclass adding only a no-argument constructor to ExtensionBase.
 */
package QualaRex;

class ExtensionStub extends ExtensionBase
{
    public ExtensionStub()
    {}
}
