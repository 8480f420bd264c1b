/*
 * Builds and parses multipart MIME messages held as a root part plus a list of parts. Parsing and
 * encoding run through runAction, which claims a busy code under the lock. Parsing reads the
 * source (bytes, a file named by the root data, or a supplied stream) with parseMessage, recording
 * header values and each body's byte offset and length; encoding writes the root headers,
 * boundaries and each part's encoded body through writeBody. readPartBody decodes a body on demand
 * from the same source, chosen by sourceMode, the code of the last action. Header bytes flow
 * through the shared rootHeaderBytes field into parseHeaders, which also reports each header to
 * the listener.
 */
package QualaRex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;

public class MimeDocument extends ParserBase2
{

    /**
     * Only a ResponseListener is kept as the event listener; any other object leaves events
     * unreported. By default up to 100 parts are kept, and generated boundaries start with
     * "boundary".
     */
    public MimeDocument(Object eventListener, Object lockObject)
    {
        super(lockObject);
        ioState = new Base64Encoder(null, new Object());
        action = 0;
        sourceMode = 0;
        boundaryPrefix = "boundary";
        maxParts = 100;
        dontQuoteBoundary = false;
        includeHeaders = false;
        allowBlankLineBeforeHeaders = false;
        rootHeaderBytes = EMPTY_BYTES;
        sourceData = EMPTY_BYTES;
        encodedLength = 0L;
        progress = 0;
        dontFoldHeaders = false;
        ignoreInvalidQPEncoding = false;
        writePreamble = true;
        tempFilePath = "";
        parts = new Vector();
        rootPart = null;
        sourceStream = null;
        outputStream = null;
        listener = null;
        requireVersionHeader = false;
        autoJapaneseCharset = false;
        allowMissingBoundary = false;
        sanitizeFilename = false;
        if(eventListener instanceof ResponseListener)
            listener = (ResponseListener)eventListener;
        rootPart = createRootPart();
    }

    public void setDontFoldHeaders(boolean value)
    {
        dontFoldHeaders = value;
    }

    public boolean getDontFoldHeaders()
    {
        return dontFoldHeaders;
    }

    public boolean getAutoJapaneseCharset()
    {
        return autoJapaneseCharset;
    }

    public void setAutoJapaneseCharset(boolean value)
    {
        autoJapaneseCharset = value;
    }

    public boolean isAllowMissingBoundary()
    {
        return allowMissingBoundary;
    }

    public void setAllowMissingBoundary(boolean value)
    {
        allowMissingBoundary = value;
    }

    public boolean isSanitizeFilename()
    {
        return sanitizeFilename;
    }

    public void setSanitizeFilename(boolean value)
    {
        sanitizeFilename = value;
    }

    /**
     * Handles one named setting: with no value it returns the current setting as text, otherwise
     * it applies the value and returns an empty string. FoldHeaders is the inverse view of
     * DontFoldHeaders, and unrecognised names pass to the superclass.
     */
    @Override
    protected String config(NameValuePair nvp)
        throws CodedException2
    {
        if(nvp.matches("TempFilePath"))
        {
            if(nvp.isValueless())
                return getTempFilePath();
            setTempFilePath(nvp.getValue());
        }
        else
        if(nvp.matches("MaxParts"))
        {
            if(nvp.isValueless())
                return "" + getMaxParts();
            setMaxParts(nvp.getInt());
        }
        else
        if(nvp.matches("IncludeHeaders"))
        {
            if(nvp.isValueless())
                return "" + includeHeaders;
            includeHeaders = nvp.getBoolean();
        }
        else
        if(nvp.matches("RequireVersionHeader"))
        {
            if(nvp.isValueless())
                return "" + requireVersionHeader;
            requireVersionHeader = nvp.getBoolean();
        }
        else
        if(nvp.matches("DontFoldHeaders"))
        {
            if(nvp.isValueless())
                return "" + getDontFoldHeaders();
            setDontFoldHeaders(nvp.getBoolean());
        }
        else
        if(nvp.matches("FoldHeaders"))
        {
            if(nvp.isValueless())
                return "" + !getDontFoldHeaders();
            setDontFoldHeaders(!nvp.getBoolean());
        }
        else
        if(nvp.matches("DontQuoteBoundary"))
        {
            if(nvp.isValueless())
                return "" + getDontQuoteBoundary();
            setDontQuoteBoundary(nvp.getBoolean());
        }
        else
        if(nvp.matches("AllowBlankLineBeforeHeaders"))
        {
            if(nvp.isValueless())
                return "" + getAllowBlankLineBeforeHeaders();
            setAllowBlankLineBeforeHeaders(nvp.getBoolean());
        }
        else
        if(nvp.matches("IgnoreInvalidQPEncoding"))
        {
            if(nvp.isValueless())
                return "" + ignoreInvalidQPEncoding;
            ignoreInvalidQPEncoding = nvp.getBoolean();
        }
        else
        if(nvp.matches("AutoJapaneseCharset"))
        {
            if(nvp.isValueless())
                return "" + getAutoJapaneseCharset();
            setAutoJapaneseCharset(nvp.getBoolean());
        }
        else
        if(nvp.matches("AllowMissingBoundary"))
        {
            if(nvp.isValueless())
                return "" + isAllowMissingBoundary();
            setAllowMissingBoundary(nvp.getBoolean());
        }
        else
        if(nvp.matches("SanitizeFilename"))
        {
            if(nvp.isValueless())
                return "" + isSanitizeFilename();
            setSanitizeFilename(nvp.getBoolean());
        }
        else
        {
            return super.config(nvp);
        }
        return "";
    }

