package QualaRex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One part of a multipart message or form: its headers (id, content type, encodings,
 * disposition, file name, description, location) and its body, held as bytes, read from a
 * stream, or taken from a file path.
 */
public class FormPartBase extends FeedBase
{
	private String id = "";
	private String name = "";
	private String contentType = "";
	private String encoding = "";
	private String transferEncoding = "";
	private String charset = "";
	private String disposition = "";
	private String fileName = "";
	private String description = "";
	private String location = "";
	private String path = "";
	private byte[] bytes = StringCodec2.EMPTY;
	private int length = -1;
	private int flags = 0;
	private InputStream stream = null;
	private OutputStream outputStream = null;

	public FormPartBase()
	{
	}

	public FormPartBase(String text)
	{
		setBytes(text == null ? null : StringCodec2.toBytes(text));
	}

	public FormPartBase(byte[] data)
	{
		setBytes(data);
	}

	public FormPartBase(InputStream stream)
	{
		setStream(stream);
	}

	public FormPartBase(InputStream stream, String fileName)
	{
		setStream(stream);
		setFileName(fileName);
	}

	private static String text(String value)
	{
		return value == null ? "" : value;
	}

	public String getId() { return id; }
	public void setId(String value) { id = text(value); }

	public String getName() { return name; }
	public void setName(String value) { name = text(value); }

	public String getContentType() { return contentType; }
	public void setContentType(String value) { contentType = text(value); }

	protected String getEncoding() { return encoding; }
	public void setEncoding(String value) { encoding = text(value); }

	public String getTransferEncoding() { return transferEncoding; }
	public void setTransferEncoding(String value) { transferEncoding = text(value); }

	public String getCharset() { return charset; }
	public void setCharset(String value) { charset = text(value); }

	public String getDisposition() { return disposition; }
	public void setDisposition(String value) { disposition = text(value); }

	public String getFileName() { return fileName; }
	public void setFileName(String value) { fileName = text(value); }

	public String getDescription() { return description; }
	public void setDescription(String value) { description = text(value); }

	public String getLocation() { return location; }
	public void setLocation(String value) { location = text(value); }

	/** The file the body is read from, or "". */
	public String getPath() { return path; }
	public void setPath(String value) { path = text(value); }

	public int getFlags() { return flags; }

	/**
	 * The body: the bytes set, or else what the stream still holds, which is then kept as the
	 * bytes.
	 */
	public byte[] getBytes()
	{
		if (bytes.length == 0 && stream != null)
		{
			try
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = stream.read(buf)) > 0)
					out.write(buf, 0, n);
				bytes = out.toByteArray();
				stream = null;
			}
			catch (IOException e)
			{
				throw new EncodingException(e);
			}
		}
		return bytes;
	}

	public void setBytes(byte[] value)
	{
		bytes = value == null ? StringCodec2.EMPTY : value;
		length = bytes.length;
	}

	/** The body length: the one set, else the length of the bytes held. */
	public int getLength()
	{
		return length >= 0 ? length : bytes.length;
	}

	public void setLength(int value)
	{
		length = value;
	}

	protected InputStream getStream() { return stream; }
	protected void setStream(InputStream value) { stream = value; }

	/** The stream the body is read from: the one set, else one over the bytes. */
	public InputStream getInputStream()
	{
		return stream != null ? stream : new ByteArrayInputStream(bytes);
	}

	public void setInputStream(InputStream value)
	{
		setStream(value);
	}

	public OutputStream getOutputStream() { return outputStream; }
	public void setOutputStream(OutputStream value) { outputStream = value; }
}
