package QualaRex;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the body of a URL with a GET request; binding and value are kept for the subclasses
 * that bind a fetched value to an item.
 */
public class ValueNode
{
	protected Object binding;
	protected Object value;
	private int timeout = 0;
	private byte[] responseBody = null;

	public ValueNode(Object binding, Object value)
	{
		this.binding = binding;
		this.value = value;
	}

	/**
	 * The connect and read timeout in seconds (0 waits without limit).
	 */
	public void setTimeout(int seconds)
	{
		timeout = seconds;
	}

	public void fetch(String url) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout * 1000);
		conn.setReadTimeout(timeout * 1000);
		try
		{
			int status = conn.getResponseCode();
			if (status >= 400)
				throw new IOException("The server answered " + status + " " + conn.getResponseMessage() + ".");
			InputStream in = conn.getInputStream();
			try
			{
				responseBody = in.readAllBytes();
			}
			finally
			{
				in.close();
			}
		}
		finally
		{
			conn.disconnect();
		}
	}

	public byte[] getResponseBody()
	{
		return responseBody;
	}
}
