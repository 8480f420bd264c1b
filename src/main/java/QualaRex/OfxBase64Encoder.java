package QualaRex;

import sun.misc.BASE64Encoder;

/**
 * Exposes the JDK-internal BASE64Encoder under a package-local name.
 */
class OfxBase64Encoder extends BASE64Encoder{	 
}
