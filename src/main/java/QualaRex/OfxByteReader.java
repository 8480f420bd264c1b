package QualaRex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A binary reader that performs some of the low-level details associated with
 * data conversion and range checks while processing an array of bytes.
 * <p>
 * Multi-byte values are read in little-endian order.
 */
class OfxByteReader
{
    /**
     * Storage for the input containing the data to be read using this reader.
     */
    private ByteArrayInputStream input;


    /**
     * Creates a reader for the specified input byte array.
     *
     * @param bytes the array of bytes with data to be read
     */
    public OfxByteReader(byte[] bytes)
    {
        input = new ByteArrayInputStream(bytes);
    }


    /**
     * Returns a value indicating whether more bytes are available or not.
     *
     * @return {@code true} if more bytes are available, or {@code false} otherwise
     */
    public boolean hasMore()
    {
        return input.available() > 0;
    }


    /**
     * Reads and returns an encoded long value from the array of bytes.
     * <p>
     * Values up to 251 are stored in a single byte. The markers 252, 253 and
     * 254 are followed by a 2-byte, 3-byte or 8-byte value respectively; any
     * other marker is reported as an error.
     *
     * @return the encoded {@code long} value read from the stream
     *
     * @throws IOException in case of unsuccessful read operation
     */
    public long readEncodedLong() throws IOException
    {
        int e = this.readUnsignedByte();

        // Return the value immediately, when there is no encoding at all ...
        if (e <= 251)
            return e;

        // Or directly get a simple unsigned short, medium or long value ...
        if (e == 0xFC)
            return this.readUnsignedShort();
        if (e == 0xFD)
            return this.readUnsignedMedium();
        if (e == 0xFE)
            return this.readLong();

        // There is an unsupported encoding ...
        throwEndOfStream();

        return 0;
    }

    /**
     * Reads a size prefixed string and decodes it using the character set
     * specified.
     * <p>
     * This function returns a {@code null} reference when the decoded size is
     * negative.
     *
     * @param charsetId the identifier of the character set encoding to be used at
     *                  the string conversion
     *
     * @return a size prefixed string obtained from the stream, or {@code null} if
     *         the size is negative
     *
     * @throws IOException in case of unsuccessful read operation
     */
    public String readPrefixedString(int charsetId) throws IOException
    {
        int length = (int)this.readEncodedLong();

        if (length >= 0) {
            if (length > input.available())
                throwEndOfStream();

            byte[] bytes = this.readBytes(length);

            try {
                return CharsetInfo.decodeString(bytes, charsetId);
            }
            catch (Exception e) {
                raise(e);
            }
        }

        return null;
    }



    /**
     * Reads a size prefixed string and decodes it using the character set
     * specified.
     * <p>
     * This function returns a {@code null} reference when the decoded size is
     * negative.
     *
     * @param charset the character set encoder to be used at string conversion
     *
     * @return a size prefixed string obtained from the stream, or {@code null} if
     *         the size is negative
     *
     * @throws IOException in case of unsuccessful read operation
     */
    public String readPrefixedString(CharsetInfo charset) throws IOException
    {
        int length = (int)this.readEncodedLong();

        if (length >= 0) {
            if (length > input.available())
                throwEndOfStream();

            byte[] bytes = this.readBytes(length);

            try {
                return StringUtils.getString(bytes, charset.getJavaEncoding());
            }
            catch (Exception e) {
                raise(e);
            }
        }

        return null;
    }


    /**
     * Reads a string using the character set converter (encoder) specified and
     * returns the obtained text.
     * <p>
     * This method simply calls {@link #readBytes} to obtain the binary sequence
     * and after that returns the result as the corresponding text sequence.
     *
     * @param charsetId the identifier of the character set encoding to be used at
     *                  the string conversion
     * @param length the number of bytes to be read
     *
     * @return the string obtained from the stream
     *
     * @throws IOException in case of unsuccessful read operation
     */
    public String readFixedString(int charsetId, int length)
            throws IOException
    {
        byte[] bytes = this.readBytes(length);

        try {
            return CharsetInfo.decodeString(bytes, charsetId);
        }
        catch (Exception e) {
            raise(e);
        }

        return null;
    }


