package QualaRex;

/**
 * Adds nothing to BaseCipher.
 */
class CipherSpec extends BaseCipher
{
}