    /**
     * A limit of -1 means unlimited; lowering the limit also drops existing parts past it, so with
     * five parts setMaxParts(3) keeps the first three.
     */
    public void setMaxParts(int limit)
    {
        maxParts = limit;
        if(parts.size() > limit && limit != -1)
            parts.setSize(limit);
    }

    public int getMaxParts()
    {
        return maxParts;
    }

    /**
     * Replacing the root part discards its headers, boundary and data as well as the part list.
     */
    public void reset()
    {
        parts.clear();
        rootPart = createRootPart();
    }

    /**
     * The encoded message ends up in the root part's data, which getRootBytes then returns as is,
     * because sourceMode becomes 4.
     */
    public void encodeToBytes()
        throws CodedException2
    {
        runAction(4);
    }

    /**
     * performAction closes this stream once writing ends.
     */
    public void encodeToStream(OutputStream out)
        throws CodedException2
    {
        outputStream = out;
        runAction(7);
    }

    public void setTempFilePath(String path)
    {
        tempFilePath = StringUtil.toCanonicalPath(path);
    }

    public String getTempFilePath()
    {
        return tempFilePath;
    }

    public String getBoundary()
    {
        return rootPart.getBoundary();
    }

    public void setBoundary(String boundary)
        throws CodedException2
    {
        rootPart.setBoundary(boundary);
    }

    public void setRootContentType(String contentType)
        throws CodedException2
    {
        if(contentType.equals(rootPart.getContentType()))
        {
            return;
        }
        else
        {
            rootPart.setContentType(contentType);
            return;
        }
    }

    public byte[] getRootBytes()
    {
        // After parsing from a file or from bytes, the root body still has to be read from the source.
        if(sourceMode == 2 || sourceMode == 1)
            try
            {
                // Decoding replaces the root data with the body, while sourceData still holds the
                // original input, so each later call decodes again from the source.
                readPartBody(rootPart, false);
                return rootPart.data;
            }
            catch(CodedException2 cpse)
            {
                // A read failure is reported as an empty body rather than an exception.
                return EMPTY_BYTES;
            }
        else
            return rootPart.data;
    }

    public void setRootBytes(byte data[])
        throws CodedException2
    {
        // For parse actions this value is the input: the message bytes for action 2, or a file
        // path as bytes for action 1; action 3 reads it as the output path.
        rootPart.data = data == null ? EMPTY_BYTES : data;
    }

    public String getRootHeaders()
    {
        return rootPart.getHeaderText();
    }

    public boolean getDontQuoteBoundary()
    {
        return dontQuoteBoundary;
    }

    public void setDontQuoteBoundary(boolean value)
    {
        dontQuoteBoundary = value;
    }

    public boolean getAllowBlankLineBeforeHeaders()
    {
        return allowBlankLineBeforeHeaders;
    }

    public void setAllowBlankLineBeforeHeaders(boolean value)
    {
        allowBlankLineBeforeHeaders = value;
    }

    public Vector getParts()
    {
        return parts;
    }

    public MimePart getPart(int index)
        throws CodedException2
    {
        // Valid indexes run from 0 to size minus one; anything else raises error 202.
        if(index < 0 || index >= parts.size())
            throw new CodedException2(202, "MIMEPart index was outside the bounds of the array.");
        else
            return (MimePart)parts.get(index);
    }

