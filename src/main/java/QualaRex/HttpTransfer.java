/*
 * Runs a line-based command and reply exchange on top of FirewallControl and moves payload between
 * the connection and local streams or files. Commands are sent with sendCommandWithArg, and
 * waitForResponse then pumps processEvents until notifyData and parseBuffer have cut one
 * delimiter-terminated line out of buffer into result. Uploads go through readFileTo, which reads
 * inputStream when it is set or else the named file, either line by line or in raw blocks;
 * writeChunk sends each piece to the connection or to a given local stream. Received data is
 * written with writeDataWithSuffix to outputStream3 or to the handle opened by openOutputFile, and
 * closeOutput releases both.
 */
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

/**
 * A line-oriented command/response transfer over FirewallControl. Input comes from inputStream or
 * inputFile; output goes to outputStream3 or to a file handle opened from outputFile.
 */
public class HttpTransfer extends FirewallControl {

    protected static final byte[] SPACE = StringCodec2.toBytes(" "), DASH = StringCodec2.toBytes("-");
    /**
     * Holds received bytes not yet consumed; parseBuffer cuts complete delimiter-terminated lines
     * from its front.
     */
    protected ByteArrayBuilder buffer = new ByteArrayBuilder();

    /**
     * The last complete reply line. waitForResponse sets it to null and loops until notifyData or
     * parseBuffer fills it.
     */
    protected String result = null;
    protected InputStream inputStream = null;
    protected String inputFile = "";
    protected String outputFile = "";
    /**
     * Chooses how openOutputFile handles an open failure: 0 throws, 1 passes the error to
     * reportError, 2 drops it.
     */
    protected int errorMode = 0;
    protected OutputStream outputStream3 = null;
    
    /** File handle*/
    private RandomAccessFile outputFileHandle = null; 
    
    /**
     * A port value compared with the remote port when the auth mode has to be inferred.
     */
    int state2 = 0;
    protected int mode;

    /**
     * A running byte count that onBinaryHint adds to and passes on to onChunk.
     */
    long totalBytes = 0;
    protected ProgressTracker[] chunks = { new ProgressTracker(), new ProgressTracker() };
    
    // constructor
    HttpTransfer(Object socketFactory, Object secureFactory) {
        this(socketFactory, null, secureFactory);
    }
    
    HttpTransfer(Object socketFactory, Socket socket, Object secureFactory) {
        super(socketFactory, socket, secureFactory);
        
        setSocketTimeout(60);
        setSingleLineMode(true);
    }

    @Override
    void updateActiveAuthMode() {
        activeAuthMode = getAuthMode();
        
        // An auth mode of 0 means the mode is chosen from the port: 2 when the remote port equals
        // state2 (for example both 990), otherwise 1.
        if (activeAuthMode == 0) {
            activeAuthMode = getRemotePort() == state2 ? 2 : 1;
        }
    }
    
    // properties
    public int getMode() {
        return mode;
    }
    public void setMode(int mode) {
        this.mode = mode;
    }
    
    public String getResult() {
        // Never returns null, so callers see an empty string before any reply arrives.
        return result != null ? result : "";
    }
 
    public String getOutputFile() {
        return outputFile;
    }
    
    public void setOutputFile(String file) {
        outputFile = StringCodec2.nullToEmpty(file);
        // A non-empty file name clears any output stream, while an empty one leaves it in place.
        // setOutputStream2 does not clear outputFile, but writeDataWithSuffix prefers the stream
        // whenever one is set.
        if (outputFile.length() != 0) {
            outputStream3 = null;
        }
    }
    
    public void setOutputStream2(OutputStream stream) {
        outputStream3 = stream;
    }
    
    public String getInputFile() {
        return inputFile;
    }
    
    public void setInputFile(String file) {
        inputFile = StringCodec2.nullToEmpty(file);
        // The same rule applies to input: a named file replaces the stream. readFileTo and
        // getAvailableBytes read the stream in preference to the file when both are set.
        if (inputFile.length() != 0) {
            this.inputStream = null;
        }
    }
    
    public void setInputStream(InputStream stream) {
        inputStream = stream;
    }
    
    // implementation
    @Override
    void resetState() {
        super.resetState();
        
        // secureState is set after the base reset so that it overwrites whatever value the base
        // reset left.
        secureState = 1;
    }
    
    /**
     * Sends the data in mode 1, then blocks until one reply line is in result.
     */
    void writeAndFlush(byte[] data) throws EncodingException {
        sendChunk(data, 1);
        waitForResponse();
    }
    
    void sendCommand(String cmd, String args) throws EncodingException {
        sendCommandWithArg(cmd, null, args);
    }
    
