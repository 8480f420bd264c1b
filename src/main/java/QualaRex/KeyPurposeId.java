package QualaRex;

/**
 * A key purpose (extended key usage) object identifier; adds nothing to ObjectIdentifier.
 */
class KeyPurposeId extends ObjectIdentifier
{
}