    public void setPartContentId(int index, String contentId)
        throws CodedException2
    {
        getPart(index).setContentId(contentId);
    }

    public void setPartContentType(int index, String contentType)
        throws CodedException2
    {
        getPart(index).setContentType(contentType);
    }

    public void setPartParameters(int index, String parameters)
        throws CodedException2
    {
        getPart(index).parseContentType(parameters);
    }

    public void setPartDisposition(int index, String disposition)
        throws CodedException2
    {
        getPart(index).setDisposition(disposition);
    }

    public void setPartTransferEncoding(int index, int encodingIndex)
        throws CodedException2
    {
        getPart(index).setEncodingIndex(encodingIndex);
    }

    /**
     * Decodes one part's body from the current source into memory, or into a temporary file when
     * toTempFile is true; the part's dataOffset and dataLength must already be set by parseMessage.
     */
    public void readPartBody(MimePart mimepart, boolean toTempFile)
        throws CodedException2
    {
        InputStream inputstream;
        boolean closeUnderlying;
        File file;
        int availableBefore;
        inputstream = null;
        closeUnderlying = true;
        file = null;
        availableBefore = 0;
        try
        {
            // sourceMode picks the source: 1 reopens the file named by sourceData, 2 reads
            // sourceData itself, 6 reuses the caller's stream; any other mode leaves no stream.
            switch(sourceMode)
            {
            case 1: // '\001'
                try
                {
                    inputstream = new BufferedInputStream(new FileInputStream(StringCodec2.fromBytes(sourceData)));
                }
                catch(IOException ioexception)
                {
                    throw new CodedException2(303, "Could not open file \"" + StringCodec2.fromBytes(rootPart.data) + "\".");
                }
                break;

            case 2: // '\002'
                inputstream = new ByteArrayInputStream(sourceData);
                break;

            case 6: // '\006'
                inputstream = sourceStream;
                try
                {
                    // Either marks the stream so finally can reset it, or records available() as
                    // the fallback position.
                    if(sourceStream.markSupported())
                        sourceStream.mark(sourceStream.available() + 1);
                    else
                        availableBefore = sourceStream.available();
                }
                catch(IOException ioexception) { }
                closeUnderlying = false;
                break;
            }
            // ioState is shared with the encoding path, so its input and output are set here and
            // cleared in finally. The wrapper gets the offset and length parseMessage recorded for
            // the part, and in mode 6 is told not to close the caller's stream.
            ioState.input = new SkippingInputStream(inputstream, mimepart.dataOffset, mimepart.dataLength, closeUnderlying);
            if(toTempFile)
            {
                try
                {
                    // With an empty tempFilePath the directory argument is null, so the platform's
                    // default temporary directory is used; file names start with "mime".
                    file = File.createTempFile("mime", null, tempFilePath.length() > 0 ? new File(tempFilePath) : null);
                    ioState.output = new BufferedOutputStream(new FileOutputStream(file));
                }
                catch(IOException e)
                {
                    throw new CodedException2(306, "Could not create temporary file.");
                }
            } else
            {
                ioState.output = new ByteArrayOutputStream();
            }
            try
            {
                // Encoding index 1 decodes quoted-printable (leniently when
                // IgnoreInvalidQPEncoding is set), 2 decodes base64, and anything else copies raw
                // bytes in 64 KiB chunks.
                switch(mimepart.getEncodingIndex())
                {
                case 1: // '\001'
                    ioState.decodeQuotedPrintable(ignoreInvalidQPEncoding);
                    break;

                case 2: // '\002'
                    ioState.decodeBase64();
                    break;

                default:
                    byte buffer[] = new byte[65536];
                    int bytesRead;
                    while((bytesRead = ioState.input.read(buffer)) > 0)
                        ioState.output.write(buffer, 0, bytesRead);
                    break;
                }
            }
            catch(IOException e)
            {
                throw new CodedException2(304, "Could not write to file.");
            }
            if(toTempFile)
            {
                // A temp-file part records the file path instead of holding bytes; the in-memory
                // case takes the buffer as the part's data.
                mimepart.setFilePath(file.getAbsolutePath());
            } else
            {
                mimepart.data = ((ByteArrayOutputStream)ioState.output).toByteArray();
            }
        }
        finally
        {
            // Mode 6 skips the close so the caller's stream stays usable.
            if(ioState.input != null && sourceMode != 6)
                try
                {
                    ioState.input.close();
                }
                catch(IOException ignored) { }
            if(ioState.output != null)
                try
                {
                    ioState.output.close();
                }
                catch(IOException ignored) { }
            // A caller-supplied stream is left open and rewound to where it was.
            if(sourceMode == 6 && sourceStream != null)
                try
                {
                    if(sourceStream.markSupported())
                        sourceStream.reset();
                    else
                        sourceStream.skip(sourceStream.available() - availableBefore);
                }
                catch(IOException ignored) { }
            ioState.input = null;
            ioState.output = null;
        }
    }

