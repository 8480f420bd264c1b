package QualaRex;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;

public class ProtocolClient extends FirewallControl
{
    protected static final byte[] SPACE_BYTES = StringCodec2.toBytes(" ");
    protected static final byte[] DASH_BYTES = StringCodec2.toBytes("-");

    protected ByteArrayBuilder buffer = new ByteArrayBuilder();
    protected String responseText = null;

    protected InputStream inputStream = null;
    protected String inputFile = "";
    protected String outputFileName = "";
    protected int errorPolicy = 0;
    protected OutputStream outputStream = null;
    private RandomAccessFile outputFileHandle = null;
    protected int timeout;

    /**
     * A running total of bytes, passed to the progress callback.
     */
    long byteCount = 0;

    protected ProgressTracker3[] buffers = new ProgressTracker3[] {
        new ProgressTracker3(),
        new ProgressTracker3()
    };

    int modeFlag = 0;

    ProtocolClient(Object ownerAspect, Object connectionAspect)
    {
        this(ownerAspect, null, connectionAspect);
    }

    ProtocolClient(Object ownerAspect, Socket socket, Object connectionAspect)
    {
        super(ownerAspect, socket, connectionAspect);

        // Called with 60 and true when every instance is created.
        setSocketTimeout(60);
        setSingleLineMode(true);
    }

    /**
     * Sets activeAuthMode from getAuthMode(); when that gives 0, it becomes 2 if
     * the remote port equals modeFlag and 1 otherwise.
     */
    @Override
    void updateActiveAuthMode()
    {
        activeAuthMode = getAuthMode();
        if (activeAuthMode == 0) {
            activeAuthMode = (getRemotePort() == modeFlag) ? 2 : 1;
        }
    }

    /**
     * Retrieves the timeout value.
     *
     * @return  The timeout value.
     */
    public int getTimeout()
    {
        return timeout;
    }

    /**
     * Sets the timeout value.
     *
     * @param milliseconds  The timeout value.
     */
    public void setTimeout(int milliseconds)
    {
        timeout = milliseconds;
    }

    /**
     * Retrieves the last parsed response, or an empty string if there is none.
     */
    public String getResponseText()
    {
        return (responseText != null) ? responseText : "";
    }

    /**
     * Retrieves the path to which the next data response will be saved.
     *
     * @return  Path to the output file name.
     */
    public String getOutputFile()
    {
        return outputFileName;
    }

    /**
     * Sets the path to which the data from the next response will be saved.
     * A non-empty path clears the output stream.
     *
     * @param fileName Path to the output file name.
     */
    public void setOutputFile(String fileName)
    {
        // A file path takes priority over a stream, so setting one clears the stream.
        outputFileName = StringCodec2.nullToEmpty(fileName);
        if (outputFileName.length() != 0) {
            outputStream = null;
        }
    }

    /**
     * Sets the stream to which the data from the next response will be saved.
     *
     * @param stream Output stream.
     */
    public void setOutputStream(OutputStream stream)
    {
        outputStream = stream;
    }

    /**
     * Retrieves the path from which the data for the next command will be read.
     *
     * @return  Path to the file.
     */
    public String getInputFile()
    {
        return inputFile;
    }

    /**
     * Sets the path from which the data for the next command will be read.
     * A non-empty path clears the input stream.
     *
     * @param fileName Path to the input file name.
     */
    public void setInputFile(String fileName)
    {
        inputFile = StringCodec2.nullToEmpty(fileName);
        if (inputFile.length() != 0) {
            inputStream = null;
        }
    }

    /**
     * Sets the stream from which the data for the next command will be read.
     *
     * @param stream Data stream. Its available() method gives the number of
     *    bytes to be read.
     */
    public void setInputStream(InputStream stream)
    {
        inputStream = stream;
    }

    @Override
    void resetState()
    {
        super.resetState();
        secureState = 1;
    }

    /**
     * Sends the given bytes and waits for the response.
     *
     * @param dataBytes     Data to send.
     * @exception CodedException2  Data transfer error.
     */
    void sendBytes(byte[] dataBytes)
    throws CodedException2
    {
        // Mode 1 is passed here and for every text send.
        sendChunk(dataBytes, 1);
        waitForResponse();
    }

