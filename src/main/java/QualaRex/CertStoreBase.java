package QualaRex;

/**
 * An object identifier element; adds nothing to ObjectIdentifier.
 */
class CertStoreBase extends ObjectIdentifier
{
}