    public void setPartFileName(int index, String filePath)
        throws CodedException2
    {
        getPart(index).setFilePath(filePath);
    }

    public byte[] getPartBytes(int index)
        throws CodedException2
    {
        return getPart(index).getData();
    }

    public void setPartBytes(int index, byte data[])
        throws CodedException2
    {
        getPart(index).setData(data);
    }

    public void setPartHeaders(int index, String headers)
        throws CodedException2
    {
        getPart(index).parseHeaders(headers);
    }

    public int getPartSize(int index)
    {
        return getPart(index).getSize();
    }

    /**
     * With the default limit of 100, truncateParts(99) is accepted and 100 is rejected;
     * Vector.setSize drops every part from index partCount on.
     */
    public void truncateParts(int partCount)
        throws CodedException2
    {
        // A negative index, or one at or above the part limit (when there is one), is rejected.
        if(partCount < 0 || (maxParts != -1 && partCount >= maxParts))
            throw new CodedException2(280, "Invalid PartIdx index.");
        else
            parts.setSize(partCount);
    }

    /**
     * Records where each body lies instead of decoding it: it fills rootPart and the part list
     * with headers, dataOffset and dataLength, and returns the source stream to where it started
     * so readPartBody can read the bodies later.
     */
    void parseMessage(InputStream inputstream, long sourceLength)
        throws CodedException2
    {
        // sourceLength is the total source size used to scale progress to the range 0 to 100.
        ProgressInputStream progressinputstream = new ProgressInputStream(inputstream, sourceLength, 0, 100, this, lock);
        // The reader stops at each blank line (CRLF CRLF) that ends a header block.
        DelimitedReader b64d = new DelimitedReader(progressinputstream, headerTerminator);
        // The mark lets the final reset return to the start of the message.
        if(inputstream.markSupported())
            try
            {
                inputstream.mark(inputstream.available() + 1);
            }
            catch(IOException e)
            {
                throw new CodedException2(e);
            }
        // Root headers encoded by performAction are used as they are; only when those bytes are
        // empty are headers read from the source up to the blank line, with a CRLF put back so the
        // header text ends in a line break.
        if(rootHeaderBytes.length == 0)
        {
            ByteArrayBuilder bytaccum = new ByteArrayBuilder();
            bytaccum.write(b64d.readToDelimiter());
            bytaccum.append(lineBreak);
            rootHeaderBytes = bytaccum.toByteArray();
        }
        parseHeaders(rootPart);
        if(requireVersionHeader)
        {
            Vector vector = rootPart.getHeaders();
            String version = "";
            for(int i = 0; i < vector.size(); i++)
            {
                TextValue tv = (TextValue)vector.elementAt(i);
                if(tv.matchesLabel("MIME-Version"))
                {
                    // Parenthesised comments are removed before comparing, so "1.0 (generated)"
                    // passes, while a missing header leaves an empty version and fails.
                    version = RegexParser.replaceAll(tv.getText(), "(\\([^\\)]*\\))", "").trim();
                    break;
                }
            }

            if(!version.equals("1.0"))
                throw new CodedException2(281, "Unknown MIME Version.");
        }
        rootPart.dataOffset = b64d.getPosition();
        byte block[];
        // A non-empty root boundary means a multipart body; with none, the whole body after the
        // headers is treated as one part.
        if(getBoundary().length() != 0)
        {
            b64d.setSeekMode(true);
            b64d.setDelimiter(StringCodec2.toBytes("--" + getBoundary()));
            // Setting the delimiter in seek mode moves the reader to the first marker; the root
            // length leaves out the marker itself (boundary plus 2 dashes), so a body starting at
            // 100 with the reader at 130 after "--abc" gives a 25-byte preamble.
            rootPart.dataLength = (b64d.getPosition() - rootPart.dataOffset) - (getBoundary().length() + 2);
            String boundaryMarker = "--" + getBoundary();
            // Part lengths also strip the CRLF before the marker: with boundary "abc" stripLength
            // is 7, so "body\r\n--abc" leaves 4 bytes.
            int stripLength = boundaryMarker.length() + 2;
            // Parsing stops at the part limit, so parts past maxParts are never recorded.
            while(maxParts == -1 || parts.size() < maxParts) 
            {
                b64d.setSeekMode(false);
                b64d.setDelimiter(headerTerminator);
                block = b64d.readToDelimiter();
                // A boundary followed straight by a blank line reads as an empty block; when blank
                // lines before headers are allowed, the next block is taken as the headers and
                // given a leading CRLF so it follows the normal path below.
                if(block.length == 0 && getAllowBlankLineBeforeHeaders())
                {
                    block = b64d.readToDelimiter();
                    if(block.length > 0 && !ByteArrayBuilder.startsWith(block, StringCodec2.toBytes("--")) && !ByteArrayBuilder.startsWith(block, lineBreak))
                    {
                        ByteArrayBuilder crlfPrefixed = new ByteArrayBuilder(lineBreak);
                        crlfPrefixed.append(block);
                        block = crlfPrefixed.toByteArray();
                    }
                }
                // "--" right after a boundary marks the closing boundary.
                if(ByteArrayBuilder.startsWith(block, StringCodec2.toBytes("--")))
                    break;
                MimePart mimepart = createPart();
                // rootHeaderBytes is reused as the input of parseHeaders: the CRLF after the
                // boundary is dropped and one is appended; a block without that CRLF gives the
                // part no headers.
                if(ByteArrayBuilder.startsWith(block, lineBreak))
                {
                    ByteArrayBuilder headerBlock = new ByteArrayBuilder();
                    headerBlock.write(block, 2, block.length - 2);
                    headerBlock.append(lineBreak);
                    rootHeaderBytes = headerBlock.toByteArray();
                } else
                {
                    rootHeaderBytes = EMPTY_BYTES;
                }
                parseHeaders(mimepart);
                // The body starts after the header block; the reader then seeks the next boundary
                // marker.
                mimepart.dataOffset = b64d.getPosition();
                b64d.setSeekMode(true);
                b64d.setDelimiter(StringCodec2.toRawBytes(boundaryMarker));
                if(!b64d.isDelimiterFound())
                {
                    // A missing boundary is an error unless AllowMissingBoundary is set, in which
                    // case this part runs to the reader's position and parsing ends.
                    if(isAllowMissingBoundary())
                    {
                        mimepart.dataLength = b64d.getPosition() - mimepart.dataOffset;
                        this.addPart(mimepart);
                        break;
                    }
                    throw new CodedException2(282, "No MIME-boundary found.");
                }
                mimepart.dataLength = (b64d.getPosition() - mimepart.dataOffset) - stripLength;
                this.addPart(mimepart);
            }
        } else
        {
            // Without a boundary the root runs to the end of the source and is itself the only
            // entry in the part list.
            rootPart.dataLength = sourceLength - rootPart.dataOffset;
            this.parts.add(rootPart);
        }
        // Put the source stream back where parsing began.
        try
        {
            if(inputstream.markSupported())
                inputstream.reset();
            else
                inputstream.skip(-b64d.getSkipOffset());
        }
        catch(IOException ioexception)
        {
            throw new CodedException2(ioexception);
        }
    }

