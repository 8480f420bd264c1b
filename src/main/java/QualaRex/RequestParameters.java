package QualaRex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The resource a web request asks for: the file its servlet path names in the web application,
 * with the request's data (method, headers, parameters, body, URL, client address).
 */
class RequestParameters implements ResourceSource2
{
	private HttpServletRequest request;
	private ServletContext servletContext;
	private File file;
	private String body = null;

	RequestParameters(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext)
	{
		this.request = request;
		this.servletContext = servletContext;
		String path = request.getServletPath();
		if (request.getPathInfo() != null)
			path += request.getPathInfo();
		String real = (servletContext == null) ? null : servletContext.getRealPath(path);
		this.file = new File(real == null ? path : real);
	}

	public int length()
	{
		return (int) file.length();
	}

	public boolean exists()
	{
		return file.exists();
	}

	public String getName()
	{
		return file.getName();
	}

	public String getAbsolutePath()
	{
		return file.getAbsolutePath();
	}

	public String getPath()
	{
		return file.getPath();
	}

	public String getParentPath()
	{
		return file.getAbsoluteFile().getParent();
	}

	public boolean isChildOf(String parentPath)
	{
		return file.getAbsoluteFile().toPath().startsWith(new File(parentPath).getAbsoluteFile().toPath());
	}

	public String relativize(String baseUri)
	{
		return new File(baseUri).getAbsoluteFile().toURI().relativize(file.getAbsoluteFile().toURI()).getPath();
	}

	public String getExtension()
	{
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot == -1 ? "" : name.substring(dot + 1);
	}

	public String getMimeType()
	{
		String type = (servletContext == null) ? null : servletContext.getMimeType(file.getName());
		return type == null ? "application/octet-stream" : type;
	}

	public String getCharset()
	{
		String charset = request.getCharacterEncoding();
		return charset == null ? "UTF-8" : charset;
	}

	public String getEncoding()
	{
		return getCharset();
	}

	private String[] list(java.io.FileFilter filter)
	{
		File[] files = file.listFiles(filter);
		if (files == null)
			return new String[0];
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++)
			names[i] = files[i].getName();
		return names;
	}

	public String[] listNames()
	{
		return list(null);
	}

	public String[] listFiles()
	{
		return list(f -> f.isFile());
	}

	public String[] listMatching(String filter)
	{
		return list(f -> FileUtil2.matchesGlobIgnoreCase(f.getName(), filter));
	}

	public String[] listDirectories()
	{
		return list(f -> f.isDirectory());
	}

	/**
	 * The names of the request attributes.
	 */
	public String[] listAttributes()
	{
		Vector names = new Vector();
		for (Enumeration e = request.getAttributeNames(); e.hasMoreElements();)
			names.add(e.nextElement());
		return (String[]) names.toArray(new String[names.size()]);
	}

	public String[] listHidden()
	{
		return list(f -> f.isHidden());
	}

	public String[] listSystem()
	{
		return list(f -> f.getName().startsWith("sys_"));
	}

	public String getOwner()
	{
		return request.getRemoteUser();
	}

	public String getGroup()
	{
		return request.getAuthType();
	}

	public InputStream openStream() throws IOException
	{
		return new FileInputStream(file);
	}

	public String readText() throws IOException
	{
		InputStream in = openStream();
		try
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		finally
		{
			in.close();
		}
	}

	public void writeText(String text) throws FunctionException
	{
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			try
			{
				out.write(text.getBytes(StandardCharsets.UTF_8));
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			throw new FunctionException("rsb:write", "The file " + file.getPath() + " could not be written: " + e.getMessage());
		}
	}

	/**
	 * A request attribute.
	 */
	public String readProperty(String name)
	{
		Object value = request.getAttribute(name);
		return value == null ? null : value.toString();
	}

	public String readHeader(String name)
	{
		return request.getHeader(name);
	}

	public String[] getHeaderNames()
	{
		Vector names = new Vector();
		for (Enumeration e = request.getHeaderNames(); e.hasMoreElements();)
			names.add(e.nextElement());
		return (String[]) names.toArray(new String[names.size()]);
	}

	public String getValue(String name)
	{
		javax.servlet.http.Cookie[] cookies = request.getCookies();
		for (int i = 0; cookies != null && i < cookies.length; i++)
			if (cookies[i].getName().equals(name))
				return cookies[i].getValue();
		return null;
	}

	public String[] getNames()
	{
		javax.servlet.http.Cookie[] cookies = request.getCookies();
		String[] names = new String[cookies == null ? 0 : cookies.length];
		for (int i = 0; i < names.length; i++)
			names[i] = cookies[i].getName();
		return names;
	}

	public String child(String relativePath)
	{
		return new File(file, relativePath).getPath();
	}

	public String resolve(String uri)
	{
		return new File(file.getAbsoluteFile().getParentFile(), uri).getPath();
	}

	/**
	 * The path with the suffix when the request names it (file.rsb@soap), else null.
	 */
	public String withSuffix(String ext)
	{
		String query = request.getQueryString();
		if (request.getRequestURI().endsWith(ext) || (query != null && query.indexOf(ext) != -1))
			return file.getPath() + ext;
		return null;
	}

	public String getUrl()
	{
		StringBuffer url = request.getRequestURL();
		return url == null ? null : url.toString();
	}

	public String getRemoteIp()
	{
		return request.getRemoteAddr();
	}

	public String getMethod()
	{
		return request.getMethod();
	}

	public String getHeader(String name)
	{
		return request.getHeader(name);
	}

	/**
	 * A query or form parameter; the names HTTPS and HTTP_HOST give the server variables.
	 */
	public String getParameter(String name)
	{
		if (name.equals("HTTPS"))
			return request.isSecure() ? "on" : "off";
		if (name.equals("HTTP_HOST"))
			return request.getHeader("Host");
		return request.getParameter(name);
	}

	public String getPathInfo()
	{
		return request.getPathInfo() == null ? "" : request.getPathInfo();
	}

	/**
	 * The body of the request, read once.
	 */
	public String getBody() throws IOException
	{
		if (body == null)
			body = new String(request.getInputStream().readAllBytes(), getCharset());
		return body;
	}

	public String getQueryString()
	{
		return request.getQueryString();
	}
}
