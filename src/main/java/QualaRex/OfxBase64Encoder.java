package QualaRex;

import java.util.Base64;

/**
 * Exposes the JDK Base64 encoder under a package-local name.
 */
class OfxBase64Encoder{	 
	public String encode(byte[] data) { return Base64.getEncoder().encodeToString(data); }
}