    /**
     * Reads all remaining bytes from the stream using the encoder specified
     * and returns the obtained text such that no further data is left to be read.
     *
     * @param charsetId the identifier of the character set encoding to be used at
     *                  the string conversion
     *
     * @return all remaining characters from the stream
     *
     * @throws IOException in case of unsuccessful read operation
     */
    public String readRemainingString(int charsetId)
            throws IOException
    {
        byte[] bytes = this.readRemainingBytes();

        try {
            return CharsetInfo.decodeString(bytes, charsetId);
        }
        catch (Exception e) {
            raise(e);
        }

        return null;
    }


    /**
     * Reads a string using the character set converter (encoder) specified and
     * returns the obtained text.
     * <p>
     * This method simply calls {@link #readBytes} to obtain the binary sequence
     * and after that returns the result as the corresponding text sequence.
     *
     * @param charset the character encoding to be used during the string conversion
     * @param length the number of bytes to be read
     *
     * @return the string obtained from the stream
     *
     * @throws IOException in case of unsuccessful read operation
     */
    public String readFixedString(CharsetInfo charset, int length)
            throws IOException
    {
        byte[] bytes = this.readBytes(length);

        try {
            return StringUtils.getString(bytes, charset.getJavaEncoding());
        }
        catch (Exception e) {
            raise(e);
        }

        return null;
    }


    /**
     * Reads all remaining bytes from the stream using the encoder specified
     * and returns the obtained text such that no further data is left to be read.
     *
     * @param charset the character set encoder to be used at string conversion
     *
     * @return all remaining characters from the stream
     *
     * @throws IOException in case of unsuccessful read operation
     */
    public String readRemainingString(CharsetInfo charset)
            throws IOException
    {
        byte[] bytes = this.readRemainingBytes();

        try {
            return StringUtils.getString(bytes, charset.getJavaEncoding());
        }
        catch (Exception e) {
            raise(e);
        }

        return null;
    }


    /**
     * Reads a NUL terminated string from the stream and decodes the result using
     * the specified character set converter (encoder).
     * <p>
     * Reading continues until a NUL character is found; reaching the end of the
     * data before that is reported as an error.
     *
     * @param charset the character set encoder to be used at string conversion
     *
     * @return a NUL terminated string obtained from the stream
     *
     * @throws IOException in case of unsuccessful read operation
     */
    public String readNulTerminatedString(CharsetInfo charset)
            throws IOException
    {
        return readNulTerminatedString(charset, true);
    }


    /**
     * Reads a NUL terminated string from the stream and returns the result in a
     * human readable decoded format.
     *
     * @param charset the character encoding to be used during the string conversion,
     *                or a null reference if ISO-8859-1 is to be used
     * @param consume {@code true} to keep reading until a NUL character is found
     *                (failing at the end of data), or {@code false} to also stop
     *                when no more bytes are available
     *
     * @return a NUL terminated string obtained from the stream
     *
     * @throws IOException in case of unsuccessful read operation
     */
    public String readNulTerminatedString(CharsetInfo charset, boolean consume)
            throws IOException
    {
        String charsetName = charset == null ? "iso-8859-1" : charset.getJavaEncoding();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int nulBytes = 1;

        try {
            // Returns the length of the encoded NUL character ...
            nulBytes = StringUtils.getBytes("\u0000", charsetName).length;
        }
        catch (Exception e) {
            raise(e);
        }

        while (true) {
            // Terminate at the end of stream unless reading must go on ...
            if (consume == false && hasMore() == false)
                break;

            int value = this.readUnsignedByte();

            if (value == 0) {
                boolean nulString = true;

                for (int i = 1; i < nulBytes; ++i) {
                    int next = this.readUnsignedByte();
                    if (next != 0) {
                        nulString = false;
                        stream.write(new byte[i], 0, i);
                        value = next;
                        break;
                    }
                }

                if (nulString)
                    break;
            }

            // Collect the current character within the entire string sequence ...
            stream.write(value);
        }

        try {
            return StringUtils.getString(stream.toByteArray(), charsetName);
        }
        catch (Exception e) {
            // Fail in case of data corruption ...
            raise(e);
        }

        return "";
    }


