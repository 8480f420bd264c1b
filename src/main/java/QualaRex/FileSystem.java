package QualaRex;

import java.io.IOException;

/**
 * A file store: besides reading and changing files, their attributes, listings and paths.
 */
interface FileSystem extends FileAccess
{
	void setAttribute(String path, String name, String value) throws IOException, FunctionException;

	void copyFile(String path, String target, String mode) throws IOException, FunctionException;

	/** Creates the file when missing, else sets its modification time to now. */
	void touchFile(String path, String folder) throws IOException, FunctionException;

	void setLastModified(String path, String date) throws IOException, FunctionException;

	FileEntry[] listFiles(String path, String filter, String type) throws IOException, FunctionException;

	/** Whether the file exists (and, with a name, has that attribute). */
	boolean hasAttribute(String path, String name) throws IOException, FunctionException;

	String readAttribute(String path, String name) throws IOException, FunctionException;

	String readContent(String path) throws IOException, FunctionException;

	String normalizePath(String path) throws IOException, FunctionException;
}