    /**
     * Sends the specified string as a command and waits for the response.
     *
     * @param command  The protocol command to send.
     * @param commandTerminator Appended to the command.
     * @throws CodedException2       An error occurred sending the command.
     */
    void sendCommand(String command, String commandTerminator)
        throws CodedException2
    {
        sendCommandWithArgs(command, null, commandTerminator);
    }

    /**
     * Sends the specified verb and argument as a command and waits for the
     * response. Nothing is sent when the verb is null.
     *
     * @param verb  Name of the protocol command to send.
     * @param arg  Argument for verb.
     * @param commandTerminator Appended to the command.
     * @throws CodedException2       An error occurred sending the command.
     */
    void sendCommandWithArgs(String verb, String arg, String commandTerminator)
        throws CodedException2
    {
        if (verb != null) {
            if (arg != null && arg.length() > 0) {
                // The verb and the argument are joined with a single space. An empty argument adds
                // nothing.
                verb += ' ' + arg;
            }
            sendText(verb + commandTerminator);
        }
        // The client waits even when nothing was sent, so a pending reply can still be read.
        waitForResponse();
    }

    /**
     * Encodes the specified string and sends it to the connected host.
     *
     * @param text  String to send.
     * @param dataMode The mode that the data bytes should be sent
     *                 (text or binary.)
     * @throws CodedException2 I/O error.
     */
    void sendString(String text, int dataMode)
    throws CodedException2
    {
        sendChunk(StringCodec2.toBytes(text), dataMode);
    }

    /**
     * Sends a text string.
     */
    void sendText(String text)
    throws CodedException2
    {
        sendStringTo(text, null);
    }

    /**
     * Sends the specified string, to the given stream when it is not null.
     */
    void sendStringTo(String text, OutputStream stream)
    throws CodedException2
    {
        sendBytesTo(StringCodec2.toBytes(text),
                    1,
                    stream);
    }

    /**
     * Sends the given bytes.
     */
    public void sendRaw(byte[] bytes)
    throws CodedException2
    {
        sendChunk(bytes, 1);
    }

    /**
     * Sends the specified bytes.
     *
     * @param dataBytes    Bytes to send.
     * @param dataMode     Specifies if the data being sent is ASCII or binary.
     *
     * @throws CodedException2 an I/O exception was encountered.
     */
    @Override
    void sendChunk(byte[] dataBytes, int dataMode)
    throws CodedException2
    {
        writeBlock(dataBytes, 0, dataBytes.length, dataMode, null);
    }

    /**
     * Sends the specified bytes to the specified output stream.
     *
     * @param bytes Data to send.
     * @param dataMode   The mode that the data bytes should be sent
     *                   (text or binary).
     * @param stream     Output stream.
     * @throws CodedException2 An error occurred sending the data.
     */
    void sendBytesTo(byte[] bytes, int dataMode, OutputStream stream)
    throws CodedException2
    {
        writeBlock(bytes, 0, bytes.length, dataMode, stream);
    }

    /**
     * Writes the specified segment of the data to the given stream, or sends
     * it when the stream is null.
     *
     * @param dataBuffer The source of the data to be sent.
     * @param offset  Specifies where to begin reading from the data buffer.
     * @param length  Specifies the number of elements to read.
     * @param dataMode       The mode that the data bytes should be sent
     *                            (text or binary).
     * @param stream         Output stream.
     * @throws CodedException2 An error occurred writing the data.
     */
    void writeBlock(byte[] dataBuffer,
                    int offset,
                    int length,
                    int dataMode,
                    OutputStream stream)
    throws CodedException2
    {
        if (stream != null) {
            // Copy the new data to the stream.
            try {
                stream.write(dataBuffer, offset, length);
                // Only modes other than 1 report progress through onBinaryHint.
                if (dataMode != 1)
                    onBinaryHint(length, dataBuffer);
            } catch (IOException e) {
                // Stream write failures are reported with error 304.
                throw new CodedException2(304, e.getMessage());
            }
        } else {
            sendChunkAt(dataBuffer, offset, length, dataMode);
        }
    }

