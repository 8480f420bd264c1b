package QualaRex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reading and changing files of one kind of store (local files, HTTP).
 */
interface FileAccess
{
	InputStream openInputStream(String path, String attributes, boolean createPath) throws IOException, FunctionException;

	OutputStream openOutputStream(String path, String attributes, boolean createPath) throws IOException, FunctionException;

	void renameFile(String path, String newPath) throws IOException, FunctionException;

	void deleteFile(String path) throws IOException, FunctionException;

	void createDirectory(String path) throws IOException, FunctionException;

	/** The name of the file or directory, without its parent path. */
	String readText(String path) throws IOException, FunctionException;

	long getFileLength(String path) throws IOException, FunctionException;
}