    /**
     * Protected factories, so a subclass can supply its own MimePart for the root and for each
     * parsed part.
     */
    protected MimePart createRootPart()
    {
        return new MimePart(false, this);
    }

    protected MimePart createPart()
    {
        return new MimePart(false, this);
    }

    private String buildHeaders(MimePart mimepart)
        throws CodedException2
    {
        // For the root, a missing boundary is generated from boundaryPrefix and a random int, and
        // an empty content type becomes multipart/mixed, so writeBody has a boundary to write.
        if(mimepart == rootPart)
        {
            if(getBoundary().length() == 0)
            {
                String boundary = boundaryPrefix + StringCodec2.normalize(StringCodec2.substringFrom(String.valueOf(random.nextInt()), 1));
                setBoundary(boundary);
            }
            if(mimepart.getContentType().equals(""))
                mimepart.setContentType("multipart/mixed");
        }
        StringBuffer sb = new StringBuffer();
        Vector vector = mimepart.getHeaders();
        if(mimepart == rootPart)
        {
            Vector rootHeaders = mimepart.getHeaders();
            // MIME-Version 1.0 is inserted at the front of the root's header list when absent,
            // changing the part's own headers.
            if(!HeaderParser2.containsHeader(rootHeaders, "MIME-Version"))
                rootHeaders.insertElementAt(new TextValue("MIME-Version", "1.0"), 0);
        }
        for(int i = 0; i < vector.size(); i++)
        {
            TextValue tv = (TextValue)vector.elementAt(i);
            String headerPrefix = tv.getLabel() + ": ";
            // Unless folding is off, each value is encoded through the charset codec with a width
            // of 70; either way each header ends with CRLF.
            if(!dontFoldHeaders)
                sb.append(charsetCodec.encodeHeaderWithCharset(headerPrefix, tv.getText(), 70));
            else
                sb.append(headerPrefix + tv.getText());
            sb.append("\r\n");
        }

        return sb.toString();
    }

