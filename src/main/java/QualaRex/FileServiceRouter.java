/*
 * Carries out each file operation by choosing a handler for the given path and passing the call on
 * to it unchanged. resolveService picks the handler from the path's URI scheme and creates a new
 * one on every call. The only state kept is the RequestContext handed to the handlers that take
 * it. Operations that need FileSystem methods cast the resolved FileAccess handler, so the handler
 * for such a path must also implement FileSystem.
 */
package QualaRex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

public class FileServiceRouter implements FileSystem {

	private static final String SP_SCHEME = "SP";
	public static final char MODE_READ = 'r';
	public static final char MODE_WRITE = 'w';
	public static final char MODE_UPDATE = '+';
	public static final char MODE_FORCE = 'f';
	/**
	 * Request context passed to FileService and OfxDataProvider handlers.
	 */
	private RequestContext context;

	public FileServiceRouter(final RequestContext ctx) {
		context = ctx;
	}

	public InputStream openInputStream(final String path, final String key, final boolean createPath)
			throws IOException, FunctionException {
		FileAccess handler = resolveService(path);
		return handler.openInputStream(path, key, createPath);
	}

	public OutputStream openOutputStream(final String path, final String attribute, final boolean createPath)
			throws IOException, FunctionException {
		FileAccess handler = resolveService(path);
		return handler.openOutputStream(path, attribute, createPath);
	}

	public void renameFile(final String path, final String fileName) throws IOException, FunctionException {
		FileAccess handler = resolveService(path);
		handler.renameFile(path, fileName);
	}

	public void setAttribute(final String path, final String key, final String value)
			throws IOException, FunctionException {
		// A handler that implements only FileAccess fails this cast with a ClassCastException.
		FileSystem handler = (FileSystem) resolveService(path);
		handler.setAttribute(path, key, value);
	}

	public void deleteFile(final String path) throws IOException, FunctionException {
		FileAccess handler = resolveService(path);
		handler.deleteFile(path);
	}

	public void copyFile(final String path, final String name, final String match)
			throws IOException, FunctionException {
		// The target path is resolved and cast as well, so it must map to a FileSystem handler,
		// although only the source handler performs the copy.
		FileSystem sourceHandler = (FileSystem) resolveService(path);
		FileSystem targetHandler = (FileSystem) resolveService(name);
		sourceHandler.copyFile(path, name, match);
	}

	public void touchFile(final String filePath, final String folderPath) throws IOException, FunctionException {
		FileSystem handler = (FileSystem) resolveService(filePath);
		handler.touchFile(filePath, folderPath);
	}

	public void createDirectory(final String path) throws IOException, FunctionException {
		FileAccess handler = resolveService(path);
		handler.createDirectory(path);
	}

	public void setLastModified(final String path, final String date) throws IOException, FunctionException {
		FileSystem handler = (FileSystem) resolveService(path);
		handler.setLastModified(path, date);
	}

	public String readText(final String path) throws IOException, FunctionException {
		FileAccess handler = resolveService(path);
		return handler.readText(path);
	}

	public long getFileLength(final String path) throws IOException, FunctionException {
		FileAccess handler = resolveService(path);
		return handler.getFileLength(path);
	}

	private FileAccess resolveService(String path) throws FunctionException {
		Object handler = null;
		// Backslashes become forward slashes first, so a Windows path such as C:\data\a.txt is
		// parsed as C:/data/a.txt with the scheme "C".
		path = path.replace('\\', '/');
		URI pathUri;
		try {
			pathUri = URI.create(path);
		} catch (Exception ex) {
			return OfxDataProvider.createHandler(context);
		}
		if (pathUri.getScheme() != null
				&& (pathUri.getScheme().equals("http") || pathUri.getScheme().equals("https"))) {
			return new HttpFileSystem();
		}
		if (pathUri.getScheme() != null && pathUri.getScheme().equals("file")) {
			return new FileService(context);
		}
		if (!pathUri.isAbsolute() && pathUri.getScheme() != null) {
			throw new FunctionException("file_service",
					"The URI scheme " + pathUri.getScheme() + " is not supported by file service.");
		}
		// Paths without a scheme, and paths whose scheme is not http, https or file (like "C"
		// above), go to the default handler.
		return OfxDataProvider.createHandler(context);
	}

	public FileEntry[] listFiles(final String path, final String recurse, final String maxLevel)
			throws IOException, FunctionException {
		FileSystem handler = (FileSystem) resolveService(path);
		return handler.listFiles(path, recurse, maxLevel);
	}

	public boolean hasAttribute(final String path, final String key) throws IOException, FunctionException {
		FileSystem handler = (FileSystem) resolveService(path);
		return handler.hasAttribute(path, key);
	}

	public String readAttribute(final String path, final String key) throws IOException, FunctionException {
		FileSystem handler = (FileSystem) resolveService(path);
		return handler.readAttribute(path, key);
	}

	public String readContent(final String path) throws IOException, FunctionException {
		FileSystem handler = (FileSystem) resolveService(path);
		return handler.readContent(path);
	}

	public String normalizePath(final String path) throws IOException, FunctionException {
		FileSystem handler = (FileSystem) resolveService(path);
		return handler.normalizePath(path);
	}
}
