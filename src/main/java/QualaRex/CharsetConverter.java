package QualaRex;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;

/**
 * Turns a response body into text: the source charset is the one the response's Content-Type
 * names ("" when it names none), the target the one the caller wants the text in.
 */
public class CharsetConverter {
	private String sourceCharset = "";
	private String targetCharset = "UTF-8";

	public String getSourceCharset() {
		return sourceCharset;
	}

	public void setSourceCharset(String value) {
		sourceCharset = value != null ? value : "";
	}

	public String getTargetCharset() {
		return targetCharset;
	}

	public void setTargetCharset(String value) {
		targetCharset = value != null ? value : "";
	}

	/** Decodes the bytes in the source charset (the target charset when there is none). */
	public String convert(byte[] data) {
		String name = sourceCharset.length() > 0 ? sourceCharset : targetCharset;
		Charset cs;
		try {
			cs = Charset.isSupported(name) ? Charset.forName(name) : Charset.forName("UTF-8");
		} catch (IllegalCharsetNameException e) {
			cs = Charset.forName("UTF-8");
		}
		return new String(data, cs);
	}
}
