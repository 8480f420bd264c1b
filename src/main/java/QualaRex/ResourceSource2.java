package QualaRex;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file-like resource described by paths and names; the list methods return names as strings
 * rather than resource objects.
 */
public interface ResourceSource2
{

	public int length();

	public boolean exists() ;

	public String getName();
	public String getAbsolutePath();
	public String getPath();
	public String getParentPath();
	public boolean isChildOf(String parentPath) ;
	public String relativize(String baseUri);

	public String getExtension();
	public String getMimeType();
	public String getCharset();
	public String getEncoding();

	public String[] listNames();
	public String[] listFiles();
	public String[] listMatching(String filter);
	public String[] listDirectories();

	public String[] listAttributes();
	public String[] listHidden();
	public String[] listSystem();

	public String getOwner();
	public String getGroup();

	/**
	 * The caller closes the returned stream.
	 */
	public InputStream openStream() throws IOException;

	public String readText() throws IOException;
	public void writeText(String text) throws FunctionException;

	public String readProperty(String name);
	public String readHeader(String name);

	public String[] getHeaderNames();

	/** The value of the request's cookie, or null. */
	public String getValue(String name);

	/** The names of the request's cookies. */
	public String[] getNames();

	public String child(String relativePath);
	public String resolve(String uri);
	public String withSuffix(String ext);


	// the request a resource is served for

	/** The full URL of the request. */
	public String getUrl();

	public String getRemoteIp();


	/** The HTTP method of the request. */
	public String getMethod();

	public String getHeader(String name);

	/** A query or form parameter, or a server variable (HTTPS, HTTP_HOST ...). */
	public String getParameter(String name);

	public String getPathInfo();

	/** The body of the request (posted data). */
	public String getBody() throws java.io.IOException;

	public String getQueryString();
}