    /**
     * Reads a NUL terminated string from the stream and returns the result in a
     * human readable decoded format.
     *
     * @param charsetId the identifier of the character set encoding to be used
     *                  at the string conversion
     *
     * @return a NUL terminated string obtained from the stream
     *
     * @throws IOException in case of unsuccessful read operation
     */
    public String readNulTerminatedString(int charsetId)
            throws IOException
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int nulBytes = CharsetInfo.getBufferById(charsetId).length;

        while (true) {
            int value = this.readUnsignedByte();

            if (value == 0) {
                boolean nulString = true;

                for (int i = 1; i < nulBytes; ++i) {
                    int next = this.readUnsignedByte();
                    if (next != 0) {
                        nulString = false;
                        stream.write(new byte[i], 0, i);
                        value = next;
                        break;
                    }
                }

                if (nulString)
                    break;
            }

            // Collect the current character within the entire string sequence ...
            stream.write(value);
        }

        try {
            return CharsetInfo.decodeString(stream.toByteArray(), charsetId);
        }
        catch (Exception e) {
            // Fail in case of data corruption ...
            raise(e);
        }

        return "";
    }


    /**
     * Returns characters from the current position until the end of the stream.
     *
     * @param charsetId the identifier of the character set encoding to be used at
     *                  the string conversion
     *
     * @return characters from the current position until the end of the stream
     *
     * @throws IOException in case of unsuccessful read operation
     */
    public String readToEnd(int charsetId) throws IOException
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        while (true) {
            int value = input.read();

            if (value == -1)
                break;

            // Collect the current character within the entire string sequence ...
            stream.write((byte)value);
        }

        try {
            return CharsetInfo.decodeString(stream.toByteArray(), charsetId);
        }
        catch (Exception e) {
            // Fail in case of data corruption ...
            raise(e);
        }

        return "";
    }


    /**
     * Reads the next 4 bytes from the current stream and converts the result
     * into a single precision value.
     *
     * @return a 4-byte floating point value obtained from the stream
     *
     * @throws IOException in case of unsuccessful read operation
     */
    public float readFloat() throws IOException
    {
        return Float.intBitsToFloat(this.readInt());
    }


    /**
     * Reads the next 8 bytes from the current stream and converts the result
     * into a double precision value.
     *
     * @return an 8-byte floating point value obtained from the stream
     *
     * @throws IOException in case of unsuccessful read operation
     */
    public double readDouble() throws IOException
    {
        return Double.longBitsToDouble(this.readLong());
    }


    /**
     * Reads an unsigned 8-bit value (i.e. a byte).
     *
     * @return an {@code Integer} value between 0 and 255
     *
     * @throws IOException in case of unsuccessful read operation
     */
    public int readUnsignedByte() throws IOException
    {
        int value = input.read();

        if (value == -1)
            throwEndOfStream();

        return value;
    }


    /**
     * Reads an unsigned 16-bit value (i.e. a short value).
     *
     * @return an {@code Integer} value between 0 and 65535
     *
     * @throws IOException in case of unsuccessful read operation
     */
    public int readUnsignedShort() throws IOException
    {
        int b0 = this.readUnsignedByte();
        int b1 = this.readUnsignedByte() << 8;

        return b1 | b0;
    }


    /**
     * Reads an unsigned 24-bit value.
     *
     * @return an {@code Integer} value between 0 and 16777215
     *
     * @throws IOException in case of unsuccessful read operation
     */
    public int readUnsignedMedium() throws IOException
    {
        int b0 = this.readUnsignedByte();
        int b1 = this.readUnsignedByte() << 8;
        int b2 = this.readUnsignedByte() << 16;

        return b2 | b1 | b0;
    }


    /**
     * Reads a signed 32-bit value (i.e. an integer value).
     *
     * @return an {@code Integer} value between -2147483648 and 2147483647
     *
     * @throws IOException in case of unsuccessful read operation
     */
    public int readInt() throws IOException
    {
        int b0 = this.readUnsignedByte();
        int b1 = this.readUnsignedByte() << 8;
        int b2 = this.readUnsignedByte() << 16;
        int b3 = this.readUnsignedByte() << 24;

        return b3 | b2 | b1 | b0;
    }


    /**
     * Reads an unsigned 32-bit value (i.e. a long value).
     *
     * @return a {@code Long} value between 0 and 4294967295
     *
     * @throws IOException in case of unsuccessful read operation
     */
    public long readUnsignedInt() throws IOException
    {
        long b0 = this.readUnsignedByte();
        long b1 = this.readUnsignedByte() << 8;
        long b2 = this.readUnsignedByte() << 16;
        long b3 = (long)this.readUnsignedByte() << 24;

        return b3 | b2 | b1 | b0;
    }


    /**
     * Reads a sized unsigned block of bytes and returns a 32-bit value based
     * on the size specified.
     * <p>
     * If the size is zero, i.e. no data, this function simply returns zero.
     *
     * @param size the number of bytes to be read
     *
     * @return the number read from the stream
     *
     * @throws IOException in case of unsuccessful read operation
     */
    public int readSized(int size) throws IOException
    {
        switch (size) {
            case 0 :
                return 0;

            case 1 :
                return this.readUnsignedByte();

            case 2 :
                return this.readUnsignedShort();

            case 3 :
                return this.readUnsignedMedium();

            case 4 :
                return this.readInt();
        }

        throw new IOException(MessageCatalog.format("Cannot read bytes from the stream."));
    }


    /**
     * Reads a signed 64-bit value (i.e. a long value).
     *
     * @return a {@code long} value between -9223372036854775808 and 9223372036854775807
     *
     * @throws IOException in case of unsuccessful read operation
     */
    public long readLong() throws IOException
    {
        long b0 = this.readUnsignedByte();
        long b1 = this.readUnsignedByte() << 8;
        long b2 = this.readUnsignedByte() << 16;
        long b3 = (long)this.readUnsignedByte() << 24;
        long b4 = (long)this.readUnsignedByte() << 32;
        long b5 = (long)this.readUnsignedByte() << 40;
        long b6 = (long)this.readUnsignedByte() << 48;
        long b7 = (long)this.readUnsignedByte() << 56;

        return b7 | b6 | b5 | b4 | b3 | b2 | b1 | b0;
    }


    /**
     * Reads the number of bytes specified and stores them into an array of bytes.
     *
     * @param count the number of bytes to be read
     *
     * @return the bytes obtained from the stream
     */
    public byte[] readBytes(int count)
    {
        byte[] bytes = new byte[count];
        input.read(bytes, 0, count);
        return bytes;
    }


    /**
     * Skips the number of bytes specified.
     *
     * @param count the number of bytes to be skipped
     */
    public void skipBytes(int count)
    {
        readBytes(count);
    }


    /**
     * Consumes the rest of the current stream.
     *
     * @return the rest of the current stream
     */
    public byte[] readRemainingBytes()
    {
        return readBytes(input.available());
    }


    /**
     * Reports end of stream.
     *
     * @throws IOException to raise an unexpected end of stream condition
     */
    private void throwEndOfStream() throws IOException
    {
        raise(null);
    }


    /**
     * Raises an exception caused by an operation failure.
     *
     * @param inner the original exception that caused the problem
     *
     * @throws IOException in case of unsuccessful read operation
     */
    private void raise(java.lang.Exception inner) throws IOException
    {
        if (inner != null) {
            String message = "";

            // Prepare the exception message prior to creating the exception instance ...
            message = inner.getMessage();

            throw new IOException(message);
        }

        throw new IOException(MessageCatalog.format("Cannot read bytes from the stream."));
    }
}