    void sendCommandWithArg(String cmd, String arg, String endOfLine) throws EncodingException {
        // With a null command nothing is written, but a reply is still awaited, which reads a line
        // the peer sends on its own. A non-empty arg is joined with one space (USER and bob give
        // USER bob), and endOfLine is appended unchanged.
        if (cmd != null) {
            if (arg != null && arg.length() > 0) {
                cmd += " " + arg;
            }
            
            writeLine(cmd + endOfLine);
        }

        waitForResponse();
    }
    
    void writeText(String str, int transferMode) throws EncodingException {
        sendChunk(StringCodec2.toBytes(str), transferMode);
    }
    
    /**
     * A null stream makes writeChunk send over the connection, always in mode 1.
     */
    void writeLine(String str) throws EncodingException {
        writeTextTo(str, null);
    }
    
    void writeTextTo(String str, OutputStream os) throws EncodingException {
        writeBytesTo(StringCodec2.toBytes(str), 1 ,os);
    }
    
    void writeBytes2(byte[] data) throws EncodingException {
        sendChunk(data, 1); 
    }
    
    @Override
    void sendChunk(byte[] data, int transferMode) throws EncodingException {
        writeChunk(data, 0, data.length, transferMode, null);
    }
    
    void writeBytesTo(byte[] data, int encoding, OutputStream os) throws EncodingException {
        writeChunk(data, 0, data.length, encoding, os);  
    }

    /**
     * With a local stream, the bytes go there and, for modes other than 1, are counted through
     * onBinaryHint; an IOException becomes error 304. Without a stream they are sent with
     * sendChunkAt.
     */
    void writeChunk(byte[] data, int offset, int len, int transferMode,OutputStream os) throws EncodingException {
        if (os != null) {
            try {
                os.write(data, offset, len);
                if (transferMode != 1) {
                    onBinaryHint(len, data);
                }
            } catch (IOException e) { 
                throw new EncodingException(304, e.getMessage()); 
            }          
        } else {
            sendChunkAt(data, offset, len, transferMode);
        }
    }
    
    void finish() throws EncodingException {
        // Runs under lock and does nothing when already connected. Otherwise it turns off
        // flush-on-write and drops unread bytes before doConnect, so leftover data cannot later be
        // parsed as a reply.
        synchronized (lock) {
            if (isConnected()) {
                return;
            }
            setFlushOnWrite(false);
            buffer.clear();
            doConnect(true, true);
        }
    }
    
    protected static String extractHeaders(String headers) {
        if (headers == null || headers.length() == 0) {
            return "";
        }

        // A blank-line terminator is appended so indexOf always finds one, and the text up to and
        // including the CRLF before the first blank line is returned. For A: 1\r\nB: 2 the result
        // is A: 1\r\nB: 2\r\n. A trailing \r is completed to \r\n, and an earlier blank line in
        // the input cuts the result off there.
        headers = headers.endsWith("\r") ? headers + "\n\r\n"
                : headers + "\r\n\r\n";
        int end = headers.indexOf("\r\n\r\n");
        return headers.substring(0, end + 2);
    }
    
    byte[] computeHmac(byte[] dataToHmac, String algoID, String key) throws EncodingException {
        // Makes two passes through one CipherStream. The data is processed with step 1, and that
        // output is scrambled with Md5Scrambler under the key and rendered as lowercase hex. Then
        // algoID, a space and the hex are processed with step 2 and returned.
        CipherStream helper = new CipherStream(null, lock);
        helper.mode = 1;
        helper.setLineWrapping(false);
        helper.write(dataToHmac);
        helper.process(1);
        
        byte[] keyBytes = StringCodec2.toBytes(key);
        byte[] digest = new Md5Scrambler(keyBytes).scramble(helper.readAll());
        StringBuilder buffer = new StringBuilder();
        for (int i = 0, len = digest.length; i < len; i++) {
            // Each byte is masked to 0-255 and padded to two hex digits, so 10 becomes 0a rather
            // than a.
            String byteStr = StringCodec2.toHex(digest[i] & 0xFF).toLowerCase();
            buffer.append(byteStr.length() == 1 ? "0" + byteStr : byteStr);
        }
        
        helper.write(StringCodec2.toBytes(algoID + " " + buffer.toString()));
        helper.process(2);
        
        return helper.readAll();
    }
    
    // internals
    protected boolean hasOutput() {
        // True when either a stream or a file name is set, even if the file has not been opened
        // yet.
        return outputStream3 != null || outputFile.length() != 0;
    }
    
