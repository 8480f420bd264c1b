package QualaRex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.zip.CRC32;

    public class CryptoContext extends SocketOwner {
        public static final int FORMAT_0 = 0; // uuencode
        public static final int FORMAT_1 = 1; // base64
        public static final int FORMAT_2 = 2; // qp
        public static final int FORMAT_3 = 3; // percent
        public static final int FORMAT_4 = 4; // ISO-2022-JP
        public static final int FORMAT_5 = 5; // yenc
        public static final int FORMAT_6 = 6; // digest MD5
        public static final int FORMAT_7 = 7; // digest SHA-1
        public static final int FORMAT_8 = 8; // hex
        public static final int FORMAT_9 = 9; // XML entities
        public static final int FORMAT_10 = 10; // HMAC (message digest)
        public static final int FORMAT_11 = 11;
        public static final int FORMAT_12 = 12;
        static final int PHASE_0 = 0, PHASE_1 = 1, PHASE_2 = 2;

        public static final int OPTION_1 = 1;
        public static final int OPTION_3 = 3;
        public static final int OPTION_4 = 4;
        public static final int OPTION_5 = 5;
        public static final int OPTION_6 = 6;
        public static final int OPTION_7 = 7;
        public static final int OPTION_8 = 8;
        public static final int OPTION_9 = 9;
        public static final int OPTION_10 = 10;
        public static final int OPTION_19 = 19;
        public static final int WARNING_AVAILABLE_NOT_SUPPORTED = 20;

        private static final int MARK_ONE = 1;
        private static final int MARK_TWO = 2;
        private static final int MARK_THREE = 3;

        private static final String MD5_NAME = "MD5";
        private static final String SHA1_NAME = "SHA1";

        private byte[] hmacKey = EMPTY_BYTES;
        private String hmacAlgorithm = SHA1_NAME;

        private int controlState = 0;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        private int progressStep = 1;
        private int progressCount = 1;
        private int totalBytes = 0;
        private boolean progressEnabled = true;

        private boolean overwrite = false;
        protected int format = FORMAT_0;
        private String fileName = "";
        private String permissions = "755";
        private byte[] rawData = EMPTY_BYTES;
        private byte[] encodedData = EMPTY_BYTES;
        private String firstPath = "";
        private String secondPath = "";
        private InputStream inputSource = null;
        private OutputStream outputSource = null;
        private boolean closeInput = false;
        private boolean closeOutput = false;
        private boolean usingFiles = false;
        private int lineLength = 76;
        private boolean strict = false;
        private long maxFileSize = 0;
        int bufferIndex = 0;
        int inIndex = -1, outIndex = -1;
        byte[][] lineBuffers = null;
        byte[] chunkBuffer = null, lineBuffer = null;
        private static final int STATUS_IDLE = 0;
        private static final int STATUS_BUSY = 1;
        private static final int STATUS_DONE = 2;
        private static final int TYPE_ONE = 1;
        private static final int TYPE_TWO = 2;
        private static final int TYPE_THREE = 3;
        private long maxChunkSize = 0;
        private int lineWidth = 128;
        private int verifyMode = MARK_TWO;
        private int resultCount = 0;
        private WhoisListener listener = null;
        /** Base64 alphabet and decoding table */
        private static final char BASE64_ENCODE_TABLE[] = new char[64];
        private static final byte BASE64_DECODE_TABLE[] = new byte[128];
        private static final int BASE64_DECODE_TABLE_SIZE = BASE64_DECODE_TABLE.length;

        public CryptoContext(Object listener, Object owner) {
            super(owner);
            if (listener instanceof WhoisListener)
                this.listener = (WhoisListener) listener;
            lineBuffers = new byte[STATUS_IDLE + MARK_TWO][];
            lineBuffers[STATUS_IDLE] = new byte[100];
            lineBuffers[STATUS_DONE - STATUS_BUSY] = new byte[100];
            chunkBuffer = new byte[62 + 1];
            lineBuffer = lineBuffers[bufferIndex];
            initTables();
        }

        @Override
        protected String handleSetting(Setting setting) throws ErrorUtil {
            if (setting.isNamed("MaxFileSize")) {
                if (setting.isGet())
                    return "" + getMaxFileSize();
                setMaxFileSize(setting.getLong());
            } else if (setting.isNamed("HMACKey")) {
                if (setting.isGet())
                    return getHmacKey();
                setHmacKey(setting.getString());
            } else if (setting.isNamed("HMACAlgorithm")) {
                if (setting.isGet())
                    return getHmacAlgorithm();
                setHmacAlgorithm(setting.getString());
            } else if (setting.isNamed("Base64LineLength")) {
                if (setting.isGet())
                    return "" + getLineLength();
                setLineLength(setting.getInt());
            } else
                return super.handleSetting(setting);
            return "";
        }

        public void reset() {
            inputSource = null;
            outputSource = null;
            rawData = encodedData = EMPTY_BYTES;
            secondPath = firstPath = "";
        }

        public void decode() throws ErrorUtil {
            run(1);
        }

        public void encode() throws ErrorUtil {
            run(2);
        }

        public int getProgressStep() {
            return progressStep;
        }

        public void setProgressStep(int progressStep) {
            this.progressStep = progressStep > -1 ? progressStep : 0;
        }

        public boolean isProgressEnabled() {
            return progressEnabled;
        }

        public void setProgressEnabled(boolean progressEnabled) {
            this.progressEnabled = progressEnabled;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName != null ? fileName : "";
        }

        public void setEncodedData(byte[] encodedData) {
            encodedData = StringCodec2.nonNull(encodedData);
            setEncodedData(encodedData, STATUS_IDLE, encodedData.length);
        }

        public void setEncodedData(byte[] encodedData, int iOffset, int len) {
            this.encodedData = StringCodec2.copyRange(encodedData, iOffset, len);
        }

        public byte[] getEncodedData() {
            return encodedData;
        }

        public void setRawData(byte[] rawData) {
            rawData = StringCodec2.nonNull(rawData);
            setRawData(rawData, STATUS_IDLE, rawData.length);
        }

        public void setRawData(byte[] rawData, int iOffset, int len) {
            this.rawData = StringCodec2.copyRange(rawData, iOffset, len);
        }

        public byte[] getRawData() {
            return rawData;
        }

        public void setSecondPath(String secondPath) {
            this.secondPath = secondPath;
        }

        public String getSecondPath() {
            return secondPath;
        }

        public void setFirstPath(String firstPath) {
            this.firstPath = firstPath;
        }

        public String getFirstPath() {
            return firstPath;
        }

        public void setInputStream(InputStream inputStream) {
            this.inputSource = inputStream;
        }

        public void setOutputStream(OutputStream outputStream) {
            this.outputSource = outputStream;
        }

        public boolean isOverwrite() {
            return overwrite;
        }

        public void setOverwrite(boolean ovw) {
            overwrite = ovw;
        }

        public boolean isStrict() {
            return strict;
        }

        public void setStrict(boolean strict) throws ErrorUtil {
            this.strict = strict;
        }

        public int getFormat() {
            return format;
        }

        public void setFormat(int format) {
            this.format = format;
        }

        public int getLineLength() {
            return lineLength;
        }

        public void setLineLength(int lineLength) {
            this.lineLength = lineLength;
        }

        public long getMaxFileSize() {
            return maxFileSize;
        }

        public void setMaxFileSize(long maxFileSize) throws ErrorUtil {
            this.maxFileSize = maxFileSize;
        }

        public String getHmacKey() {
            return StringCodec2.bytesToString(hmacKey);
        }

        public void setHmacKey(String hmacKey) {
            if (hmacKey != null && hmacKey.length() != 0) {
                this.hmacKey = StringCodec2.stringToBytes(hmacKey);
                if (this.hmacKey.length > 2
                        && this.hmacKey[0] == '0'
                        && (this.hmacKey[1] == 'x' || this.hmacKey[1] == 'X')) {
                    this.hmacKey = hexDecode(this.hmacKey, 2,
                            this.hmacKey.length - 2);
                }
            } else
                this.hmacKey = EMPTY_BYTES;
        }

        public String getHmacAlgorithm() {
            return hmacAlgorithm;
        }

        public void setHmacAlgorithm(String hmacAlgorithm) {
            this.hmacAlgorithm = hmacAlgorithm;
        }

        public String getPermissions() {
            return permissions;
        }

        public void setPermissions(String permissions) {
            this.permissions = permissions != null ? permissions : "";
        }

        public int getVerifyMode() {
            return verifyMode;
        }

        public void setVerifyMode(int verifyMode) {
            this.verifyMode = verifyMode;
        }

        public long getMaxChunkSize() {
            return maxChunkSize;
        }

        public void setMaxChunkSize(long maxChunkSize) {
            this.maxChunkSize = maxChunkSize < 0 ? 0 : maxChunkSize;
        }

        public int getLineWidth() {
            return lineWidth;
        }

        public void setLineWidth(int lineWidth) {
            this.lineWidth = lineWidth <= 0 ? 128 : lineWidth;
        }

        private String refillBuffer(int iOffset, int availableBytes) throws IOException, ErrorUtil {
            System.arraycopy(chunkBuffer, iOffset, chunkBuffer, STATUS_IDLE, availableBytes);
            iOffset = inputStream.read(chunkBuffer, availableBytes, 62 + 1 - availableBytes);
            if (iOffset == -1)
                iOffset = 0;
            return StringCodec2.rangeToAscii(chunkBuffer, STATUS_IDLE, iOffset + availableBytes);
        }

        String readUuHeader() throws IOException, ErrorUtil {
            StringBuffer hNameline2lBuffer = null;
            String newContent = refillBuffer(0, 0);
            int iIndex, State = STATUS_BUSY;

            loop:
            while (true) {
                switch (State) {
                    case STATUS_BUSY: { // Looking for "begin "
                        if ((iIndex = newContent.indexOf("begin ")) != -1) {
                            State = STATUS_DONE;
                            newContent = refillBuffer(iIndex + 6,
                                    newContent.length() - (iIndex + 6));
                        } else {
                            newContent = refillBuffer(newContent.length() - 5, 5);
                            if (newContent.length() == 5)
                                throw new ErrorUtil(1,
                                        "Protocol error.");
                        }
                        break;
                    }

                    case STATUS_DONE: { // Looking for file permissions
                        if ((iIndex = newContent.indexOf(' ')) != -1) {
                            permissions = newContent.substring(
                                    STATUS_IDLE, iIndex);
                            State = MARK_THREE;
                            int iLen2Read = newContent.length() - (iIndex + 1);
                            hNameline2lBuffer = new StringBuffer();
                            newContent = refillBuffer(iIndex + 1, iLen2Read);
                        } else
                            State = STATUS_BUSY;
                        break;
                    }

                    case MARK_THREE: { // Looking for file name (line 2)
                        if ((iIndex = newContent.indexOf('\n')) != -1) {
                            refillBuffer(iIndex + 1,
                                    newContent.length() - (iIndex + 1));
                            if (newContent.indexOf("\r\n") + 1 == iIndex) // Locate the LF and take preceding CR into the substring as well.
                                iIndex--;
                            String hNameline2 = hNameline2lBuffer.toString() + newContent.substring(STATUS_IDLE, iIndex);
                            if (fileName.endsWith(FILE_SEPARATOR))
                                fileName += hNameline2;
                            else
                                fileName = hNameline2;
                            break loop; // done
                        } else {
                            iIndex = newContent.length();
                            hNameline2lBuffer.append(newContent.substring(STATUS_IDLE, iIndex - 1));
                            newContent = refillBuffer(iIndex - 1, 1);
                            if (newContent.length() == 1)
                                throw new ErrorUtil(1,
                                        "Protocol error.");
                        }
                    }
                }
            }
            return fileName;
        }

        private void openOutputFile(String fileName) throws ErrorUtil {
            File path, file = new File(fileName);
            if (!overwrite && file.exists())
                throw new ErrorUtil(8,
                        "File \"" + fileName + "\" exists and Overwrite is set to false.");
            if (!file.exists()) {
                if ((path = file.getParentFile()) != null)
                    path.mkdirs();
            }
            try {
                outputStream = new FileOutputStream(fileName);
            } catch (java.io.IOException e) {
                if (file.exists())
                    throw new ErrorUtil(4,
                            "Cannot open file \"" + fileName + "\".");
                else
                    throw new ErrorUtil(3,
                            "Cannot create file \"" + fileName + "\".");
            }
        }

        private static boolean isInsideFolder(String baseFolder, String path) throws IOException {
            File base = new File(baseFolder.length() > 0 ? baseFolder : ".").getCanonicalFile();
            File target = new File(path).getCanonicalFile();
            String prefix = base.getPath();
            if (!prefix.endsWith(File.separator))
                prefix += File.separator;
            return target.getPath().startsWith(prefix);
        }

        private void openRotatingFile(String fileName) throws ErrorUtil {
            outputStream = new SplitFileOutputStream(fileName, maxFileSize, overwrite);
        }

        private void closeStreams() {
            try {
                if (closeInput && inputStream != null)
                    inputStream.close();
            } catch (IOException ex) {
            }
            try {
                if (closeOutput && outputStream != null)
                    outputStream.close();
            } catch (IOException ex) {
            }
            inputStream = null;
            outputStream = null;
        }

        public int getResultCount() {
            return resultCount;
        }

        public boolean isIdle() {
            return controlState == STATUS_IDLE;
        }

        public int getControlState() {
            return controlState;
        }

        public void run(int runMode) throws ErrorUtil {
            execute(runMode);
        }

        private void execute(int runState) throws ErrorUtil {
            synchronized (lock) {
                if (controlState != STATUS_IDLE)
                    throw new ErrorUtil(9, "Control is busy.");
                controlState = runState;
            }
            if (progressStep != 0)
                notifyProgress(STATUS_IDLE);
            progressCount = STATUS_BUSY;

            try {
                inputStream = inputSource;
                outputStream = outputSource;
                closeInput = closeOutput = false;

                switch (runState) {
                    case 1: { // Decode
                        // Determine input stream.
                        if (inputStream == null) {
                            if (firstPath.length() > 0)
                                inputStream = new NumberedFileInputStream(firstPath);
                            else
                                inputStream = new ByteArrayInputStream(rawData);
                            closeInput = true;
                        }

                        // Determine output stream.
                        String baseFolder = fileName.endsWith(FILE_SEPARATOR) ? fileName : "";
                        if (format == FORMAT_0) { // uuencoded, check the name line
                            fileName = readUuHeader();
                        }
                        if (outputStream == null) {
                            if (secondPath.length() > 0) {
                                openOutputFile(secondPath);
                                usingFiles = true;
                            } else if (format == FORMAT_0 && fileName.length() > 0) {
                                if (!isInsideFolder(baseFolder, fileName))
                                    throw new ErrorUtil(3,
                                            "Cannot create file \"" + fileName + "\".");
                                openOutputFile(fileName);
                                usingFiles = true;
                            } else
                                outputStream = new ByteArrayOutputStream();
                            closeOutput = true;
                        }

                        // Number of bytes the stream contains.
                        if (progressStep != 0) {
                            try {
                                totalBytes = inputStream.available();
                            } catch (Exception E) {
                                fireWarning(WARNING_AVAILABLE_NOT_SUPPORTED, "The specified stream does not support Available().");
                                totalBytes = 0;
                            }
                        }

                        // Switch on decode format.
                        switch (format) {
                            case FORMAT_0: // uuencode
                            {
                                decodeUuencode();
                                break;
                            }
                            case FORMAT_1: // base64
                            {
                                decodeBase64();
                                break;
                            }
                            case FORMAT_2: // qp
                            {
                                decodeQp();
                                break;
                            }
                            case FORMAT_3: // percent
                            {
                                decodePercent();
                                break;
                            }
                            case FORMAT_4: // X-Japanese
                            {
                                decodeJapanese();
                                break;
                            }
                            case FORMAT_5: // yEnc
                            {
                                decodeYenc();
                                break;
                            }
                            case FORMAT_8: // hex
                            {
                                decodeHex();
                                break;
                            }
                            case FORMAT_9: // XML entities
                            {
                                decodeXmlEntities();
                                break;
                            }
                            default:
                                throw new ErrorUtil(19,
                                        "The current format does not support decoding.");
                        }
                        if (inputStream instanceof NumberedFileInputStream)
                            resultCount = ((NumberedFileInputStream) inputStream).getFileCount();
                        if (outputStream instanceof ByteArrayOutputStream)
                            encodedData = ((ByteArrayOutputStream) outputStream).toByteArray();
                        break;
                    }

                    case 2: { // Encode
                        // Determine input stream.
                        if (inputStream == null) {
                            if ((new File(secondPath)).exists()) {
                                try {
                                    inputStream = new FileInputStream(secondPath);
                                } catch (FileNotFoundException fnfe) {
                                    throw new ErrorUtil(4,
                                            "Cannot open file \"" + secondPath + "\".");
                                }
                            } else
                                inputStream = new ByteArrayInputStream(encodedData);
                            closeInput = true;
                        }

                        // Determine output stream.
                        if (outputStream == null) {
                            if (firstPath.length() > 0) {
                                resultCount = STATUS_IDLE;
                                openRotatingFile(firstPath);
                                usingFiles = true;
                            } else {
                                outputStream = new ByteArrayOutputStream();
                            }
                            closeOutput = true;
                        }

                        // Number of bytes the stream contains.
                        if (progressStep != 0) {
                            try {
                                totalBytes = inputStream.available();
                            } catch (Exception E) {
                                fireWarning(WARNING_AVAILABLE_NOT_SUPPORTED, "The specified stream does not support Available().");
                                totalBytes = 0;
                            }
                        }

                        // Switch on encode format.
                        switch (format) {
                            case FORMAT_0: { // uuencoding
                                if (usingFiles && fileName.length() == 0)
                                    fileName = firstPath;
                                else if (!usingFiles && fileName.length() == 0)
                                    throw new ErrorUtil(7,
                                            "No FileName is provided.");
                                encodeUuencode();
                                break;
                            }
                            case FORMAT_1: { // Base64
                                encodeBase64();
                                break;
                            }
                            case FORMAT_2: { // Quoted-Printable
                                encodeQp();
                                break;
                            }
                            case FORMAT_3: { // Percent
                                encodePercent();
                                break;
                            }
                            case FORMAT_4: { // X-Japanese
                                encodeJapanese();
                                break;
                            }
                            case FORMAT_5: { // yenc
                                encodeYenc();
                                break;
                            }
                            case FORMAT_6: { // digest MD5
                                digest(MD5_NAME);
                                break;
                            }
                            case FORMAT_7: { // digest SHA-1
                                digest(SHA1_NAME);
                                break;
                            }
                            case FORMAT_8: { // Hexadecimal
                                encodeHex();
                                break;
                            }
                            case FORMAT_9: { // XML entities
                                encodeXmlEntities();
                                break;
                            }
                            case FORMAT_10: { // HMAC (message digest)
                                hmacCompute();
                                break;
                            }
                        }
                        if (outputStream instanceof SplitFileOutputStream)
                            resultCount = ((SplitFileOutputStream) outputStream).getPartCount();
                        if (outputStream instanceof ByteArrayOutputStream)
                            rawData = ((ByteArrayOutputStream) outputStream).toByteArray();
                        break;
                    }
                }
            } catch (IOException E) {
                throw new ErrorUtil(E);
            } finally {
                closeStreams();
                controlState = STATUS_IDLE;
                usingFiles = false;
            }
        }

        private void reportProgress() throws ErrorUtil {
            if (progressStep != 0 && totalBytes != 0 && progressEnabled) {
                try {
                    int iProcent = (int) ((totalBytes - inputStream.available()) * 100L / totalBytes);
                    while (iProcent >= (progressStep * progressCount)) {
                        notifyProgress(progressStep * progressCount);
                        progressCount++;
                    }
                } catch (IOException E) {
                    throw new ErrorUtil(5,
                            "Cannot read from input stream.");
                }
            }
        }

        /**
         * Fills the Base64 encoding and decoding tables.
         */
        void initTables() {
            int i = 0;
            /** Read-only BASE64 encoding table */
            BASE64_ENCODE_TABLE[i++] = 'A';
            BASE64_ENCODE_TABLE[i++] = 'B';
            BASE64_ENCODE_TABLE[i++] = 'C';
            BASE64_ENCODE_TABLE[i++] = 'D';
            BASE64_ENCODE_TABLE[i++] = 'E';
            BASE64_ENCODE_TABLE[i++] = 'F';
            BASE64_ENCODE_TABLE[i++] = 'G';
            BASE64_ENCODE_TABLE[i++] = 'H';
            BASE64_ENCODE_TABLE[i++] = 'I';
            BASE64_ENCODE_TABLE[i++] = 'J';
            BASE64_ENCODE_TABLE[i++] = 'K';
            BASE64_ENCODE_TABLE[i++] = 'L';
            BASE64_ENCODE_TABLE[i++] = 'M';
            BASE64_ENCODE_TABLE[i++] = 'N';
            BASE64_ENCODE_TABLE[i++] = 'O';
            BASE64_ENCODE_TABLE[i++] = 'P';
            BASE64_ENCODE_TABLE[i++] = 'Q';
            BASE64_ENCODE_TABLE[i++] = 'R';
            BASE64_ENCODE_TABLE[i++] = 'S';
            BASE64_ENCODE_TABLE[i++] = 'T';
            BASE64_ENCODE_TABLE[i++] = 'U';
            BASE64_ENCODE_TABLE[i++] = 'V';
            BASE64_ENCODE_TABLE[i++] = 'W';
            BASE64_ENCODE_TABLE[i++] = 'X';
            BASE64_ENCODE_TABLE[i++] = 'Y';
            BASE64_ENCODE_TABLE[i++] = 'Z';
            BASE64_ENCODE_TABLE[i++] = 'a';
            BASE64_ENCODE_TABLE[i++] = 'b';
            BASE64_ENCODE_TABLE[i++] = 'c';
            BASE64_ENCODE_TABLE[i++] = 'd';
            BASE64_ENCODE_TABLE[i++] = 'e';
            BASE64_ENCODE_TABLE[i++] = 'f';
            BASE64_ENCODE_TABLE[i++] = 'g';
            BASE64_ENCODE_TABLE[i++] = 'h';
            BASE64_ENCODE_TABLE[i++] = 'i';
            BASE64_ENCODE_TABLE[i++] = 'j';
            BASE64_ENCODE_TABLE[i++] = 'k';
            BASE64_ENCODE_TABLE[i++] = 'l';
            BASE64_ENCODE_TABLE[i++] = 'm';
            BASE64_ENCODE_TABLE[i++] = 'n';
            BASE64_ENCODE_TABLE[i++] = 'o';
            BASE64_ENCODE_TABLE[i++] = 'p';
            BASE64_ENCODE_TABLE[i++] = 'q';
            BASE64_ENCODE_TABLE[i++] = 'r';
            BASE64_ENCODE_TABLE[i++] = 's';
            BASE64_ENCODE_TABLE[i++] = 't';
            BASE64_ENCODE_TABLE[i++] = 'u';
            BASE64_ENCODE_TABLE[i++] = 'v';
            BASE64_ENCODE_TABLE[i++] = 'w';
            BASE64_ENCODE_TABLE[i++] = 'x';
            BASE64_ENCODE_TABLE[i++] = 'y';
            BASE64_ENCODE_TABLE[i++] = 'z';
            BASE64_ENCODE_TABLE[i++] = '0';
            BASE64_ENCODE_TABLE[i++] = '1';
            BASE64_ENCODE_TABLE[i++] = '2';
            BASE64_ENCODE_TABLE[i++] = '3';
            BASE64_ENCODE_TABLE[i++] = '4';
            BASE64_ENCODE_TABLE[i++] = '5';
            BASE64_ENCODE_TABLE[i++] = '6';
            BASE64_ENCODE_TABLE[i++] = '7';
            BASE64_ENCODE_TABLE[i++] = '8';
            BASE64_ENCODE_TABLE[i++] = '9';
            BASE64_ENCODE_TABLE[i++] = '+';
            BASE64_ENCODE_TABLE[i++] = '/';

            /** Read-only BASE64 decoding table (ASCII 0 - ASCII 122) */
            i = 0;
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 0
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 1
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 2
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 3
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 4
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 5
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 6
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 7
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 8
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 9
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 10
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 11
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 12
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 13
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 14
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 15
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 16
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 17
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 18
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 19
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 20
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 21
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 22
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 23
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 24
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 25
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 26
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 27
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 28
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 29
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 30
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 31
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 32
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 33
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 34
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 35
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 36
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 37
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 38
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 39
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 40
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 41
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 42
            BASE64_DECODE_TABLE[i++] = 62; // 43
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 44
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 45
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 46
            BASE64_DECODE_TABLE[i++] = 63; // 47
            BASE64_DECODE_TABLE[i++] = 52; // 48
            BASE64_DECODE_TABLE[i++] = 53; // 49
            BASE64_DECODE_TABLE[i++] = 54; // 50
            BASE64_DECODE_TABLE[i++] = 55; // 51
            BASE64_DECODE_TABLE[i++] = 56; // 52
            BASE64_DECODE_TABLE[i++] = 57; // 53
            BASE64_DECODE_TABLE[i++] = 58; // 54
            BASE64_DECODE_TABLE[i++] = 59; // 55
            BASE64_DECODE_TABLE[i++] = 60; // 56
            BASE64_DECODE_TABLE[i++] = 61; // 57
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 58
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 59
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 60
            BASE64_DECODE_TABLE[i++] = 99; // 61
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 62
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 63
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 64
            BASE64_DECODE_TABLE[i++] = 0; // 65
            BASE64_DECODE_TABLE[i++] = 1; // 66
            BASE64_DECODE_TABLE[i++] = 2; // 67
            BASE64_DECODE_TABLE[i++] = 3; // 68
            BASE64_DECODE_TABLE[i++] = 4; // 69
            BASE64_DECODE_TABLE[i++] = 5; // 70
            BASE64_DECODE_TABLE[i++] = 6; // 71
            BASE64_DECODE_TABLE[i++] = 7; // 72
            BASE64_DECODE_TABLE[i++] = 8; // 73
            BASE64_DECODE_TABLE[i++] = 9; // 74
            BASE64_DECODE_TABLE[i++] = 10; // 75
            BASE64_DECODE_TABLE[i++] = 11; // 76
            BASE64_DECODE_TABLE[i++] = 12; // 77
            BASE64_DECODE_TABLE[i++] = 13; // 78
            BASE64_DECODE_TABLE[i++] = 14; // 79
            BASE64_DECODE_TABLE[i++] = 15; // 80
            BASE64_DECODE_TABLE[i++] = 16; // 81
            BASE64_DECODE_TABLE[i++] = 17; // 82
            BASE64_DECODE_TABLE[i++] = 18; // 83
            BASE64_DECODE_TABLE[i++] = 19; // 84
            BASE64_DECODE_TABLE[i++] = 20; // 85
            BASE64_DECODE_TABLE[i++] = 21; // 86
            BASE64_DECODE_TABLE[i++] = 22; // 87
            BASE64_DECODE_TABLE[i++] = 23; // 88
            BASE64_DECODE_TABLE[i++] = 24; // 89
            BASE64_DECODE_TABLE[i++] = 25; // 90
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 91
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 92
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 93
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 94
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 95
            BASE64_DECODE_TABLE[i++] = (byte) -1; // 96
            BASE64_DECODE_TABLE[i++] = 26; // 97
            BASE64_DECODE_TABLE[i++] = 27; // 98
            BASE64_DECODE_TABLE[i++] = 28; // 99
            BASE64_DECODE_TABLE[i++] = 29; // 100
            BASE64_DECODE_TABLE[i++] = 30; // 101
            BASE64_DECODE_TABLE[i++] = 31; // 102
            BASE64_DECODE_TABLE[i++] = 32; // 103
            BASE64_DECODE_TABLE[i++] = 33; // 104
            BASE64_DECODE_TABLE[i++] = 34; // 105
            BASE64_DECODE_TABLE[i++] = 35; // 106
            BASE64_DECODE_TABLE[i++] = 36; // 107
            BASE64_DECODE_TABLE[i++] = 37; // 108
            BASE64_DECODE_TABLE[i++] = 38; // 109
            BASE64_DECODE_TABLE[i++] = 39; // 110
            BASE64_DECODE_TABLE[i++] = 40; // 111
            BASE64_DECODE_TABLE[i++] = 41; // 112
            BASE64_DECODE_TABLE[i++] = 42; // 113
            BASE64_DECODE_TABLE[i++] = 43; // 114
            BASE64_DECODE_TABLE[i++] = 44; // 115
            BASE64_DECODE_TABLE[i++] = 45; // 116
            BASE64_DECODE_TABLE[i++] = 46; // 117
            BASE64_DECODE_TABLE[i++] = 47; // 118
            BASE64_DECODE_TABLE[i++] = 48; // 119
            BASE64_DECODE_TABLE[i++] = 49; // 120
            BASE64_DECODE_TABLE[i++] = 50; // 121
            BASE64_DECODE_TABLE[i++] = 51; // 122
        }

        private boolean addLineEnds = true;

        public boolean isAddLineEnds() {
            return addLineEnds;
        }

        public void setAddLineEnds(boolean addLineEnds) {
            this.addLineEnds = addLineEnds;
        }

        /**
         * Base64-encodes the input stream, breaking the output after lineLength characters.
         */
        void encodeBase64() throws IOException {
            byte[] buffer = new byte[3];
            int bytesRead, n = STATUS_IDLE;
            while (true) {
                bytesRead = inputStream.read(buffer);
                reportProgress();
                switch (bytesRead) {
                    case -1:
                        return;
                    case 3: {
                        outputStream.write(BASE64_ENCODE_TABLE[(buffer[0] >>> 2) & 0x3F]);
                        outputStream.write(BASE64_ENCODE_TABLE[((buffer[0] << 4) & 0x30) + ((buffer[1] >>> 4) & 0xf)]);
                        outputStream.write(BASE64_ENCODE_TABLE[((buffer[1] << 2) & 0x3c) + ((buffer[2] >>> 6) & 0x3)]);
                        outputStream.write(BASE64_ENCODE_TABLE[buffer[2] & 0x3F]);
                        break;
                    }
                    case MARK_TWO: {
                        outputStream.write(BASE64_ENCODE_TABLE[(buffer[0] >>> 2) & 0x3F]);
                        outputStream.write(BASE64_ENCODE_TABLE[((buffer[0] << 4) & 0x30) + ((buffer[1] >>> 4) & 0xf)]);
                        outputStream.write(BASE64_ENCODE_TABLE[(buffer[1] << 2) & 0x3c]);
                        outputStream.write('=');
                        break;
                    }
                    case STATUS_BUSY: {
                        outputStream.write(BASE64_ENCODE_TABLE[(buffer[0] >>> 2) & 0x3F]);
                        outputStream.write(BASE64_ENCODE_TABLE[(buffer[0] << 4) & 0x30]);
                        outputStream.write('=');
                        outputStream.write('=');
                        break;
                    }
                    default:
                        break;
                }

                n += 4;
                if (n == lineLength) {
                    if (addLineEnds) {
                        outputStream.write(CR);
                        outputStream.write(LF);
                    }
                    n = STATUS_IDLE;
                }
            }
        }

        /**
         * Decodes Base64 from the input stream until it is exhausted.
         *
         * @throws IOException  Failed reading or writing data
         * @throws ErrorUtil Failed decoding data
         */
        void decodeBase64()
                throws IOException, ErrorUtil {
            byte[] hDecodedData = new byte[4];
            byte[] afInput = new byte[65536];
            int iAvail = STATUS_IDLE, iInputRead = STATUS_IDLE, iByte;
            int iThrown;
            do {
                iThrown = STATUS_IDLE;
                while (iThrown < 4) {
                    if (iAvail >= iInputRead) {
                        iAvail = STATUS_IDLE;
                        iInputRead = inputStream.read(afInput);
                    }
                    reportProgress();
                    if (iInputRead > STATUS_IDLE) {
                        iByte = afInput[iAvail++];
                        if (iByte >= 0 && iByte < BASE64_DECODE_TABLE_SIZE) {
                            if (BASE64_DECODE_TABLE[iByte] < 0)
                                continue;
                            hDecodedData[iThrown++] = BASE64_DECODE_TABLE[iByte];
                        }
                    } else {
                        return;
                    }
                }

                // 99 marks a '=' padding character
                iByte = hDecodedData[3] == 'c' ? hDecodedData[2] == 'c' ? 1 : 2 : 3;
                switch (iByte) {
                    case MARK_ONE:
                        outputStream.write(((hDecodedData[0] << 2) | (hDecodedData[1] >>> 4)) & 0xFF);
                        break;

                    case MARK_TWO:
                        outputStream.write(((hDecodedData[0] << 2) | (hDecodedData[1] >>> 4)) & 0xFF);
                        outputStream.write(((hDecodedData[1] << 4) | (hDecodedData[2] >>> 2)) & 0xFF);
                        break;

                    case MARK_THREE:
                        outputStream.write(((hDecodedData[0] << 2) | (hDecodedData[1] >>> 4)) & 0xFF);
                        outputStream.write(((hDecodedData[1] << 4) | (hDecodedData[2] >>> 2)) & 0xFF);
                        outputStream.write(((hDecodedData[2] << 6) | hDecodedData[3]) & 0xFF);
                        break;

                    default:
                        break;
                }
            } while (true);
        }

        boolean isSafeChar(char a) {
            return a < 32 || a >= 128 ? true : safeChars[a - 32];
        }

        void setSafeChar(char chr, boolean b) {
            if (chr >= 32 && chr < 128)
                safeChars[chr - 32] = b;
        }

        void setSafeChars(boolean[] safeArray) {
            safeChars = safeArray;
        }

        void encodePercent() throws IOException, ErrorUtil {
            char[] digits = upperCase ? HEX_UPPER : HEX_LOWER;
            byte[] buffer = new byte[4096];
            byte[] hPct = new byte[3];
            int i, iBytesRead;
            byte b;
            hPct[STATUS_IDLE] = '%';
            while ((iBytesRead = inputStream.read(buffer, STATUS_IDLE, buffer.length)) > STATUS_IDLE) {
                for (i = STATUS_IDLE; i < iBytesRead; i++) {
                    b = buffer[i];
                    if (b < 32 || b >= 128 || !safeChars[b - 32]) {
                        hPct[MARK_ONE] = (byte) digits[(b >> 4) & 0xf];
                        hPct[MARK_TWO] = (byte) digits[b & 0xf];
                        outputStream.write(hPct, 0, MARK_THREE);
                    } else
                        outputStream.write(buffer[i]);
                }
                reportProgress();
            }
        }

        void decodePercent() throws IOException, ErrorUtil {
            ByteArrayBuilder hPct = new ByteArrayBuilder();
            int iByte, iBytesRead;
            byte[] buffer = new byte[1000];
            while ((iBytesRead = inputStream.read(buffer)) != -1) {
                reportProgress();
                hPct.append(buffer, STATUS_IDLE, iBytesRead);
            }
            String sPercent = StringCodec2.bytesToAscii(hPct.toByteArray());
            for (int i = 0; i < sPercent.length(); i++) {
                char chr = sPercent.charAt(i);
                iByte = chr;
                if (chr == '%') {
                    try {
                        iByte = Integer.parseInt(sPercent.substring(i + 1, i + 3), 16);
                        i += 2;
                    } catch (Exception e) {
                    }
                } else if (chr == '+') {
                    iByte = 32;
                }
                outputStream.write(iByte);
            }
        }

        void encodeJapanese() throws IOException, ErrorUtil {
            ByteArrayBuilder hPct = new ByteArrayBuilder();
            int iBytesRead;
            byte[] buffer = new byte[1000];
            while ((iBytesRead = inputStream.read(buffer)) != -1) {
                reportProgress();
                hPct.append(buffer, STATUS_IDLE, iBytesRead);
            }
            outputStream.write(StringCodec2.encodeCharset(
                    StringCodec2.bytesToString(hPct.toByteArray()), "ISO-2022-JP"));
        }

        void decodeJapanese() throws IOException, ErrorUtil {
            ByteArrayBuilder hPct = new ByteArrayBuilder();
            int iBytesRead;
            byte[] buffer = new byte[1000];
            while ((iBytesRead = inputStream.read(buffer)) != -1) {
                reportProgress();
                hPct.append(buffer, STATUS_IDLE, iBytesRead);
            }
            outputStream.write(StringCodec2.stringToBytes(
                    StringCodec2.decodeCharset(hPct.toByteArray(), "ISO-2022-JP")));
        }

        void encodeUuencode() throws IOException, ErrorUtil {
            outputStream.write(StringCodec2.stringToBytes("begin " + permissions + " " + fileName + "\r\n"));
            int iBytesRead, n;
            while ((iBytesRead = inputStream.read(chunkBuffer, 0, 45)) != -1) {
                reportProgress();
                chunkBuffer[iBytesRead] = chunkBuffer[iBytesRead + 1] = '\u0000';
                lineBuffer[0] = (byte) (iBytesRead + 32);
                for (inIndex = STATUS_IDLE, outIndex = MARK_ONE;
                     inIndex < iBytesRead;
                        inIndex += MARK_THREE) {
                    n = ((chunkBuffer[inIndex] & 0xFF) >>> 2);
                    lineBuffer[outIndex++] = (byte) (n == 0 ? 0x60 : n + 32);
                    n = ((chunkBuffer[inIndex] & 0x3) << 4) | ((chunkBuffer[inIndex + 1] & 0xFF) >>> 4);
                    lineBuffer[outIndex++] = (byte) (n == 0 ? 0x60 : n + 32);
                    n = ((chunkBuffer[inIndex + 1] & 0xF) << 2) | ((chunkBuffer[inIndex + 2] & 0xFF) >>> 6);
                    lineBuffer[outIndex++] = (byte) (n == 0 ? 0x60 : n + 32);
                    n = chunkBuffer[inIndex + 2] & 0x3F;
                    lineBuffer[outIndex++] = (byte) (n == 0 ? 0x60 : n + 32);
                }
                lineBuffer[outIndex++] = (byte) '\r';
                lineBuffer[outIndex++] = (byte) '\n';
                outputStream.write(lineBuffer, STATUS_IDLE, outIndex);
            }
            outputStream.write(StringCodec2.stringToBytes("`\r\nend\r\n"));
        }

        void decodeUuencode() throws IOException, ErrorUtil {
            // iNotAMarker is set once a shorter line or the end of input was seen
            int n, iNotAMarker = 0, iLineLength, iMinLineLength = Short.MAX_VALUE;
            try {
                while (chunkBuffer[0] != 0x60) {
                    iLineLength = chunkBuffer[0] - 32;
                    if (iLineLength < iMinLineLength) {
                        if (iMinLineLength == Short.MAX_VALUE)
                            iMinLineLength = iLineLength;
                        else
                            iNotAMarker = MARK_ONE;
                    }
                    inIndex = MARK_ONE;
                    outIndex = STATUS_IDLE;
                    while (outIndex < iLineLength) {
                        n = (chunkBuffer[inIndex++] == 0x60 ? 0 : chunkBuffer[inIndex - 1] - 32) << 2;
                        int sixBits = chunkBuffer[inIndex++] == 0x60 ? 0 : chunkBuffer[inIndex - 1] - 32;
                        lineBuffer[outIndex++] = (byte) (n + (sixBits >>> 4));
                        n = sixBits << 4;
                        sixBits = chunkBuffer[inIndex++] == 0x60 ? 0 : chunkBuffer[inIndex - 1] - 32;
                        lineBuffer[outIndex++] = (byte) (n + (sixBits >>> 2));
                        n = sixBits << 6;
                        sixBits = chunkBuffer[inIndex++] == 0x60 ? 0 : chunkBuffer[inIndex - 1] - 32;
                        lineBuffer[outIndex++] = (byte) (n + sixBits);
                    }
                    outputStream.write(lineBuffer, STATUS_IDLE, iLineLength);
                    if (chunkBuffer[inIndex] == '\n') {
                        inIndex++;
                    } else if (chunkBuffer[inIndex] == '\r' && chunkBuffer[inIndex + 1] == '\n') {
                        inIndex += MARK_TWO;
                    }
                    if (inIndex < 62 + 1)
                        System.arraycopy(chunkBuffer, inIndex, chunkBuffer, STATUS_IDLE, 62 + 1 - inIndex);
                    n = inputStream.read(chunkBuffer, 62 + 1 - inIndex, inIndex);
                    reportProgress();
                    if (n <= STATUS_IDLE) {
                        if (iNotAMarker != 0) {
                            break;
                        }
                        iNotAMarker = 1;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException E) {
                throw new ErrorUtil(1,
                        "Protocol error.");
            }
        }

        private static boolean isQpSafe(int ch) {
            return (ch >= 32 && ch <= 60) || (ch >= 62 && ch <= 126) || ch == '\t';
        }

        private void flushQpLine() throws IOException {
            int lastWord, iSoftTermIndex = 75;
            bufferIndex = MARK_ONE - bufferIndex;
            byte[] nextLineBuffer = lineBuffers[bufferIndex];
            if (outIndex > (75 + 1)) { // use soft-term style
                for (int i = 73; i < outIndex - 2; i++) {
                    if (lineBuffer[i] == '=') {
                        iSoftTermIndex = i;
                        break;
                    }
                }
                outIndex -= iSoftTermIndex;
                System.arraycopy(lineBuffer, iSoftTermIndex, nextLineBuffer, STATUS_IDLE, outIndex);
                lineBuffer[iSoftTermIndex++] = (byte) '=';
            } else if (outIndex > STATUS_IDLE) {
                iSoftTermIndex = outIndex;
                outIndex = STATUS_IDLE;
                lastWord = lineBuffer[iSoftTermIndex - MARK_ONE];
                if (lastWord == ' ' || lastWord == '\t') { // replace last byte
                    lineBuffer[iSoftTermIndex - MARK_ONE] = (byte) '=';
                    lineBuffer[iSoftTermIndex++] = (byte) HEX_UPPER[(lastWord >> 4) & 0xf];
                    lineBuffer[iSoftTermIndex++] = (byte) HEX_UPPER[lastWord & 0xf];
                }
            } else {
                iSoftTermIndex = STATUS_IDLE;
            }
            lineBuffer[iSoftTermIndex++] = (byte) '\r';
            lineBuffer[iSoftTermIndex++] = (byte) '\n';
            outputStream.write(lineBuffer, STATUS_IDLE, iSoftTermIndex);
            lineBuffer = nextLineBuffer;
        }

        void encodeQp() throws IOException, ErrorUtil {
            int inData = inputStream.read(), nextData = '\n';
            outIndex = STATUS_IDLE;
            while (inData != -1) {
                if (inData == '\r' && (nextData = inputStream.read()) == '\n') { // CRLF
                    reportProgress();
                    flushQpLine();
                    inData = inputStream.read();
                    reportProgress();
                    continue;
                }
                if (isQpSafe(inData)) {
                    lineBuffer[outIndex++] = (byte) inData;
                } else { // encode
                    lineBuffer[outIndex++] = (byte) '=';
                    lineBuffer[outIndex++] = (byte) HEX_UPPER[(inData >> 4) & 0xf];
                    lineBuffer[outIndex++] = (byte) HEX_UPPER[inData & 0xf];
                }
                if (outIndex > (75 + 1)) {
                    flushQpLine();
                }
                if (nextData == '\n') { // lone LF
                    inData = inputStream.read();
                } else {
                    inData = nextData;
                }
                reportProgress();
                nextData = '\n';
            }
            // final line without trailing line break
            if (outIndex > STATUS_IDLE) {
                outputStream.write(lineBuffer, STATUS_IDLE, outIndex);
            }
        }

        void decodeQp() throws IOException, ErrorUtil {
            decodeQpWith(false);
        }

        void decodeQpWith(boolean allowInvalid) throws IOException, ErrorUtil {
            int inData, inData1, inData2, i;
            byte[] hexBytes = new byte[MARK_TWO];
            while ((inData = inputStream.read()) != -1) {
                reportProgress();
                if (inData != '=') {
                    outputStream.write(inData);
                    continue;
                }
                if ((inData1 = inputStream.read()) == -1) {
                    // Done
                    break;
                }
                reportProgress();
                if (inData1 == '=') { // second '=' must be followed by CRLF
                    i = inputStream.read(hexBytes);
                    reportProgress();
                    if (i != MARK_TWO) {
                        throw new ErrorUtil(1, "Protocol error.");
                    }
                    if (hexBytes[STATUS_IDLE] != '\r' || hexBytes[MARK_ONE] != '\n') {
                        throw new ErrorUtil(1, "Protocol error.");
                    }
                    if ((inData1 = inputStream.read()) == -1) {
                        // truncated escape
                        throw new ErrorUtil(1, "Protocol error.");
                    }
                    reportProgress();
                }
                hexBytes[STATUS_IDLE] = (byte) (inData1);
                if ((inData2 = inputStream.read()) == -1) {
                    // truncated escape
                    throw new ErrorUtil(1, "Protocol error.");
                }
                hexBytes[MARK_ONE] = (byte) inData2;
                reportProgress();
                if (hexBytes[STATUS_IDLE] == '\r' && hexBytes[MARK_ONE] == '\n') {
                    // soft term
                    continue;
                }
                try {
                    i = Integer.parseInt(StringCodec2.bytesToAscii(hexBytes), 16);
                    outputStream.write(i);
                } catch (NumberFormatException e) {
                    if (allowInvalid) {
                        outputStream.write(StringCodec2.asciiToBytes("="));
                        outputStream.write(hexBytes);
                    } else {
                        throw new ErrorUtil(1, "Protocol error.");
                    }
                }
            }
        }

        void digest(String algorithm) throws ErrorUtil {
            try {
                MessageDigest md = MessageDigest.getInstance(algorithm);
                byte[] buffer = new byte[2048];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    reportProgress();
                    md.update(buffer, STATUS_IDLE, read);
                }
                outputStream.write(md.digest());
            } catch (Exception e) {
                throw new ErrorUtil(e);
            }
        }

        public void setUpperCase(boolean upperCase) {
            this.upperCase = upperCase;
        }

        boolean[] safeChars =
                {
                        false, // " ", 32
                        false, // "!", 33
                        false, // "\"", 34
                        false, // #, 35
                        false, // $, 36
                        false, // %, 37
                        false, // &, 38
                        false, // ', 39
                        false, // (, 40
                        false, // ), 41
                        true, // *, 42
                        false, // +, 43
                        false, // ,, 44
                        true, // -, 45
                        true, // ., 46
                        false, // /, 47
                        true, // 0, 48
                        true, // 1, 49
                        true, // 2, 50
                        true, // 3, 51
                        true, // 4, 52
                        true, // 5, 53
                        true, // 6, 54
                        true, // 7, 55
                        true, // 8, 56
                        true, // 9, 57
                        false, // :, 58
                        false, // ;, 59
                        false, // <, 60
                        false, // =, 61
                        false, // >, 62
                        false, // ?, 63
                        true, // @, 64
                        true, // A, 65
                        true, // B, 66
                        true, // C, 67
                        true, // D, 68
                        true, // E, 69
                        true, // F, 70
                        true, // G, 71
                        true, // H, 72
                        true, // I, 73
                        true, // J, 74
                        true, // K, 75
                        true, // L, 76
                        true, // M, 77
                        true, // N, 78
                        true, // O, 79
                        true, // P, 80
                        true, // Q, 81
                        true, // R, 82
                        true, // S, 83
                        true, // T, 84
                        true, // U, 85
                        true, // V, 86
                        true, // W, 87
                        true, // X, 88
                        true, // Y, 89
                        true, // Z, 90
                        false, // [, 91
                        false, // \, 92
                        false, // ], 93
                        false, // ^, 94
                        true, // _, 95
                        false, // `, 96
                        true, // a, 97
                        true, // b, 98
                        true, // c, 99
                        true, // d, 100
                        true, // e, 101
                        true, // f, 102
                        true, // g, 103
                        true, // h, 104
                        true, // i, 105
                        true, // j, 106
                        true, // k, 107
                        true, // l, 108
                        true, // m, 109
                        true, // n, 110
                        true, // o, 111
                        true, // p, 112
                        true, // q, 113
                        true, // r, 114
                        true, // s, 115
                        true, // t, 116
                        true, // u, 117
                        true, // v, 118
                        true, // w, 119
                        true, // x, 120
                        true, // y, 121
                        true, // z, 122
                        false, // {, 123
                        false, // |, 124
                        false, // }, 125
                        false, // ~, 126
                        false, // DEL, 127
                };

        private boolean upperCase = false;
        private static final char[] HEX_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        private static final char[] HEX_UPPER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        private void encodeHex() throws ErrorUtil {
            try {
                byte[] inBuffer = new byte[4096];
                byte[] outBuffer = new byte[inBuffer.length*MARK_TWO];
                int inLen, iConvertedLen = 0;
                while ((inLen = inputStream.read(inBuffer, 0, inBuffer.length)) > 0) {
                    reportProgress();
                    iConvertedLen = hexEncodeInto(inBuffer, 0, outBuffer, 0, inLen, upperCase);
                    outputStream.write(outBuffer, STATUS_IDLE, iConvertedLen);
                }
            } catch (Exception E) {
                throw new ErrorUtil(E);
            }
        }

        /**
         * Encodes a binary buffer to characters.
         * @param inData Binary data
         * @param upperCase true, encode to upper case HEX.
         * @return Hexadecimal data
         */
        public static byte[] hexEncode(byte[] inData, boolean upperCase) {
            return hexEncode(inData, 0, inData.length, upperCase);
        }

        /**
         * Encodes a binary buffer to characters.
         * @param inData Binary data
         * @param inOffset Data offset in the buffer
         * @param inLen Data length
         * @param upperCase true, encode to upper case HEX.
         * @return Hexadecimal data
         */
        public static byte[] hexEncode(byte[] inData, int inOffset, int inLen, boolean upperCase) {
            if (inOffset+inLen > inData.length)
                inLen = inData.length-inOffset;
            byte[] outData = new byte[inLen*MARK_TWO];
            hexEncodeInto(inData, inOffset, outData, 0, inLen, upperCase);
            return outData;
        }

        public static int hexEncodeInto(byte[] inData, int inOffset, byte[] outBuffer, int outOffset, int inLen, boolean upperCase) {
            if (inOffset+inLen > inData.length)
                inLen = inData.length-inOffset;
            if (outOffset+inLen*MARK_TWO > outBuffer.length)
                inLen = (outBuffer.length-outOffset)/MARK_TWO;
            char hex[] = upperCase ? HEX_UPPER : HEX_LOWER;
            int inIndex = inOffset, inLimit = inOffset+inLen;
            for (; inIndex < inLimit; inIndex++) {
                int b = inData[inIndex];
                outBuffer[outOffset++] = (byte)hex[(b >> 4)&0xf];
                outBuffer[outOffset++] = (byte)hex[b&0xf];
            }
            return inLen*MARK_TWO;
        }

        private void decodeHex() throws ErrorUtil {
            hexDecodeStream(inputStream, outputStream, this);
        }

        /**
         * Decodes characters to a binary buffer
         * @param inData hexadecimal data
         * @return Binary data
         */
        public static byte[] hexDecode(byte[] inData) {
            return hexDecode(inData, 0, inData.length);
        }

        /**
         * Decodes characters to a binary buffer
         * @param inData hexadecimal data
         * @param inOffset Data offset in the buffer
         * @param inLen Data length
         * @return Binary data
         */
        public static byte[] hexDecode(byte[] inData, int inOffset, int inLen) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayInputStream in = new ByteArrayInputStream(inData, inOffset, inLen);
            try {
                hexDecodeStream(in, out, null);
                return out.toByteArray();
            } finally {
                try {out.close();} catch (IOException e) {}
            }
        }

        public static void hexDecodeStream(InputStream in, OutputStream out, CryptoContext context) {
            try {
                int iReadLen, iUnused = STATUS_IDLE;
                byte[] inBuffer = new byte[4096];
                byte[] outBuffer = new byte[inBuffer.length/MARK_TWO];

                while ((iReadLen = in.read(inBuffer)) > STATUS_IDLE) {
                    if (iReadLen%MARK_TWO != 0) {
                        throw new ErrorUtil(1, "Invalid HEX-encoded data.");
                    }
                    if (context != null)
                        context.reportProgress();
                    iReadLen = hexDecodeInto(inBuffer, STATUS_IDLE, outBuffer, STATUS_IDLE, iReadLen);
                    out.write(outBuffer, STATUS_IDLE, iReadLen);
                }
            } catch (Exception e) {
                throw new ErrorUtil(e);
            }
        }

        private static int hexDecodeInto(byte[] inBuffer, int inOffset, byte[] outBuffer, int outOffset, int inLen) {
            int inIndex, outIndex = STATUS_IDLE;
            for (inIndex = STATUS_IDLE; inIndex < inLen; inIndex += MARK_TWO, outIndex++) {
                outBuffer[outOffset+outIndex] = (byte)((
                    inBuffer[inOffset+inIndex] -
                        (inBuffer[inOffset+inIndex] > 0x60 ? 0x57 : (inBuffer[inOffset+inIndex] > 0x40 ? 0x37 : 0x30))
                        << 4) & 0xF0);
                outBuffer[outOffset+outIndex] |= (byte)((
                    inBuffer[inOffset+inIndex+1] -
                        (inBuffer[inOffset+inIndex+1] > 0x60 ? 0x57 : (inBuffer[inOffset+inIndex+1] > 0x40 ? 0x37 : 0x30))
                ) & 0xF);
            }
            return outIndex;
        }

        public static byte hexByte(byte[] inData, int inIndex) {
            byte[] outData = new byte[1];
            hexDecodeInto(inData, inIndex, outData, 0, 2);
            return outData[0];
        }

        private void decodeXmlEntities() throws IOException, ErrorUtil {
            ByteArrayBuilder hPct = new ByteArrayBuilder();
            int iBytesRead;
            byte[] buffer = new byte[1000];
            while ((iBytesRead = inputStream.read(buffer)) != -1) {
                reportProgress();
                hPct.append(buffer, STATUS_IDLE, iBytesRead);
            }

            String sX = StringCodec2.bytesToAscii(hPct.toByteArray());
            StringBuffer rawb = new StringBuffer(), rawbe = new StringBuffer();
            boolean rawc = false;

            // Replace "&...;" entities
            for (int i = 0; i < sX.length(); i++) {
                char chr = sX.charAt(i);
                if (rawc) { // inside an entity
                    if (chr == ';') {
                        String rawbs = rawbe.toString();
                        if (rawbs.startsWith("#"))
                            rawb.append((char) Integer.parseInt(rawbs.substring(1)));
                        else if (rawbs.equalsIgnoreCase("lt"))
                            rawb.append('<');
                        else if (rawbs.equalsIgnoreCase("gt"))
                            rawb.append('>');
                        else if (rawbs.equalsIgnoreCase("apos"))
                            rawb.append('\'');
                        else if (rawbs.equalsIgnoreCase("quot"))
                            rawb.append('\"');
                        else if (rawbs.equalsIgnoreCase("amp"))
                            rawb.append('&');
                        else if (rawbs.equalsIgnoreCase("gt"))
                            rawb.append('>');
                        rawc = false;
                        rawbe.setLength(0);
                    } else
                        rawbe.append(chr);
                } else {
                    if (chr == '&')
                        rawc = true;
                    else
                        rawb.append(chr);
                }
            }
            if (rawbe.length() > 0) {
                rawb.append(rawbe.toString());
            }
            sX = rawb.toString();
            outputStream.write(
                    StringCodec2.stringToBytes(sX));
        }

        private void encodeXmlEntities() throws IOException, ErrorUtil {
            ByteArrayBuilder hPct = new ByteArrayBuilder();
            int iBytesRead;
            byte[] buffer = new byte[1000];
            while ((iBytesRead = inputStream.read(buffer)) != -1) {
                reportProgress();
                hPct.append(buffer, STATUS_IDLE, iBytesRead);
            }

            String rawb, sX = StringCodec2.bytesToString(hPct.toByteArray());
            if (sX == null)
                return;

            // Encode some characters into decimal entities.
            StringBuffer sXAll = new StringBuffer(sX.length());
            for (int i = 0; i < sX.length(); i++) {
                char a = sX.charAt(i);
                if ((a > 127)) { // always encode
                    sXAll.append("&#" + (int) a + ";");
                } else if (a < 32 && (a == '\t' || a == '\n' || a == '\r')) {
                    sXAll.append(a);
                } else {
                    switch (a) {
                        case '&':
                            sXAll.append("&amp;");
                            break;
                        case '<':
                            sXAll.append("&lt;");
                            break;
                        case '>':
                            sXAll.append("&gt;");
                            break;
                        case '\'':
                            sXAll.append("&apos;");
                            break;
                        case '\"':
                            sXAll.append("&quot;");
                            break;
                        default:
                            sXAll.append(a);
                            break;
                    }
                }
            }
            rawb = sXAll.toString();
            outputStream.write(StringCodec2.stringToBytes(rawb));
        }

        private void hmacCompute() {
            try {
                String algo[] = StringCodec2.split(hmacAlgorithm, "-", true);
                Hmac hMac = null;
                if (StringCodec2.equalsIgnoreCase(SHA1_NAME, algo[STATUS_IDLE])) {
                    hMac = new ShaHalf(hmacKey);
                } else if (StringCodec2.equalsIgnoreCase(MD5_NAME, algo[STATUS_IDLE])) {
                    hMac = new MdHalf(hmacKey);
                } else {
                    throw new ErrorUtil(19,
                        "HMAC algorithm \"" + algo[STATUS_IDLE] + "\" is not supported.");
                }
                byte[] digest = hMac.digestStream(inputStream);
                int writeLength = digest.length;
                if (algo.length > MARK_ONE) {
                    writeLength = Math.min(writeLength, Integer.parseInt(algo[1])/8);
                }
                outputStream.write(digest, STATUS_IDLE, writeLength);
            } catch (Exception E) {
                throw new ErrorUtil(19,
                    ErrorUtil.messageOf(E));
            }
        }

        private String yencBeginHeader(int part, int line, long size, String name) {
            StringBuffer buf = new StringBuffer("=ybegin");
            if (part > STATUS_IDLE)
                buf.append(" part=" + part);
            buf.append(" line=" + line);
            buf.append(" size=" + size);
            if (name.length() > 0)
                buf.append(" name=" + name);
            return buf.toString();
        }

        private String yencEndHeader(long size, CRC32 crc) {
            String end = "=yend size=" + size;
            if (crc != null)
                end += " crc32=" + StringCodec2.toHex(crc.getValue(), 4, upperCase);
            return end;
        }

        private String yencPartHeader(long sentBytes, long lineSize) {
            return "=ypart begin=" + (sentBytes + 1) + " end=" + (sentBytes + lineSize);
        }

        private String yencPartEndHeader(long part, long partSize,
                                         CRC32 partCrc, CRC32 globalCrc) {
            String hdr = "=yend size=" + partSize + " part=" + part + " pcrc32=" + StringCodec2.toHex(partCrc.getValue(), 4, upperCase);
            if (globalCrc != null)
                hdr += " crc32=" + StringCodec2.toHex(globalCrc.getValue(), 4, upperCase);
            return hdr;
        }

        private void encodeYencBody(long lineSize, CRC32 partCRC, CRC32 globalCRC) throws Exception {
            int b;
            int iB;
            byte[] res = new byte[lineWidth + 1];
            int fillSize = STATUS_IDLE;
            while (lineSize > STATUS_IDLE) {
                b = inputStream.read();
                reportProgress();
                if (b == -1)
                    throw new Exception();

                if (partCRC != null)
                    partCRC.update(b);
                if (globalCRC != null)
                    globalCRC.update(b);

                // encode
                iB = (b + 42) & 0xFF;
                if (iB == '\u0000' || // Critical chars, add an escape char first.
                        iB == '\n' ||
                        iB == '\r' ||
                        iB == 0x3d) {
                    res[fillSize++] = '=';
                    res[fillSize++] = (byte) ((iB + 64) & 0xFF);
                } else // Normal substitution
                    res[fillSize++] = (byte) iB;
                lineSize--;
                if (fillSize >= lineWidth) { // time to break line
                    outputStream.write(res, STATUS_IDLE, fillSize);
                    outputStream.write(CRLF);
                    fillSize = STATUS_IDLE;
                }
            }
            if (fillSize > STATUS_IDLE) {
                outputStream.write(res, STATUS_IDLE, fillSize);
                outputStream.write(CRLF);
            }
        }

        void encodeYenc() throws ErrorUtil {
            try {
                final long totalLen = inputStream.available();
                long sentLen;
                long endPos;
                int part = 0;
                CRC32 partCRC = null;
                CRC32 globalCRC = (verifyMode == 0 ?
                        null : new CRC32());

                if (totalLen > maxChunkSize && maxChunkSize > 0) { // Multi-Part
                    for (sentLen = 0L, part = MARK_ONE; sentLen < totalLen; part++) {
                        partCRC = new CRC32();

                        // Write "=ybegin" line
                        outputStream.write(codec.toBytes(
                                yencBeginHeader(part, lineWidth, totalLen, fileName) + "\r\n"));

                        // Write "=ypart" line
                        endPos = sentLen + maxChunkSize > totalLen ? totalLen - sentLen : maxChunkSize;
                        outputStream.write(codec.toBytes(
                                yencPartHeader(sentLen, endPos) + "\r\n"));

                        // Write file data
                        encodeYencBody(endPos, partCRC, globalCRC);

                        // Write "=yend" line
                        String final4w = yencPartEndHeader(part, endPos, partCRC,
                                sentLen + endPos == totalLen ? globalCRC : null) + "\r\n";
                        outputStream.write(codec.toBytes(final4w));
                        sentLen += endPos;
                    }
                } else { // Single-Part
                    // Write "=ybegin" line
                    String sBegin = yencBeginHeader(0, lineWidth, totalLen, fileName);
                    outputStream.write(codec.toBytes(sBegin + "\r\n"));

                    // Write file data
                    encodeYencBody(totalLen, null, globalCRC);

                    // Write "=yend" line
                    String sEnd = yencEndHeader(totalLen, globalCRC);
                    outputStream.write(codec.toBytes(sEnd));
                }
            } catch (Exception ex) {
                throw new ErrorUtil(ex);
            }
        }

        private void expectPrefix(String hText, String prefix) throws ErrorUtil {
            if (!hText.startsWith(prefix)) {
                throw new ErrorUtil(1, "Protocol error. " + prefix + " not found.");
            }
        }

        private int parseTrailerInt(String hText, String key) throws ErrorUtil {
            int iKey = hText.indexOf(key);
            int iTmp;
            if (iKey != -1) {
                try {
                    if ((iTmp = hText.indexOf(' ', iKey + key.length())) == -1)
                        iTmp = hText.indexOf('\t', iKey + key.length());
                    if (iTmp == -1)
                        iTmp = hText.length();
                    return (int) StringCodec2.parseHexLong(hText.substring(iKey + key.length(), iTmp));
                } catch (Exception e) {
                    throw new ErrorUtil(1, "Protocol error. Trailer line contains a non valid " + key + " value.");
                }
            } else {
                throw new ErrorUtil(1, "Protocol error. Trailer line does not contain a " + key + " value.");
            }
        }

        private void verifyCrc(String hText, String key, CRC32 crc) throws ErrorUtil {
            int hCrc = parseTrailerInt(hText, key);
            if (hCrc != (int) crc.getValue()) {
                throw new ErrorUtil(1, "Protocol error. Failed CRC32 verification.");
            }
        }

        private void decodeYencBody(byte[] hBuf, int availableBytes, CRC32 partCRC, CRC32 globalCRC) throws ErrorUtil {
            int b;
            for (int i = 0; i < availableBytes; i++) {
                // decode
                if (hBuf[i] == 0x3D) { // escaped char
                    int n = hBuf[i+1];
                    b = n;
                    i+=MARK_ONE;
                    b -= 64;
                } else {
                    b = hBuf[i];
                }
                // Decode
                try {
                    b -= 42;
                    outputStream.write(b);
                    partCRC.update(b);
                    if (globalCRC != null)
                        globalCRC.update(b);
                }
                catch (Exception ex) { throw new ErrorUtil(ex); } // stream IO error
            }
        }

        void decodeYenc() throws ErrorUtil {
            int b, iBufIndex = STATUS_IDLE;
            byte[] line = new byte[4096];
            String hFinalLine = "";
            int state = 1; // 1: expect "=ybegin", 2: expect "=ypart", 3: data lines
            CRC32 partCRC = new CRC32();
            CRC32 globalCRC = (verifyMode == 0 ?
                    null : new CRC32());
            // Read byte by byte
            for (;;) {
                try {
                    b = inputStream.read();
                    reportProgress();
                }
                catch (IOException e) {
                    throw new ErrorUtil(e);
                }
                if (b == -1)
                    break;
                // Check for end of header
                if (b == '\r' || b == '\n') {
                    if (iBufIndex == 0)
                        continue;
                    // Got a line, decode it
                    String hLine = StringCodec2.rangeToAscii(line, STATUS_IDLE, iBufIndex);
                    switch (state) {
                        case 1: {
                            expectPrefix(hLine, "=ybegin ");
                            int hIndex = hLine.indexOf(" name=");
                            fileName = (hIndex == -1 ?
                                    "" : hLine.substring(hIndex + 6));
                            if (hLine.indexOf(" part=") != -1)
                                state = 2;
                            else
                                state = 3;
                            break;
                        }

                        case 2: {
                            expectPrefix(hLine, "=ypart ");
                            state = 3;
                            break;
                        }

                        case 3: {
                            if (hLine.startsWith("=yend ")) {
                                // Verify part CRC32
                                if (hLine.indexOf(" part=") != -1)
                                    verifyCrc(hLine, " pcrc32=", partCRC);
                                // Prepare for possible new part
                                partCRC = new CRC32();
                                hFinalLine = hLine;
                                state = 1;
                            } else {
                                decodeYencBody(line, iBufIndex, partCRC, globalCRC);
                            }
                            break;
                        }
                    }
                    iBufIndex = STATUS_IDLE;
                } else {
                    line[iBufIndex++] = (byte) b;
                }
            }
            // Stream end
            if (iBufIndex > 0)
                hFinalLine = StringCodec2.rangeToAscii(line, STATUS_IDLE, iBufIndex);
            switch (verifyMode) {
                case 0:
                    return;
                case MARK_ONE:
                    // verify only when the trailer carries a crc32 value
                    try {
                        parseTrailerInt(hFinalLine, " crc32=");
                        break;
                    } catch (Exception ex) {
                        return;
                    }
                default:
                    break;
            }
            verifyCrc(hFinalLine, " crc32=", globalCRC);
        }

        public void notifyProgress(int val) {
            if (listener != null)
                listener.onProgress(val);
        }
    }
