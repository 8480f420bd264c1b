package QualaRex;

/**
 * Adds nothing to KeyPurposeId.
 */
class KeyPurposeIdAdapter extends KeyPurposeId
{
}
