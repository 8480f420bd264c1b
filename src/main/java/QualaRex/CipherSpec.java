package QualaRex;

/**
 * Adds nothing to KeyedCipher.
 */
class CipherSpec extends KeyedCipher
{
}