    private void parseHeaders(MimePart mimepart)
    {
        // Reads whatever header bytes parseMessage last placed in rootHeaderBytes, not anything
        // held by the part, and decodes each value through the charset codec before reporting it.
        String headerText = charsetCodec.decodeBytes(rootHeaderBytes);
        Vector vector = new Vector();
        HeaderParser2.parse(vector, headerText);
        for(int i = 0; i < vector.size(); i++)
        {
            TextValue tv = (TextValue)vector.elementAt(i);
            tv.setText(charsetCodec.decodeHeader(tv.getText()));
        }

        // Events carry the index the part being parsed will take, or -1 for the root; that part
        // is not in the list yet, so its index is the current list size.
        int partIndex = parts.size();
        if(mimepart == rootPart)
            partIndex = -1;
        for(int k = 0; k < vector.size(); k++)
        {
            TextValue tv = (TextValue)vector.elementAt(k);
            fireHeader(partIndex, tv.getLabel(), StringCodec2.toBytes(tv.getText()));
        }

        // Headers are attached only after all events fire; the last flag is true only for the
        // root.
        mimepart.setHeadersWithFlags(vector, true, mimepart == rootPart);
    }

    private void writePart(OutputStream out, int index)
        throws CodedException2
    {
        writePartData(out, getPart(index));
    }

    private void writePartData(OutputStream out, MimePart mimepart)
        throws CodedException2
    {
        try
        {
            // The body source is the part's own stream if set, else the file at its source path,
            // else its in-memory data.
            InputStream inputstream = null;
            if(mimepart.getInputStream() != null)
            {
                inputstream = mimepart.getInputStream();
            } else
            {
                if(mimepart.getSourcePath().length() > 0)
                    try
                    {
                        inputstream = new BufferedInputStream(new FileInputStream(mimepart.getSourcePath()));
                    }
                    catch(IOException e)
                    {
                        throw new CodedException2(4, "Could not open file \"" + mimepart.getSourcePath() + "\" for read.");
                    }
                else
                    inputstream = new ByteArrayInputStream(mimepart.data);
            }
            // Each part claims a slice of the 0 to 100 progress range in proportion to its size:
            // with encodedLength 1001 from parts of 400 and 600 bytes, the first gets 400*100/1001
            // = 39, so it reports from 0 to 39 and the next starts at 39.
            int partSize = mimepart.getSize();
            // Share of the overall progress range taken by this part.
            int partShare = (int)((partSize * 100 / encodedLength));
            ioState.input = new ProgressInputStream(inputstream, partSize, progress, progress + partShare, this, lock);
            ioState.output = out;
            progress += partShare;
            try
            {
                // Encoding index 1 writes quoted-printable, 2 base64, and anything else copies raw
                // bytes in 20,000-byte chunks.
                switch(mimepart.getEncodingIndex())
                {
                case 1: // '\001'
                    ioState.encodeQuotedPrintable();
                    break;

                case 2: // '\002'
                    ioState.encodeBase64();
                    break;

                default:
                    byte buffer[] = new byte[20000];
                    int bytesRead;
                    while((bytesRead = ioState.input.read(buffer)) > 0)
                        ioState.output.write(buffer, 0, bytesRead);
                    break;
                }
            }
            catch(IOException ioexception)
            {
                throw new CodedException2(304, "Could not write to file.");
            }
        }
        finally
        {
            // The wrapped input is closed and the shared ioState cleared even when encoding fails.
            if(ioState.input != null)
                try
                {
                    ioState.input.close();
                }
                catch(IOException ioexception) { }
            ioState.input = null;
            ioState.output = null;
        }
    }

