package QualaRex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File operations on remote storage; every method may throw IOException or FunctionException.
 */
public interface RemoteFileAccess
{

   InputStream openInputStream(String path, String context, boolean scope) throws IOException, FunctionException;

   OutputStream openOutputStream(String path, String context, boolean scope) throws IOException, FunctionException;

   void writeText(String key, String name) throws IOException, FunctionException;

   void createFolder(String value) throws IOException, FunctionException;

   void deleteFile(String scope) throws IOException, FunctionException;

   String readText(String wrapper) throws IOException, FunctionException;

   long getSize(String wrapper) throws IOException, FunctionException;

}