    protected long getAvailableBytes() {
        // Uses a stream's available() count, or 0 if that throws. Otherwise it uses a named file's
        // length, with error 303 when the file does not exist. With neither source set the result
        // is 0.
        if (inputStream != null) {
            try {
                return inputStream.available();
            } catch (Exception e) {
                return 0;
            }
        }
        
        if (inputFile != null && inputFile.length() > 0) {
            File file = new File(inputFile);
            if (!file.exists()) {
                throw new EncodingException(303, "Specified file does not exist.");
            } else {
                return file.length();
            }
        }
        
        return 0;
    }
    
    /**
     * Opens the output file named by outputFile.
     * @param append value passed on to the file opener
     * @throws EncodingException If the file cannot be opened and errorMode is 0
     */
    protected void openOutputFile(long append) throws EncodingException {
        try {
            outputFileHandle = socketOptions.openFile(outputFile, append);
        } catch (IOException e) {
            EncodingException err = new EncodingException(304, "Cannot open/write file \"" + outputFile + "\".");
            // With errorMode 1 or 2 the method returns without a new handle. If no handle and no
            // stream are set, writeDataWithSuffix then writes nothing.
            switch(errorMode) {
                case 0:
                    throw err;
                case 1:
                    reportError(err);
                    break;
                case 2:
                    // just eat the error
                    break;
            }
            
        }
    }
    
    protected void writeData(byte data[], byte[] suffix) throws EncodingException {
        writeDataWithSuffix(data, 0, data.length, suffix);
    }
    
    /**
     * suffix must not be null; pass an empty array when there is no suffix. A write failure closes
     * the output before error 304 is thrown.
     */
    protected void writeDataWithSuffix(byte[] data, int start, int length, byte[] suffix) throws EncodingException {
        if (outputStream3 != null) {
            try {
                outputStream3.write(data, start, length);
                if (suffix.length > 0) {
                    outputStream3.write(suffix);
                }
            } catch (IOException ioe) {
                closeOutput();
                throw new EncodingException(304, "Cannot write to local stream.");
            }
        } else {
            if (outputFileHandle != null) {
                try {
                    outputFileHandle.write(data, start, length);
                    if (suffix.length > 0) {
                        outputFileHandle.write(suffix);
                    }
                } catch (IOException ioe) {
                    closeOutput();
                    throw new EncodingException(304, "Cannot write file \"" + 
                            outputFile + "\".");
                }
            }
        }
    }
       
    /**
     * An output stream is closed only when isCloseStreamAfterTransfer allows it; otherwise it
     * stays open and assigned. The file handle is always closed. Close errors are ignored, and
     * each reference is nulled after its close.
     */
    protected void closeOutput() {
        // output stream
        if (outputStream3 != null && isCloseStreamAfterTransfer()) {
            try {
                outputStream3.close();
            } catch (IOException ioe) {
                // just consume it
            } finally {
                outputStream3 = null;
            }
        }
        
        // file handle
        if (outputFileHandle != null ) {
            try {
                outputFileHandle.close();
            } catch (IOException ioe) {
                // just consume it
            } finally {
                outputFileHandle = null;
            }
        }
    }
    
    protected void readFile(String fileName, int transferMode, int textEncoding, boolean bAsText) throws EncodingException {
        readFileTo(fileName, transferMode, textEncoding, bAsText, null);
    }
    
    protected void readFileTo(String fileName, int transferMode, int textEncoding, boolean bAsText, OutputStream os) throws EncodingException {
        // A set inputStream takes priority, and fileName is then ignored.
        if (inputStream == null) {
            openAndReadFile(fileName, transferMode, textEncoding, bAsText, os);
        } else {
            readStream(inputStream, transferMode, textEncoding, bAsText, os);
        }
    }
    
    protected void openAndReadFile(String fileName, int httpMode, int textEncoding, boolean bAsText, OutputStream to) throws EncodingException {
        InputStream fs = null;
        
        try {
            fs = new BufferedInputStream(new FileInputStream(fileName));
            // Mode 1 wraps the file in a DotStuffingInputStream (SMTP dot-stuffing) before reading.
            if (textEncoding == 1) {
                fs = new DotStuffingInputStream(fs);
            }

            readStream(fs, httpMode, textEncoding, bAsText, to);
        } catch (IOException ioe) {
            throw new EncodingException(303, "Cannot open file \"" + fileName + "\".");
        } finally {
            // If opening the file failed, fs is still null; the catch absorbs that case as well as
            // close errors.
            try { fs.close(); } catch (Exception e) { }
        }
    }
    
