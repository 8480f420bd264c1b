/*
 * Package-private subclass of `KeyPurposeId` that adds no members.
 */
package QualaRex;

class ModuleStub extends KeyPurposeId
{
}
