package QualaRex;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The MIME message engine under MimeMessage. It keeps the message's root headers as a list of
 * NameValuePair5 and its parts as FormPartBase, and hands the encoding and decoding on to a
 * MimeDocument: host is the boundary, user the content type, password the content-type
 * attributes, subject the root header text, and the body the encoded message (for the file
 * actions, the file's path). Errors of the document come out as EncodingException.
 */
public class MimePart2 implements ResponseListener
{
	/** Set by the facade while it applies its defaults. */
	public boolean initializing = false;

	private StreamListener2 listener;
	private MimeDocument document;
	private Vector headers = new Vector();
	private Vector parts = new Vector();

	public MimePart2(StreamListener2 listener, Object lock)
	{
		this.listener = listener;
		this.document = new MimeDocument(this, lock);
	}

	/** Whether encoding writes the root headers in front of the body. */
	public void setOption(boolean value)
	{
		getAttribute("IncludeHeaders=" + value);
	}

	public String getHost() { return document.getBoundary(); }
	public void setHost(String value) { document.setBoundary(value); }

	public String getUser() { return document.getRootPart().getContentType(); }
	public void setUser(String value) { document.setRootContentType(value); }

	public String getPassword() { return document.getRootPart().contentParams; }
	public void setPassword(String value) { document.getRootPart().parseContentType(value); }

	public byte[] getBody() { return document.getRootBytes(); }
	public void setBody(byte[] value) { document.setRootBytes(value); }

	public Vector getHeaders() { return headers; }
	public Vector getParts() { return parts; }
	public String getCharset() { return document.getEncoding(); }

	/** The root headers as "Name: value" lines. */
	public String getSubject()
	{
		return HeaderParser2.toHeaderText(headerValues(false));
	}

	public void setSubject(String value)
	{
		document.getRootPart().parseHeaders(value);
		readHeaders();
	}

	/** Reads ("Name") or sets ("Name=value") a setting of the document. */
	public String getAttribute(String setting)
	{
		try
		{
			return document.config(new NameValuePair(setting));
		}
		catch (CodedException2 e)
		{
			throw wrap(e);
		}
	}

	public void reset()
	{
		try
		{
			document.runAction(5);
		}
		catch (CodedException2 e)
		{
			throw wrap(e);
		}
		headers.clear();
		parts.clear();
	}

	/** Decodes the message read from the stream. */
	public void loadFromStream(InputStream stream)
	{
		document.setSourceStream(stream);
		decode(6);
	}

	/** Decodes the message the body holds. */
	public void parse()
	{
		decode(2);
	}

	/** Encodes the message into the file whose path the body holds. */
	public void validate()
	{
		encode(3, null);
	}

	/** Encodes the message into the stream. */
	public void saveToStream(OutputStream stream)
	{
		encode(7, stream);
	}

	/** Encodes the message into the body. */
	public void send()
	{
		encode(4, null);
	}

	/** Decodes the message from the file whose path the body holds. */
	public void receive()
	{
		decode(1);
	}

	public void close()
	{
		reset();
	}

	public void onData(int index, String name, byte[] data)
	{
		if (listener != null)
			listener.onData(index, name, data);
	}

	public void onProgress(int percent)
	{
		if (listener != null)
			listener.onTimeout(percent);
	}

	private static EncodingException wrap(CodedException2 e)
	{
		return new EncodingException(e, e.getErrorCode(), e.getMessage());
	}

	/** The header list as TextValue, leaving out the Content- headers if asked. */
	private Vector headerValues(boolean withoutContent)
	{
		Vector values = new Vector();
		for (int i = 0; i < headers.size(); i++)
		{
			NameValuePair5 header = (NameValuePair5) headers.elementAt(i);
			if (!withoutContent || !header.getName().regionMatches(true, 0, "Content-", 0, 8))
				values.add(new TextValue(header.getName(), header.getValue()));
		}
		return values;
	}

	private void readHeaders()
	{
		Vector values = document.getRootPart().getHeaders();
		headers.clear();
		for (int i = 0; i < values.size(); i++)
		{
			TextValue value = (TextValue) values.elementAt(i);
			headers.add(new NameValuePair5(value.getLabel(), value.getText()));
		}
	}

	/**
	 * The root's Content- headers are built again from its content type and boundary; the other
	 * headers of the list go along after them.
	 */
	private void encode(int action, OutputStream stream)
	{
		MimePart root = document.getRootPart();
		root.setHeaders(new Vector());
		root.extraHeaders.addAll(headerValues(true));
		document.getParts().clear();
		for (int i = 0; i < parts.size(); i++)
			document.addPart(toMimePart((FormPartBase) parts.elementAt(i)));
		try
		{
			if (stream != null)
				document.encodeToStream(stream);
			else
				document.runAction(action);
		}
		catch (CodedException2 e)
		{
			throw wrap(e);
		}
		readHeaders();
	}

	/** The header list, when not empty, is taken as the message's headers. */
	private void decode(int action)
	{
		document.getRootPart().setHeaders(headerValues(false));
		try
		{
			document.runAction(action);
			readHeaders();
			parts.clear();
			for (int i = 0; i < document.getParts().size(); i++)
				parts.add(toFormPart(document.getPart(i)));
		}
		catch (CodedException2 e)
		{
			throw wrap(e);
		}
	}

	private static MimePart toMimePart(FormPartBase part)
	{
		MimePart mp = new MimePart();
		String type = part.getContentType();
		if (type.length() > 0 && part.getCharset().length() > 0)
			type += "; charset=\"" + part.getCharset() + "\"";
		// The body goes first: with no content type and encoding given, it picks them itself.
		if (part.getPath().length() > 0)
			mp.setFilePath(part.getPath());
		else if (part.getStream() != null)
			mp.setInputStream(part.getStream());
		else
			mp.setData(part.getBytes());
		if (type.length() > 0)
			mp.setContentType(type);
		if (part.getTransferEncoding().length() > 0)
			mp.setTransferEncoding(part.getTransferEncoding());
		mp.setContentId(part.getId());
		if (part.getName().length() > 0)
			mp.setName(part.getName());
		if (part.getDisposition().length() > 0)
			mp.setDisposition(part.getDisposition());
		if (part.getFileName().length() > 0)
			mp.setFileName(part.getFileName());
		if (part.getDescription().length() > 0)
			mp.extraHeaders.add(new TextValue("Content-Description", part.getDescription()));
		if (part.getLocation().length() > 0)
			mp.extraHeaders.add(new TextValue("Content-Location", part.getLocation()));
		return mp;
	}

	private static FormPartBase toFormPart(MimePart mp)
	{
		FormPartBase part = new FormPartBase(mp.getData());
		part.setId(mp.getContentId());
		part.setName(mp.getName2());
		part.setContentType(mp.getContentType());
		part.setCharset(mp.charset);
		part.setTransferEncoding(mp.getTransferEncoding());
		part.setDisposition(mp.getDisposition());
		part.setFileName(mp.fileName);
		Vector values = mp.getHeaders();
		for (int i = 0; i < values.size(); i++)
		{
			TextValue value = (TextValue) values.elementAt(i);
			if (value.matchesLabel("Content-Description"))
				part.setDescription(value.getText());
			else if (value.matchesLabel("Content-Location"))
				part.setLocation(value.getText());
		}
		return part;
	}
}