    protected void readStream(InputStream fs, int httpMode, int encoding, boolean bAsText, OutputStream to) throws EncodingException {
        try { 
            // Text mode reads lines with the platform default charset, while binary mode copies
            // raw blocks. The finally closes streams opened from a file, and closes a caller's
            // inputStream only when isCloseStreamAfterTransfer is true.
            if (bAsText) {
                readLines(new BufferedReader(new InputStreamReader(fs)), httpMode);
            } else {
               readBytes(fs, httpMode, to);
            }
        } finally { 
            // close streams passed in 
            if (inputStream == null || isCloseStreamAfterTransfer()) {
                try { fs.close(); } catch (Exception e) { }
            } 
        }  
    }
    
    /**
     * Sends through sendChunk, so in text mode data always goes over the connection, even if a
     * local stream was passed to readStream.
     */
    private void readLines(BufferedReader reader, int transferMode) throws EncodingException {
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Each line goes out with its terminator replaced by the delimiter. Events are
                // polled between lines so replies keep being handled.
                writeText(line, transferMode);
                sendChunk(getDelimiter(), transferMode);
                synchronized (lock) {
                    processEvents();
                }
            }
        } catch (IOException ioe) {
            throw new EncodingException(305, "Could not read from file.");
        }
    }
    
    private void readBytes(InputStream fs, int httpMode, OutputStream os) throws EncodingException {
        // The block size is getOutBufferSize, or 65536 when that is 0. The loop ends only at end
        // of stream, when read returns -1.
        byte[] buf = new byte[getOutBufferSize() == 0 ? 65536 : getOutBufferSize()];
        int read = 0;
        do {
            try {
                read = fs.read(buf, 0, buf.length);
            } catch (IOException e) {
                throw new EncodingException(305, e.getMessage());
            }
            if (read != -1) {
                writeChunk(buf, 0, read, httpMode, os);
            } else {
                break;
            }
        } while(true);
    }
    
    boolean processBuffer() {
        return parseBuffer(true);
    }
    
    boolean parseBuffer(boolean bDelete) {
        int pos = -1;
        int deleteCount = 0;
        byte[] delimiter = getDelimiter();
        
        if (delimiter.length > 0) { 
            pos = buffer.indexOf(delimiter);
            deleteCount = delimiter.length;
        }
        
        if (pos != -1 && bDelete) {
            // For a buffer holding 250 OK\r\n220 and the delimiter \r\n, result becomes 250 OK and
            // the buffer keeps 220. An empty delimiter never matches, and with bDelete false the
            // method only tests for a line.
            result = bytesToString(buffer.toByteArray(), 0, pos);
            buffer.delete(0, pos + deleteCount); 
        }
        
        return pos != -1;
    }
    
    void waitForResponse() throws EncodingException {
        result = null;
        // Lines already buffered by an earlier notifyData are consumed first, without touching the
        // socket.
        if (buffer.length() > 0) {
            if (processBuffer()) {
                return;
            }
        }
        
        // Otherwise flush-on-write is enabled and events are pumped until result is set. A lost
        // connection raises the pending error, or error 32000 when none is stored.
        setFlushOnWrite(true);
        onSocketStep(0);
        
        while (result == null) {
            if (!isConnected()) {
                throw pendingError == null ? new EncodingException(32000, "Connection closed.") : 
                                             pendingError;
            }

            processEvents();
        }
    }
    
    protected String bytesToString(byte[] input, int offset, int length) {
        return StringCodec2.toText(input, offset, length);
    }
    
    @Override
    public void notifyData(byte[] data, boolean complete) {    
        // A complete chunk arriving with nothing buffered becomes the result whole, with no
        // delimiter search. Otherwise the chunk is buffered, and a complete chunk gets a delimiter
        // appended so its end counts as a line end. Only the first line is taken; the rest waits
        // for the next waitForResponse.
        if (buffer.length() == 0 && complete) {
            result = bytesToString(data, 0 , data.length);  
        } else {
            buffer.append(data);
            
            if (complete) {
                buffer.appendBytes(StringCodec2.copyOf(getDelimiter()));
            }  
            
            if (!processBuffer()) {
                return;
            }
        }      
        
        // Flush-on-write is turned off once a reply line is available. While no line is complete
        // it stays as waitForResponse set it.
        setFlushOnWrite(false);  
        return;
    }
    
    @Override
    public void onBinaryHint(int total, byte[] data) {
        // Bytes are counted only while no error is pending, and onChunk receives the running total
        // with type 0.
        if (pendingError == null) {
            totalBytes += total;
            onChunk(0, totalBytes, data); 
        }
    }
    
    /**
     * Empty hooks for subclasses to override.
     */
    public void onChunk(int type, long total, byte[] data) {
    }
    
    public void onProgress(int total) {
    }
    
    public void onLine(int type, String line) {
    }
    
    public void onStatus(int code, String status) {
    }
    
    public void fireTransferStart(int validationCode) {
    }
}