    /**
     * Connects unless isConnected() reports it is already done.
     */
    void closeConnection()
        throws CodedException2
    {
        // The lock keeps the check and the connection together.
        synchronized (lock) {
            if (isConnected()) {
                return;
            }
            setFlushOnWrite(false);

            buffer.clear();
            doConnect(true, true);
        }
    }

    /**
     * Returns the text up to and including the first line ending before a blank line.
     */
    protected static String extractHeaders(String text)
    {
        if (text == null || text.length() == 0)  return "";
        // add another line in case it wasn't terminated (but still ended early)
        String headers = null;
        // Termination is added so that indexOf always finds a blank line. For example, "A: b"
        // becomes "A: b\r\n\r\n", which gives "A: b\r\n".
        if (text.endsWith("\r")) {
            text = text + "\n\r\n";
        } else {
            text = text + "\r\n\r\n";
        }
        headers = text.substring(0, text.indexOf("\r\n\r\n") + 2);
        return headers;
    }

    /**
     * Base64-decodes the data, hashes it with Md5Hasher keyed by authId, then encodes "userId
     * hexdigest" as the result.
     */
    byte[] computeHmac(byte [] dataValue, String userId, String authId)
    throws CodedException2
    {
        Base64Encoder encoder = new Base64Encoder(null, lock);
        encoder.mode = 1;
        encoder.flags = 0;
        encoder.setInput(dataValue);
        encoder.process(1);
        byte[] digestedDataValue = new Md5Hasher(StringCodec2.toBytes(authId)).hash(encoder.getOutput());
        String digestHex = "";
        for (int i=0; i < digestedDataValue.length; i++) {
            // Each byte becomes two lower-case hex digits. For example, 0x0a gives "0a".
            String hexValue = StringCodec2.toHex(digestedDataValue[i] & 0xff).toLowerCase();
            digestHex += (hexValue.length() == 1 ? "0" + hexValue : hexValue);
        }
        encoder.setInput(StringCodec2.toBytes(userId + " " + digestHex));
        encoder.process(2);
        return encoder.getOutput();
    }

    protected boolean hasOutput()
    {
        return (outputStream != null || outputFileName.length() != 0);
    }

    /**
     * An input stream takes priority over a file. If available() throws, the size counts as 0.
     */
    protected long availableBytes()
    {
        long nbytes = 0;
        if (inputStream != null) {
            try {
                nbytes = inputStream.available();
            } catch (Exception ex) {
                nbytes = 0;
            }
        } else if (inputFile != null && inputFile.length() > 0) {
            File f = new File(inputFile);
            // A missing input file raises error 303.
            if (!f.exists())
                throw new CodedException2(303, "Specified file does not exist.");
            nbytes = f.length();
        }
        return nbytes;
    }

    /**
     * Opens the output file for writing.
     *
     * @param nbytes Byte count passed on when opening the file.
     */
    protected void openOutputFile(long nbytes)
        throws CodedException2
    {
        try {
            outputFileHandle = socketOptions.openFile(outputFileName, nbytes);
        }
        catch (IOException ioex) {
            final CodedException2 returnedFuse =
                new CodedException2(304,
                "Cannot open/write file \"" + outputFileName + "\".");

            // 0 throws, 1 reports through reportError(), anything else ignores the error
            switch (errorPolicy)
            {
                case 0:
                {
                    throw returnedFuse;
                }
                case 1:
                {
                    reportError(new EncodingException(returnedFuse, 304, returnedFuse.getMessage()));
                    break;
                }
                default:
                break;
            }
        }
    }

    /**
     * Writes bytes to the output stream or file.
     *
     * @param buffer Bytes to write.
     */
    protected void writeBytes(byte[] buffer, byte[] trunc)
        throws CodedException2
    {
        writeRange(buffer, 0, buffer.length, trunc);
    }