    /**
     * When false, writeBody omits the CRLF written before the first boundary.
     */
    void setWritePreamble(boolean value)
    {
        writePreamble = value;
    }

    private static void writeBytes(OutputStream out, byte data[])
        throws CodedException2
    {
        writeBytes(out, data, 0, data.length);
    }

    /**
     * Any write failure, not only an IOException, is rethrown as error 304.
     */
    private static void writeBytes(OutputStream out, byte data[], int offset, int length)
        throws CodedException2
    {
        try
        {
            out.write(data, offset, length);
        }
        catch(Exception exception)
        {
            throw new CodedException2(exception, 304, "Could not write to file.");
        }
    }

    /**
     * Writes the root headers if enabled, then, when there are parts, the multipart body: for
     * boundary "b" and one part this is CRLF, "--b", CRLF, the part headers, a blank line, the
     * body, CRLF, "--b--" and a final CRLF. With no parts only the headers, if enabled, are
     * written.
     */
    private void writeBody(OutputStream out)
        throws CodedException2
    {
        // buildHeaders runs even when headers are not written, because it generates the boundary
        // and default content type used below.
        String headerText = buildHeaders(rootPart);
        if(includeHeaders)
            writeBytes(out, StringCodec2.toRawBytes(headerText));
        if(parts.size() > 0)
        {
            if(writePreamble)
                writeBytes(out, lineBreak);
            byte boundaryMarker[] = StringCodec2.toRawBytes("--" + getBoundary());
            writeBytes(out, boundaryMarker);
            progress = 0;
            // Starting at 1 keeps the progress divisor in writePartData non-zero when every part
            // is empty.
            encodedLength = 1L;
            for(int i = 0; i < parts.size(); i++)
                encodedLength += getPartSize(i);

            for(int j = 0; j < parts.size(); j++)
            {
                MimePart mimepart = getPart(j);
                writeBytes(out, lineBreak);
                writeBytes(out, StringCodec2.toRawBytes(buildHeaders(mimepart)));
                writeBytes(out, lineBreak);
                writePart(out, j);
                writeBytes(out, lineBreak);
                writeBytes(out, boundaryMarker);
            }

            writeBytes(out, StringCodec2.toRawBytes("--\r\n"));
        }
    }

    public void runAction(int actionCode)
        throws CodedException2
    {
        performAction(actionCode);
    }

    // Actions: 1 parse file, 2 parse bytes, 3 encode to file, 4 encode to bytes,
    // 5 reset, 6 parse stream, 7 encode to stream.
    private void performAction(int actionCode)
        throws CodedException2
    {
        InputStream inputstream = null;
        OutputStream out = null;
        synchronized(lock)
        {
            if(action != 0)
                throw new CodedException2(284, "Busy performing current action.");
            action = actionCode;
        }
        try
        {
            switch(actionCode)
            {
                case 2: // '\002'
                    // Parse actions save the root data (the input) and encode the current root
                    // headers before reset() replaces the root part, then put the data back on the
                    // new root; root headers set beforehand are thus used instead of being read
                    // from the source.
                    sourceData = rootPart.data;
                    if(getEncoding().length() > 0)
                        rootHeaderBytes = StringCodec2.encode(getRootHeaders(), getEncoding());
                    else
                        rootHeaderBytes = StringCodec2.encodeDefault(getRootHeaders());
                    inputstream = new ByteArrayInputStream(rootPart.data);
                    reset();
                    rootPart.data = sourceData;
                    parseMessage(inputstream, sourceData.length);
                    break;

                case 5: // '\005'
                    reset();
                    break;
                    
                case 1: // '\001'
                    sourceData = rootPart.data;
                    if(getEncoding().length() > 0)
                        rootHeaderBytes = StringCodec2.encode(getRootHeaders(), getEncoding());
                    else
                        rootHeaderBytes = StringCodec2.encodeDefault(getRootHeaders());
                    String path = StringCodec2.fromBytes(sourceData);
                    inputstream = new BufferedInputStream(new FileInputStream(path));
                    reset();
                    rootPart.data = sourceData;
                    // Progress for a file is scaled by its length on disk; for a stream, by
                    // available() at the start.
                    parseMessage(inputstream, (new File(path)).length());
                    break;

                case 6: // '\006'
                    sourceData = rootPart.data;
                    if(getEncoding().length() > 0)
                        rootHeaderBytes = StringCodec2.encode(getRootHeaders(), getEncoding());
                    else
                        rootHeaderBytes = StringCodec2.encodeDefault(getRootHeaders());
                    inputstream = sourceStream;
                    reset();
                    rootPart.data = sourceData;
                    parseMessage(inputstream, inputstream.available());
                    break;
                case 4: // '\004'
                    out = new ByteArrayOutputStream();
                    writeBody(out);
                    rootPart.data = ((ByteArrayOutputStream)out).toByteArray();
                    break;

                case 7: // '\007'
                    out = this.outputStream;
                    writeBody(out);
                    break;
                    
                case 3: // '\003'
                    // Encoding to a file treats the root data as the output path.
                    out = new BufferedOutputStream(new FileOutputStream(StringCodec2.fromBytes(rootPart.data)));
                    writeBody(out);
                    break;
            }
        }
        catch(IOException e)
        {
            throw new CodedException2(303, "Could not open file.");
        }
        finally
        {
            // A stream given for parsing is left open; any output stream, including one passed to
            // encodeToStream, is closed.
            if(inputstream != null && 6 != actionCode)
                try
                {
                    inputstream.close();
                }
                catch(IOException ignored) { }
            if(out != null)
                try
                {
                    out.close();
                }
                catch(IOException ignored) { }
            inputstream = null;
            out = null;
            // sourceMode is recorded even when the action fails; readPartBody and getRootBytes use
            // it to know where bodies come from.
            sourceMode = actionCode;
            action = 0;
        }
    }

