package QualaRex;

/**
 * Adds nothing to KeyedCipher.
 */
abstract class CipherSpec extends KeyedCipher
{
}
