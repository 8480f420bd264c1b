/*
 * Serves file-access calls over HTTP, where only reading does any work; creating, deleting,
 * moving, copying, listing, touching and attribute or timestamp calls throw IOException, and the
 * rename, remove and make-directory variants delegate to those throwing methods. A read goes
 * through openInputStream, which builds a new NodeBinding with this object as its callback target,
 * issues a GET, and collects the body that arrives through onChunk into the shared buffer field.
 * The collected bytes are then returned as an in-memory stream. readContent and getFileLength each
 * run a full download per call.
 */
package QualaRex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

//-------------------------------------------------------------------------------
//  HTTP file system handler for basic, non-modify operations backed by an
//  HTTP client.  Files cannot be written or deleted, only read.
//-------------------------------------------------------------------------------

class HttpFileSystem implements FileAccess, Locator, CallbackSink {
    /**
     * Replaced by a new client on every openInputStream call.
     */
    private NodeBinding client;            // HTTP client
    /**
     * Non-null only while openInputStream runs a GET; onChunk drops data when it is null.
     */
    private ByteArrayOutputStream buffer;  // Local buffer for document data

    public void createDirectory(String dirPath) throws IOException {
        throw new IOException("createDir() not supported for HTTP access");
    }

    public void deleteFile(String pathName) throws IOException {
        throw new IOException("delete() not supported for HTTP access");
    }

    public String getPath(String fileName) throws IOException {
        URI uri = URI.create(fileName);
        return uri.getPath();
    }

    public long getLastModified(String pathName) throws IOException {
        throw new IOException("getLastModified() not supported for HTTP access");
    }

    public void moveFile(String sourcePath, String destPath) throws IOException {
        throw new IOException("move() not supported for HTTP access");
    }

    public void copyFile(String sourcePath,
                        String file,
                        String infile) throws IOException, FunctionException {
        throw new IOException("copy() not supported for HTTP access");
    }

    public void renameFile(String sPath, String dPath, String ss)
        throws IOException, FunctionException
    {
        // Delegates to moveFile, so this overload always throws IOException.
        moveFile(sPath, dPath);
    }

    public void renameFile(String sPath, String dPath) throws IOException {
        // Delegates to moveFile, so this overload always throws IOException.
        moveFile(sPath, dPath);
    }

    public void setAttribute(String pathName, String name, String value) throws IOException {
        throw new IOException("setAttribute() not supported for HTTP access");
    }

    public void touchFile(String pathName, String folder) throws IOException {
        throw new IOException("touch() not supported for HTTP access");
    }

    public void setLastModified(String pathName, String date) throws IOException {
        throw new IOException("setLastModified() not supported for HTTP access");
    }

    public String readAttribute(String pathName, String name) throws IOException {
        throw new IOException("getAttribute() not supported for HTTP access");
    }

    public String readText(String pathName) throws IOException, FunctionException {
        // getFileOrDirName always throws, so this does too.
        return getFileOrDirName(pathName, null);
    }

    public String readContent(String pathName) throws IOException {
        InputStream in = openInputStream(pathName, null, false);
        // Decodes the whole body as UTF-8, whatever charset the server reports.
        return new String(in.readAllBytes(), "UTF-8");
    }

    public long getFileLength(String pathName) throws IOException {
        // The length is found by downloading the body and counting its bytes, e.g. a 1024-byte
        // response returns 1024.
        return openInputStream(pathName, null, false).readAllBytes().length;
    }

    public String normalizePath(String pathName) {
        return URI.create(pathName).normalize().toString();
    }

    public void removeFile(String pathName, String ss)
        throws IOException, FunctionException
    {
        // Delegates to deleteFile, which always throws.
        deleteFile(pathName);
    }

    public void makeDirectory(String dirPath, String ss)
        throws IOException, FunctionException
    {
        // Delegates to createDirectory, which always throws.
        createDirectory(dirPath);
    }

    public boolean hasAttribute(String pathName, String ss)
        throws IOException, FunctionException
    {
        throw new IOException("exists() not supported for HTTP access");
    }

    public FileEntry[] listFiles(String pathName,
                                    String d,
                                    String fileNameFilter)
        throws IOException, FunctionException
    {
        throw new IOException("listDir() not supported for HTTP access");
    }

    public String getFileOrDirName(String pathName,
                                   String d)
        throws IOException, FunctionException
    {
        throw new IOException("fileordir() not supported for HTTP access");
    }

    public String getParentDirName(String pathName)
        throws IOException, FunctionException
    {
        throw new IOException("getParentDirName() not supported for HTTP access");
    }

    public InputStream openInputStream(String pathName, String atts, boolean readAsync) throws IOException {
        try {
            // Passes this object for both constructor arguments, so its callback methods receive
            // the client's events.
            client = new NodeBinding(this, this);
            client.setUserAgent("Example Client");
            client.setFollowRedirects(1);
            // The buffer must exist before the GET starts, since onChunk only keeps data while it
            // is non-null.
            buffer = new ByteArrayOutputStream();
            client.get(pathName);
            ByteArrayInputStream is = new ByteArrayInputStream(buffer.toByteArray());
            // Nulling the buffer makes any later chunks be dropped by onChunk.
            buffer.close();
            buffer = null;
            return is;
        } catch (ErrorUtil e) {
            // The ErrorUtil is rethrown as an IOException carrying only its message.
            throw new IOException(e.getMessage());
        }
    }

    public OutputStream openOutputStream(String pathName, String atts, boolean append) throws IOException {
        throw new IOException("openWrite() not supported for HTTP access");
    }

    // CallbackSink implementation for HTTP client

    public void onDeliver(byte[] chunk, String host, String contentType, String character, boolean[] cont) {
        // Sets the flag in cont to true on every delivery.
        cont[0] = true;
        return;
    }

    public void onChunk(int prog, long offset, int length, byte[] chunk) {
        // Appends the whole chunk array to the buffer; a write error is dropped and the download
        // goes on.
        if (buffer != null) {
            try {
                buffer.write(chunk);
            } catch (IOException e) {
                // ignore...
            }
        }
    }

    /**
     * The remaining callbacks do nothing.
     */
    public void onMessage(int errorCode, String errorText) {}
    public void onHeader(String field, int fieldLen, String value) {}
    public void onWarning(int warnCode, String warnText) {}
    public void onProgress(int prog) {}
    public void onStatusCode(int errorCode, String errorText) {}
    public void onStart(String remoteAddr, String remotePort) {}
    public void onCheck(String host, boolean[] abort) {}
    public void onResult(String connectionID, String remoteAddr, String remotePort, String status, String errorText, boolean abort) {}
    public void onSizeKnown(int size) {}
    public void onDetail(String partName, int errorCode, String errorText) {}

    // Locator implementation

    public void reportFailure(String ipwError) {
        // Ignore...
    }
}