    /**
     * Reports one parsed header with its part index (-1 for the root); without a listener nothing
     * happens.
     */
    public void fireHeader(int index, String name, byte data[])
    {
        if(listener != null)
            listener.onData(index, name, data);
    }

    public void fireProgress(int percent)
    {
        if(listener != null)
            listener.onProgress(percent);
    }

    /**
     * No limit check here; parseMessage's loop enforces maxParts before adding.
     */
    public void addPart(MimePart mimepart)
    {
        parts.add(mimepart);
    }

    /**
     * Shared encoder and decoder whose input and output are set for one read or write and cleared
     * afterwards.
     */
    private Base64Encoder ioState;
    /**
     * Code of the action now running, 0 when idle.
     */
    private int action;
    /**
     * Code of the last action run, 0 before any; selects the source readPartBody reads from.
     */
    private int sourceMode;
    private String boundaryPrefix;
    /**
     * Largest number of parts kept; -1 means no limit.
     */
    private int maxParts;
    private boolean dontQuoteBoundary;
    private boolean includeHeaders;
    private boolean allowBlankLineBeforeHeaders;
    /**
     * Header bytes for the next parseHeaders call: the root's, then each part's in turn during
     * parsing.
     */
    private byte rootHeaderBytes[];
    /**
     * Parse input saved from the root data: message bytes for action 2, a file path as bytes for
     * action 1.
     */
    private byte sourceData[];
    /**
     * Sum of part sizes plus 1, used with progress to split the progress range across parts while
     * writing.
     */
    private long encodedLength;
    private int progress;
    private boolean dontFoldHeaders;
    private boolean ignoreInvalidQPEncoding;
    private boolean writePreamble;
    private String tempFilePath;
    private Vector parts;
    private MimePart rootPart;
    private InputStream sourceStream;
    private OutputStream outputStream;
    private ResponseListener listener;
    private boolean requireVersionHeader;
    private static Random random = new Random();
    private MimeCharsetCodec charsetCodec = new MimeCharsetCodec();
    private static final byte lineBreak[] = { '\r', '\n' };
    private static final byte headerTerminator[] = { '\r', '\n', '\r', '\n' };
    private boolean autoJapaneseCharset;
    private boolean allowMissingBoundary;
    private boolean sanitizeFilename;

    /**
     * The root part, whose headers, content type and boundary describe the whole message.
     */
    public MimePart getRootPart()
    {
        return rootPart;
    }

    /**
     * The stream that parsing from a stream (action 6) reads the message from.
     */
    public void setSourceStream(InputStream inputstream)
    {
        // readPartBody later reads part bodies back from this same stream, relying on parseMessage
        // having restored its position.
        sourceStream = inputstream;
    }
}
