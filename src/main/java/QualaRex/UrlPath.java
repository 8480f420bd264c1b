package QualaRex;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The parts of a URL: scheme, host, port and path.
 */
class UrlPath
{
	private final URL url;

	UrlPath(String url) throws MalformedURLException
	{
		this.url = new URL(url);
	}

	String getScheme()
	{
		return url.getProtocol();
	}

	String getHost()
	{
		return url.getHost();
	}

	/**
	 * The port, the scheme's default one when the URL names none.
	 */
	int getPort()
	{
		return url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
	}

	boolean isDefaultPort()
	{
		return url.getPort() == -1 || url.getPort() == url.getDefaultPort();
	}

	String getPath()
	{
		return url.getPath();
	}
}