    /**
     * Writes bytes to the output stream or file.
     *
     * @param dataBuffer Bytes to write.
     */
    protected void writeRange(byte[] dataBuffer, int offset, int length, byte[] trunc)
        throws CodedException2
    {
        if (outputStream != null) {
            try {
                outputStream.write(dataBuffer, offset, length);
                // trunc is written after the data each time and must not be null.
                if (trunc.length > 0)  outputStream.write(trunc);
            } catch (IOException ioex) {
                // After a failed write, the outputs are closed before the error is thrown.
                closeOutputs();
                throw new CodedException2(304, "Cannot write to local stream.");
            }
        } else if (outputFileHandle != null) {
            try {
                outputFileHandle.write(dataBuffer, offset, length);
                if (trunc.length > 0)  outputFileHandle.write(trunc);
            }
            catch (IOException ioex) {
                closeOutputs();
                throw new CodedException2(304, "Cannot write file \"" + outputFileName + "\".");
            }
        }
    }

    /**
     * Closes the output file and stream. The stream is only closed when
     * isCloseStreamAfterTransfer() is set.
     */
    protected void closeOutputs()
    {
        // The output stream supplied by the caller is closed only when isCloseStreamAfterTransfer() is true. The file
        // handle is always closed.
        if (outputStream != null && isCloseStreamAfterTransfer()) {
            try {
                outputStream.close();
            } catch (IOException ex) {
            } finally {
                // release the stream
                outputStream = null;
            }
        }
        if (outputFileHandle != null) {
            try {
                outputFileHandle.close();
            } catch (IOException ex) {
            } finally {
                outputFileHandle = null;
            }
        }
    }

    /**
     * Sends file data.
     *
     * @param path            Input file name.
     * @param dataMode        The mode that the data bytes should be sent.
     * @param fileEncoding    1 wraps the file stream before sending.
     * @param bypassTranscode If true, the data is sent line by line.
     * @exception CodedException2  The file could not be opened or the
     *                               data could not be sent.
     */
    protected void sendFile(String path, int dataMode, int fileEncoding, boolean bypassTranscode)
    throws CodedException2
    {
        sendFileTo(path, dataMode, fileEncoding, bypassTranscode, null);
    }

    /**
     * Sends data from the input stream if one is set, otherwise from the
     * specified file.
     *
     * @param path The file name to read from (only when no input stream is set).
     * @param dataMode The mode that the data bytes should be sent
     *                      (text or binary).
     * @param fileEncoding 1 wraps the file stream before sending.
     * @param bypassTranscode If true, the data is sent line by line.
     * @param stream The stream to write binary data to if specified.
     * @throws CodedException2 The file could not be found or read from,
     *                 or the data transfer could not be begun.
     */
    protected void sendFileTo(String path,
                         int dataMode, int fileEncoding,
                         boolean bypassTranscode, OutputStream stream)
    throws CodedException2
    {
        // An input stream that has been set is used in place of the path.
        if (inputStream == null) {
            readFileAndSend(path, dataMode, fileEncoding, bypassTranscode, stream);
        } else {
            sendStream(inputStream, dataMode, fileEncoding, bypassTranscode, stream);
        }
    }

    protected void readFileAndSend(String path, int dataMode, int fileEncoding, boolean bypassTranscode, OutputStream stream)
    throws CodedException2
    {
        InputStream bufStream = null;
        try {
            bufStream = new BufferedInputStream(new FileInputStream(path));
            if (fileEncoding == 1) {
                bufStream = new DotStuffingInputStream(bufStream);
            }
            sendStream(bufStream, dataMode, fileEncoding, bypassTranscode, stream);
        } catch (IOException ex) {
            throw new CodedException2(303,
                                        "Cannot open file \"" + path + "\".");
        } finally {
            // release the stream when done
            try {
                // If the FileInputStream constructor throws, bufStream is still null here, so the
                // close is skipped by the ignored exception.
                bufStream.close();
            } catch (Exception ex) {
            }
        }
    }

