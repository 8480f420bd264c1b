package QualaRex;

import java.util.Base64;

/**
 * Decodes Base64 text with the JDK's MIME decoder, which skips line breaks.
 */
class Base64DecoderCompat
{
	public byte[] decodeBuffer(String text) { return Base64.getMimeDecoder().decode(text); }
}
