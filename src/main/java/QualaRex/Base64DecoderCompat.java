package QualaRex;

import sun.misc.BASE64Decoder;

/**
 * Depends on the internal sun.misc package, which is missing from newer JDKs.
 */
class Base64DecoderCompat extends BASE64Decoder
{
}