    protected void sendStream(InputStream bufStream, int dataMode, int fileEncoding, boolean bypassTranscode, OutputStream stream)
        throws CodedException2
    {
        try {
            if (bypassTranscode) {
                sendLines(new BufferedReader(new InputStreamReader(bufStream)), dataMode);
            }
            else { // blindly send bytes
                sendBinary(bufStream, dataMode, stream);
            }
        }
        finally {
            // Close the stream now that we're done.
            if (inputStream == null || isCloseStreamAfterTransfer()) {
                try {
                    bufStream.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    private void sendLines(BufferedReader lineStream, int dataMode)
        throws CodedException2
    {
        try {
            String line;
            while ((line = lineStream.readLine()) != null) {
                sendString(line, dataMode);
                // Each line is sent without its line ending, then the delimiter is sent after it.
                sendChunk(getDelimiter(), dataMode);

                synchronized (lock) {
                    processEvents();
                }
            }
        }
        catch (IOException ex) {
            throw new CodedException2(305, "Could not read from file.");
        }
    }

    private void sendBinary(InputStream bufStream, int dataMode, OutputStream stream)
        throws CodedException2
    {
        int bytesRead = 0;
        // The chunk size comes from getOutBufferSize(), or 65536 bytes when that is 0.
        byte[] buffer = new byte[(getOutBufferSize() == 0)
            ? 65536 : getOutBufferSize()];

        while (true) {
            try {
                bytesRead = bufStream.read(buffer, 0, buffer.length);
            } catch (IOException ex) {
                throw new CodedException2(305, ex.getMessage());
            }
            // Stops at end of stream. A read of 0 bytes just loops again.
            if (bytesRead == -1)
                break;

            // write the data out
            writeBlock(buffer, 0, bytesRead, dataMode, stream);
        }
    }

    boolean parseBuffered()
    {
        return parseResponse(true);
    }

    /**
     * Looks for the delimiter given by getDelimiter() in the buffer. When found and
     * consume is set, the text before it becomes the response and both are
     * removed from the buffer.
     */
    boolean parseResponse(boolean consume)
    {
       int ipos = -1;
       int len = 0;
        byte[] text = getDelimiter();
        if (text.length > 0) {
            ipos = buffer.indexOf(text);
            len = text.length;
        }
        // With consume false the buffer is only checked, not changed.
        if (ipos != -1 && consume) {
            responseText = decodeText(buffer.toByteArray(), 0, ipos);
            // The response and its delimiter are removed from the buffer.
            buffer.delete(0, ipos + len);
        }
        return (ipos != -1);
    }

    void waitForResponse()
    throws CodedException2
    {
        // Cleared so the loop below waits for a new response.
        responseText = null;

        // if the buffer contains something, try to parse
        if (buffer.length() > 0) {
            // exit immediately if we have a response
            if (parseBuffered())
                return;
        }

        setFlushOnWrite(true);
        onSocketStep(0);

        while (responseText == null) {
            if (!isConnected()) {
                throw (pendingError == null) ? new CodedException2(32000, "Connection closed.") : pendingError;
            }
            processEvents();
        }
    }

    protected String decodeText(byte[] encodedData, int offset, int length)
    {
        return StringCodec2.toText(encodedData, offset, length);
    }

    @Override
    public void notifyData(byte[] data, boolean posZero)
    {
        // With an empty buffer and posZero set, the whole chunk becomes the response without
        // looking for a delimiter.
        if (buffer.length() == 0 && posZero) {
            responseText = decodeText(data, 0, data.length);
        } else {
            buffer.append(data);
            if (posZero) {
                // Adds the delimiter so that parsing finds the end of the response.
                buffer.appendBytes(StringCodec2.copyOf(getDelimiter()));
            }
            // With no complete response yet, the method returns and keeps waiting.
            if (!parseBuffered())  return;
        }
        setFlushOnWrite(false);
    }

    @Override
    public void onBinaryHint(int nbytes, byte[] buffer)
    {
        if (pendingError == null) {
            byteCount += nbytes;
            onTransferData(0, byteCount, buffer);
        }
    }

    @Override
    public void onStatus(int flags, String text) {
    }

    public void a(int idx, String text) {
    }

    public void onTransferEnded(int flags) {
    }

    public void onTransferData(int idx, long xfer, byte[] buffer) {
    }

    public void b(int idx) {
    }
    /** Takes the failure a worker thread left for the running call, or null when there is none. */
    CodedException2 takeError() {
        EncodingException error = getException();
        return error == null ? null : new CodedException2(error, error.getCode(), error.getMessage());
    }

    /** Ends a call begun with resetState: its timeout stops, and the failure it left is thrown. */
    void finishAction() {
        try {
            throwPendingException();
        } finally {
            cleanup();
        }
    }

}
