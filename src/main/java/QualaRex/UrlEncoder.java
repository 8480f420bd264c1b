package QualaRex;

import java.io.ByteArrayOutputStream;

/**
 * Encodes its input in one format: 1 Base64, 3 URL (percent) encoding, where letters, digits and
 * "-_.!~*'()" stay as they are, a space becomes '+' in query mode, and any character marked with
 * setEncoded(c, true) is encoded even if it would stay.
 */
public class UrlEncoder {
	/** The format: 1 Base64, 3 URL. */
	public int format = 3;

	private final boolean[] forced = new boolean[128];
	private final boolean[] kept = new boolean[128];
	private byte[] input = new byte[0];
	private byte[] output = new byte[0];

	public UrlEncoder(Object target, Object settings) {
	}

	public void setMode(int mode) {
		format = mode;
	}

	/** Marks an ASCII character to be encoded (true) or left as it is (false). */
	public void setEncoded(char c, boolean encoded) {
		if (c < 128) {
			forced[c] = encoded;
			kept[c] = !encoded;
		}
	}

	public void setInput(byte[] data) {
		input = data == null ? new byte[0] : data;
	}

	public byte[] getOutput() {
		return output;
	}

	public void encode() throws CodedException {
		encode(2);
	}

	/** Runs the operation on the input (2 encodes, the one operation this encoder has); Base64 comes on one line. */
	public void encode(int operation) throws CodedException {
		if (operation != 2) throw new CodedException(1401, "Unsupported operation: " + operation + ".");
		if (format == 1) {
			output = StringCodec2.encodeBase64(input, 0, input.length, false, 0);
			return;
		}
		if (format != 3) throw new CodedException(1401, "Unsupported encoding format: " + format + ".");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte b : input) {
			int c = b & 255;
			boolean plain = c < 128 && (Character.isLetterOrDigit(c) || "-_.!~*'()".indexOf(c) >= 0 || kept[c]) && !forced[c];
			if (plain) out.write(c);
			else if (c == ' ' && !forced[' ']) out.write('+');
			else {
				out.write('%');
				out.write(Character.toUpperCase(Character.forDigit(c >> 4, 16)));
				out.write(Character.toUpperCase(Character.forDigit(c & 15, 16)));
			}
		}
		output = out.toByteArray();
	}

	/** Drops the input and output held. */
	public void release() {
		input = new byte[0];
		output = new byte[0];
	}
}
