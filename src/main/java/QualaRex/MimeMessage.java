/*
 * Exposes a MIME message through flat, index-based accessors over one MimePart2 that it creates
 * and owns. Each header or part accessor takes the element at the given index in the part's header
 * or part list. It casts that element to NameValuePair5 or FormPartBase, then reads or writes one
 * property. Every call that can raise the checked EncodingException rethrows it wrapped in
 * WrappedException, so callers handle no checked exceptions. The message is handed to MimePart2 as
 * its listener, and its callback methods forward to an optional StatusCallback.
 */
package QualaRex;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class MimeMessage implements StreamListener2 {
	// ~ Instance fields
	// --------------------------------------------------------------------------------------------

	private MimePart2 wrapped = null;
	/**
	 * Target of the forwarded callbacks; may be null, in which case each callback is dropped.
	 */
	private StatusCallback listener = null;

	// ~ Constructors
	// -----------------------------------------------------------------------------------------

	public MimeMessage() {
		// Builds a message with no status callback, so callbacks are ignored until setListener
		// supplies one.
		this(null);
	}

	public MimeMessage(StatusCallback sl) {
		listener = sl;
		try {
			// set empty defaults while the initializing flag is on
			wrapped = new MimePart2(this, this);
			wrapped.initializing = true;
			wrapped.setOption(false);
			wrapped.setHost("");
			wrapped.setUser("");
			wrapped.setPassword("");
			wrapped.setSubject("");
		} catch (EncodingException ex) {
		}

		// Cleared after the try block, so the flag is lowered even when a default setter threw and
		// the exception was swallowed.
		wrapped.initializing = false;
	}

	// ~ Methods
	// ----------------------------------------------------------------------------------------------

	public void setListener(StatusCallback sl) {
		// Replaces the callback target; passing null silences callbacks from then on.
		listener = sl;
	}

	public String getHost() {
		return wrapped.getHost();
	}

	public void setHost(String value) {
		try {
			wrapped.setHost(value);
		} catch (EncodingException ex) {
			// EncodingException is checked, so it is wrapped to fit a method without a throws
			// clause; the same pattern recurs in the setters below.
			throw new WrappedException(ex);
		}
	}

	public String getUser() {
		return wrapped.getUser();
	}

	public void setUser(String value) {
		try {
			wrapped.setUser(value);
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public String getPassword() {
		return wrapped.getPassword();
	}

	public void setPassword(String value) {
		try {
			wrapped.setPassword(value);
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public byte[] getBody() {
		return wrapped.getBody();
	}

	public void setBody(byte[] value) {
		try {
			// The array is cloned so later changes by the caller do not alter the stored body;
			// null is passed through unchanged.
			wrapped.setBody(value != null ? value
					.clone() : null);
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public void setBodyRange(byte[] buffer, int offset, int length) {
		try {
			// Stores what BinaryCodec.copyRange yields for length bytes of buffer from offset, so
			// callers can pass part of a larger buffer.
			wrapped.setBody(BinaryCodec.copyRange(buffer, offset,
					length));
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public void setBodyText(String value) {
		try {
			// String.getBytes with no argument encodes with the platform default charset, so the
			// stored bytes depend on the running system; a null value throws NullPointerException.
			wrapped.setBody(value.getBytes());
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public void removeHeader(int index) {
		wrapped.getHeaders().removeElementAt(index);
	}

	public void clearHeaders() {
		wrapped.getHeaders().clear();
	}

	public void addEmptyHeader() {
		// Appends a header built by the no-argument NameValuePair5 constructor, to be filled in
		// through setHeaderName and setHeaderValue at the new last index, getHeaderCount() - 1.
		wrapped.getHeaders().add(new NameValuePair5());
	}

	public void addHeader(String headerName, String headerValue) {
		wrapped.getHeaders().add(
				new NameValuePair5(headerName, headerValue));
	}

	public int getHeaderCount() {
		return wrapped.getHeaders().size();
	}

	public String getHeaderName(int index) {
		// The cast assumes each header entry is a NameValuePair5, which holds for entries added
		// through this class.
		return ((NameValuePair5) wrapped.getHeaders().elementAt(
				index)).getName();
	}

	public void setHeaderName(int index, String value) {
		try {
			((NameValuePair5) wrapped.getHeaders().elementAt(index))
					.setName(value);
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public String getHeaderValue(int index) {
		return ((NameValuePair5) wrapped.getHeaders().elementAt(
				index)).getValue();
	}

	public void setHeaderValue(int index, String value) {
		try {
			((NameValuePair5) wrapped.getHeaders().elementAt(index))
					.setValue(value);
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public String getSubject() {
		return wrapped.getSubject();
	}

	public void setSubject(String value) {
		try {
			wrapped.setSubject(value);
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public void removePart(int index) {
		wrapped.getParts().removeElementAt(index);
	}

	public void clearParts() {
		wrapped.getParts().clear();
	}

	public void addEmptyPart() {
		// Appends a part made by the no-argument FormPartBase constructor; its properties are then
		// set through the index-based part setters at getPartCount() - 1.
		wrapped.getParts().add(new FormPartBase());
	}

	public void addTextPart(String text) {
		wrapped.getParts().add(new FormPartBase(text));
	}

	public void addBytesPart(byte[] data) {
		// Clones the data so the stored part is not affected by later writes to the caller's
		// array; null stays null.
		wrapped.getParts().add(
				new FormPartBase(data != null
						? data.clone()
						: null));
	}

	public void addStreamPart(InputStream stream) {
		wrapped.getParts().add(new FormPartBase(stream));
	}

	public void addNamedStreamPart(InputStream stream,
			String filename) {
		wrapped.getParts().add(new FormPartBase(stream, filename));
	}

	public int getPartCount() {
		return wrapped.getParts().size();
	}

	public String getPartId(int index) {
		// Every part getter and setter below resolves the index this way and casts to
		// FormPartBase, which holds for parts added through this class.
		return ((FormPartBase) wrapped.getParts().elementAt(index))
				.getId();
	}

	public void setPartId(int index, String value) {
		try {
			((FormPartBase) wrapped.getParts().elementAt(index))
					.setId(value);
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public String getPartContentType(int index) {
		return ((FormPartBase) wrapped.getParts().elementAt(index))
				.getContentType();
	}

	public void setPartContentType(int index, String value) {
		try {
			((FormPartBase) wrapped.getParts().elementAt(index))
					.setContentType(value);
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public String getPartEncoding(int index) {
		return ((FormPartBase) wrapped.getParts().elementAt(index))
				.getEncoding();
	}

	public void setPartEncoding(int index, String value) {
		try {
			((FormPartBase) wrapped.getParts().elementAt(index))
					.setEncoding(value);
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public String getPartFileName(int index) {
		return ((FormPartBase) wrapped.getParts().elementAt(index))
				.getFileName();
	}

	public void setPartFileName(int index, String value) {
		try {
			((FormPartBase) wrapped.getParts().elementAt(index))
					.setFileName(value);
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public String getPartDescription(int index) {
		return ((FormPartBase) wrapped.getParts().elementAt(index))
				.getDescription();
	}

	public void setPartDescription(int index, String value) {
		try {
			((FormPartBase) wrapped.getParts().elementAt(index))
					.setDescription(value);
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public String getPartCharset(int index) {
		return ((FormPartBase) wrapped.getParts().elementAt(index))
				.getCharset();
	}

	public void setPartCharset(int index, String value) {
		try {
			((FormPartBase) wrapped.getParts().elementAt(index))
					.setCharset(value);
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public byte[] getPartBytes(int index) {
		return ((FormPartBase) wrapped.getParts().elementAt(index))
				.getBytes();
	}

	public String getPartText(int index) {
		// The charset comes from the message, not from the part at index, so every part's text is
		// decoded with the same charset.
		String charset = wrapped.getCharset();
		try {
			byte[] bytes = ((FormPartBase) wrapped.getParts()
					.elementAt(index)).getBytes();
			// An empty charset falls back to the platform default; the comparison uses string
			// equality with the literal.
			return !"".equals(charset) ? new String(bytes,
					charset) : new String(bytes);
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		} catch (UnsupportedEncodingException ex) {
			// An unknown charset name is reported as an EncodingException that names the charset,
			// then wrapped like the other failures.
			throw new WrappedException(
					new EncodingException(
							"Cannot get Parts_DecodedString as String using charset '"
									+ charset
									+ "'. " + ex
											.getMessage()));
		}
	}

	public void setPartBytes(int index, byte[] value) {
		// Clones the array as setBody does, so the part keeps its own bytes; null stays null.
		try {
			((FormPartBase) wrapped.getParts().elementAt(index))
					.setBytes(value != null
							? value.clone()
							: null);
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public void setPartBytesRange(int index, byte[] buffer,
			int offset, int length) {
		try {
			((FormPartBase) wrapped.getParts().elementAt(index))
					.setBytes(BinaryCodec.copyRange(buffer,
							offset, length));
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public void setPartTextBytes(int index, String value) {
		// Encodes with the platform default charset, while getPartText decodes with the message
		// charset when one is set, so a round trip can change non-ASCII text when the two differ.
		try {
			((FormPartBase) wrapped.getParts().elementAt(index))
					.setBytes(value.getBytes());
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public int getPartLength(int index) {
		return ((FormPartBase) wrapped.getParts().elementAt(index))
				.getLength();
	}

	public void setPartLength(int index, int value) {
		try {
			((FormPartBase) wrapped.getParts().elementAt(index))
					.setLength(value);
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public String getPartTransferEncoding(int index) {
		return ((FormPartBase) wrapped.getParts().elementAt(index))
				.getTransferEncoding();
	}

	public void setPartTransferEncoding(int index, String value) {
		try {
			((FormPartBase) wrapped.getParts().elementAt(index))
					.setTransferEncoding(value);
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public String getPartDisposition(int index) {
		return ((FormPartBase) wrapped.getParts().elementAt(index))
				.getDisposition();
	}

	public void setPartDisposition(int index, String value) {
		try {
			((FormPartBase) wrapped.getParts().elementAt(index))
					.setDisposition(value);
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public String getPartLocation(int index) {
		return ((FormPartBase) wrapped.getParts().elementAt(index))
				.getLocation();
	}

	public void setPartLocation(int index, String value) {
		try {
			((FormPartBase) wrapped.getParts().elementAt(index))
					.setLocation(value);
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public InputStream getPartStream(int index) {
		return ((FormPartBase) wrapped.getParts().elementAt(index))
				.getInputStream();
	}

	public void setPartStream(int index, InputStream value) {
		try {
			((FormPartBase) wrapped.getParts().elementAt(index))
					.setInputStream(value);
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public OutputStream getPartOutputStream(int index) {
		return ((FormPartBase) wrapped.getParts().elementAt(index))
				.getOutputStream();
	}

	public void setPartOutputStream(int index,
			OutputStream value) {
		try {
			((FormPartBase) wrapped.getParts().elementAt(index))
					.setOutputStream(value);
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public int getPartFlags(int index) {
		return ((FormPartBase) wrapped.getParts().elementAt(index))
				.getFlags();
	}

	public String getAttribute(String name) {
		try {
			return wrapped.getAttribute(name);
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public void reset() {
		try {
			wrapped.reset();
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public void loadFromStream(InputStream stream) {
		try {
			wrapped.loadFromStream(stream);
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public void parse() {
		try {
			wrapped.parse();
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public void validate() {
		try {
			wrapped.validate();
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public void saveToStream(OutputStream stream) {
		try {
			wrapped.saveToStream(stream);
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public void send() {
		try {
			wrapped.send();
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public void receive() {
		try {
			wrapped.receive();
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public void close() {
		try {
			if (wrapped != null)
				wrapped.close();
		} catch (EncodingException ex) {
			throw new WrappedException(ex);
		}
	}

	public void notifyPartName(int index, String partName) {
		// Forwards to StatusCallback.onStatus with the same arguments; without a listener the
		// notification is dropped.
		if (listener != null)
			listener.onStatus(index, partName);
	}

	public void onData(int index, String tag, byte[] data) {
		// Passes the index, tag and data array to onPayload unchanged, without copying the array.
		if (listener != null)
			listener.onPayload(index, tag, data);
	}

	public void onTimeout(int index) {
		// Reports only the index, through onCode.
		if (listener != null)
			listener.onCode(index);
	}
}
