/*
 * One MIME body part: its header list, content type and disposition with their parameters,
 * transfer encoding, and a body held as bytes, a file path or an input stream. The setters keep
 * related fields in step. Parsed headers are routed to the typed setters, assigning a file path or
 * data resets and re-infers type and encoding, and a file name's extension can pick a type from
 * MIME_TYPES. A part created with loaded false and a MimeDocument reads its body lazily through
 * loadFromSource on the first getData or getSourcePath. getHeaders rebuilds the header list from
 * the fields only when the list is empty.
 */
package QualaRex;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;


public class MimePart extends FeedBase
{

    /**
     * Transfer-encoding names indexed by encodingIndex; the code uses index 1 (quoted-printable)
     * and index 2 (base64) as its defaults.
     */
    private static final String [] ENCODINGS =
    {
        "7bit",
        "quoted-printable",
        "base64",
        "8bit",
        "binary"
    };

    /**
     * Characters that replaceIllegalChars turns into '_', in addition to control characters 0–31.
     */
    private static final char [] ILLEGAL_FILE_CHARS = { '\\', '/', '"', ':', '?', '*', '<', '>', '|' };


    /**
     * Maps a lowercase file extension to a pair of content type and transfer encoding; text-like
     * types use quoted-printable and the rest use base64.
     */
    private static final Hashtable MIME_TYPES;

    static
    {
        MIME_TYPES = new Hashtable();

        MIME_TYPES.put ("avi", new String [] { "video/avi", ENCODINGS [2]});
        MIME_TYPES.put ("bmp", new String [] { "image/bmp", ENCODINGS [1]});
        MIME_TYPES.put ("com", new String [] { "application/octet-stream", ENCODINGS [2] });
        MIME_TYPES.put ("css", new String [] { "text/css", ENCODINGS [1]});
        MIME_TYPES.put ("doc", new String [] { "application/msword", ENCODINGS [2]});
        MIME_TYPES.put ("exe", new String [] { "application/octet-stream", ENCODINGS [2]});
        MIME_TYPES.put ("gif", new String [] { "image/gif", ENCODINGS [1]});
        MIME_TYPES.put ("htm", new String [] { "text/html", ENCODINGS [1]});
        MIME_TYPES.put ("html", new String [] { "text/html", ENCODINGS [1]});
        MIME_TYPES.put ("jpg", new String [] { "image/jpeg", ENCODINGS [2]});
        MIME_TYPES.put ("jpeg", new String [] { "image/jpeg", ENCODINGS [2]});
        MIME_TYPES.put ("mid", new String [] { "audio/midi", ENCODINGS [2]});
        MIME_TYPES.put ("midi", new String [] { "audio/midi", ENCODINGS [2]});
        MIME_TYPES.put ("mjpg", new String [] { "video/x-motion-jpeg", ENCODINGS [2]});
        MIME_TYPES.put ("mov", new String [] { "video/quicktime", ENCODINGS [2]});
        MIME_TYPES.put ("mp2", new String [] { "audio/mpeg", ENCODINGS [2]});
        MIME_TYPES.put ("mp3", new String [] { "audio/mpeg", ENCODINGS [2]});
        MIME_TYPES.put ("mpeg", new String [] { "video/mpeg", ENCODINGS [2]});
        MIME_TYPES.put ("mpg", new String [] { "video/mpeg", ENCODINGS [2]});
        MIME_TYPES.put ("pdf", new String [] { "application/pdf", ENCODINGS [2]});
        MIME_TYPES.put ("png", new String [] { "image/png", ENCODINGS [2]});
        MIME_TYPES.put ("ppt", new String [] { "application/mspowerpoint", ENCODINGS [2]});
        MIME_TYPES.put ("sgm", new String [] { "text/sgml", ENCODINGS [1]});
        MIME_TYPES.put ("sgml", new String [] { "text/sgml", ENCODINGS [1]});
        MIME_TYPES.put ("swf", new String [] { "application/x-shockwave-flash", ENCODINGS [2]});
        MIME_TYPES.put ("tar", new String [] { "application/x-tar", ENCODINGS [2]});
        MIME_TYPES.put ("tif", new String [] { "image/tiff", ENCODINGS [2]});
        MIME_TYPES.put ("tiff", new String [] { "image/tiff", ENCODINGS [2]});
        MIME_TYPES.put ("txt", new String [] { "text/plain", ENCODINGS [1]});
        MIME_TYPES.put ("wav", new String [] { "audio/wav", ENCODINGS [2]});
        MIME_TYPES.put ("wma", new String [] { "audio/x-ms-wma", ENCODINGS [2]});
        MIME_TYPES.put ("wmv", new String [] { "video/x-ms-wmv", ENCODINGS [2]});
        MIME_TYPES.put ("xml", new String [] { "text/xml", ENCODINGS [1]});
        MIME_TYPES.put ("zip", new String [] { "application/x-compressed", ENCODINGS [2]});
    }



    /**
     * Header list in output order; setHeadersWithFlags refills it, and getHeaders regenerates it
     * through rebuildHeaders when it is empty.
     */
    protected Vector headers = new Vector ();


    /**
     * Headers that rebuildHeaders appends after the four generated content headers; cleared by
     * setHeadersWithFlags.
     */
    protected Vector extraHeaders = new Vector ();


    protected String contentType = "";


    /**
     * Content-Type parameters other than name and boundary, as raw "k=v" text joined with "; ".
     */
    protected String contentParams = "";


    protected String contentId = "";


    protected String disposition = "";


    /**
     * Content-Disposition parameters other than filename and name, joined with "; ".
     */
    protected String dispositionParams = "";


    protected String transferEncoding = "";


    protected String fileName = "";


    protected String name = "";


    protected String filePath = "";


    protected String boundary = "";


    /**
     * Taken from the Content-Type charset parameter, or from the data source's encoding when that
     * is unset.
     */
    protected String charset = "";


    protected InputStream inputStream = null;


    protected OutputStream outputStream = null;


    /**
     * Body bytes; setData maps null to the shared empty array, and setFilePath resets it to that
     * array.
     */
    public byte [] data = StringCodec2.EMPTY;


    /**
     * Position in ENCODINGS, or -1 when the transfer encoding is empty or not one of those names.
     */
    public int encodingIndex = -1;


    /**
     * False means the body still has to be read from dataSource.
     */
    protected boolean loaded = true;


    /**
     * Document that supplies the body lazily; loadFromSource sets it to null once the body is
     * read.
     */
    private MimeDocument dataSource = null;


    /**
     * After loading, dataOffset becomes 0; dataLength becomes the byte count, and getSize reports
     * dataLength while the part is unloaded.
     */
    public long dataOffset = -1;


    public long dataLength = -1;


    private boolean strict = false;


    public MimePart (String filePath)
    {
        setFilePath (filePath);
    }


    /**
     * The text/plain default is set first, so setData infers nothing unless parsing the headers
     * replaced the type with an empty one.
     */
    public MimePart (String headerText, byte [] data)
    {
        setContentType ("text/plain");
        parseHeaders (headerText);
        setData (data);
    }


    public MimePart (String headerText, int encodingIndex, byte [] data)
    {
        setContentType ("text/plain");
        parseHeaders (headerText);
        setEncodingIndex (encodingIndex);
        setData (data);
    }


    public MimePart ()
    {
        // A part with no source starts out loaded with an empty body.
        this (true, null);
    }


    public MimePart (boolean loaded, MimeDocument dataSource)
    {
        this.loaded = loaded;
        this.dataSource = dataSource;

        if (dataSource != null)
        {
            // strict follows the source's getAutoJapaneseCharset setting, and charset starts as
            // the source's encoding.
            setStrict (dataSource.getAutoJapaneseCharset ());

            this.charset = dataSource.getEncoding ();
        }
    }


    public void setStrict (boolean strict)
    {
        this.strict = strict;
    }


    public String getBoundary ()
    {
        return boundary;
    }


    public void setBoundary (String boundary)
    {
        this.boundary = (boundary != null ? boundary : "");
    }


    /**
     * Splits at the first ';' only when it is past position 0: "attachment; filename=a.txt" gives
     * disposition "attachment" and parses the rest, while a leading ';' keeps the whole value.
     * Null input is not accepted.
     */
    public void setDisposition (String value)
    {
        int pos = value.indexOf (";");

        if (pos > 0)
        {
            disposition = value.substring (0, pos);
            parseDisposition (value.substring (pos + 1));
        }
        else
        {
            disposition = value;
        }
    }


    public String getDisposition ()
    {
        return disposition;
    }


    /**
     * filename and name are decoded into their own fields, with filename sanitized when the source
     * requests it; every other parameter is kept as raw text after the list is reset.
     */
    public void parseDisposition (String value)
    {
        dispositionParams = "";

        Vector vParams = NameValuePair7.parse (value);

        for (int j = 0; j < vParams.size (); j++)
        {
            NameValuePair7 pair = (NameValuePair7) vParams.elementAt (j);

            if (pair.matchesName ("filename"))
            {

                fileName = HeaderParser2.decodeParam (pair.getValue ());
                fileName = sanitizeIfNeeded (fileName);
            }
            else if (pair.matchesName ("name"))
            {
                name = HeaderParser2.decodeParam (pair.getValue ());
            }
            else
            {
                if (dispositionParams.length () > 0)
                {
                    dispositionParams += "; ";
                }

                dispositionParams += pair.toString ();
            }
        }
    }

    /**
     * Sanitizes only when a data source exists and reports isSanitizeFilename as true; otherwise
     * the name is returned as is.
     */
    private String sanitizeIfNeeded (String fileName)
    {

        if (dataSource != null)
        {
            boolean sanitize = dataSource.isSanitizeFilename ();

            if (sanitize)
            {
                return replaceIllegalChars (fileName);
            }
        }

        return fileName;
    }

    /**
     * Replaces control characters and ILLEGAL_FILE_CHARS one for one, so the length never changes;
     * for example "a/b:c?.txt" becomes "a_b_c_.txt".
     */
    public static String replaceIllegalChars (String fileName)
    {
        boolean b;
        StringBuffer buf = new StringBuffer (fileName);

        for (int i = 0; i < buf.length (); i++)
        {
            char c = buf.charAt (i);

            b = (c >= 0 && c <= 31);

            if (!b)
            {
                for (int j = 0; j < ILLEGAL_FILE_CHARS.length; j++)
                {
                    b = ILLEGAL_FILE_CHARS [j] == c;

                    if (b)
                    {
                        break;
                    }
                }
            }

            if (b)
            {
                buf.setCharAt (i, '_');
            }
        }

        return buf.toString ();
    }


    public String getDispositionValue ()
    {
        return buildDispositionParams ();
    }


    public void setContentId (String value)
    {
        contentId = value;
    }


    public String getContentId ()
    {
        return contentId;
    }


    /**
     * Same split rule as setDisposition. A value with no ';' leaves the earlier contentParams,
     * charset, name and boundary in place, because only parseContentType resets them.
     */
    public void setContentType (String value)
    {
        int pos = value.indexOf (";");

        if (pos > 0)
        {
            contentType = value.substring (0, pos);
            parseContentType (value.substring (pos + 1));
        }
        else
        {
            contentType = value;
        }
    }


    public String getContentType ()
    {
        return contentType;
    }


    public String getContentTypeValue ()
    {
        return buildContentTypeParams ();
    }


    /**
     * name is decoded into its field and boundary is stored undecoded; every other parameter,
     * charset included, goes to contentParams, and charset is also recorded on its own.
     */
    public void parseContentType (String value)
    {
        contentParams = "";
        charset = "";

        Vector vParams = NameValuePair7.parse (value);

        for (int j = 0; j < vParams.size (); j++)
        {
            NameValuePair7 pair = (NameValuePair7) vParams.elementAt (j);

            if (pair.matchesName ("name"))
            {
                name = HeaderParser2.decodeParam (pair.getValue ());

            }
            else if (pair.matchesName ("boundary"))
            {
                boundary = pair.getValue ();
            }
            else
            {
                if (contentParams.length () > 0)
                {
                    contentParams += "; ";
                }

                contentParams += pair.toString ();

                if (pair.matchesName ("charset"))
                {
                    charset = pair.getValue ();
                }
            }
        }
    }


    public void setEncodingIndex (int index)
    {
        encodingIndex = index;
        // An out-of-range index clears the encoding name, but encodingIndex keeps the value given.
        transferEncoding = (index >= 0 && index < ENCODINGS.length ? ENCODINGS [index] : "");
    }


    public int getEncodingIndex ()
    {
        return encodingIndex;
    }


    /**
     * Matches ENCODINGS without regard to case; an unknown name is kept as text with index -1.
     */
    public void setTransferEncoding (String value)
    {
        transferEncoding = value;
        encodingIndex = -1;

        for (int j = 0; j < ENCODINGS.length; j++)
        {
            if (StringUtil.equalsIgnoreCase (ENCODINGS [j], value))
            {
                encodingIndex = j;
                break;
            }
        }
    }


    public String getTransferEncoding ()
    {
        return transferEncoding;
    }


    public void setFileName (String value)
    {
        applyFileName (value);
    }


    /**
     * The type is inferred only while no content type is set. "Photo.JPG" gives image/jpeg with
     * base64; an unknown extension gives application/octet-stream and leaves the encoding as it
     * was. dispositionParams is cleared in every case.
     */
    private void applyFileName (String value)
    {
        fileName = value;

        int extPos = value.lastIndexOf ('.');

        if (contentType.length () == 0 && extPos > -1)
        {
            try
            {
                String extension = value.substring (extPos + 1).toLowerCase ();

                String [] mimeItem;

                if ((mimeItem = (String [])MIME_TYPES.get (extension)) != null)
                {
                    setContentType (mimeItem [0]);
                    setTransferEncoding (mimeItem [1]);
                }
                else
                {

                    setContentType ("application/octet-stream");
                }
            }
            catch (Exception ex) {}
        }

        dispositionParams = "";
    }


    public void setName (String value)
    {
        name = value;
    }


    public String getName2 ()
    {
        return name;
    }


    public void setHeaders (Vector values)
    {
        setHeadersWithFlag (values, true);
    }


    public void setHeadersWithFlag (Vector values, boolean applyHeaders)
    {
        setHeadersWithFlags (values, applyHeaders, false);
    }


    /**
     * Each of the four content headers goes to its typed setter only when applyHeaders is true.
     * Every header, recognized or not, ends up in headers in input order.
     */
    public void setHeadersWithFlags (Vector values, boolean applyHeaders,
                boolean applyAll)
    {
        boolean applyHeader;

        extraHeaders.clear ();
        headers.clear ();

        for (int j = 0; j < values.size (); j++)
        {
            TextValue header = (TextValue) values.elementAt (j);

            applyHeader = true;

            if (header.matchesLabel ("Content-Type"))
            {
                if (applyHeaders)
                {
                    setContentType (header.getText ());
                }
            }
            else if (header.matchesLabel ("Content-ID"))
            {
                if (applyHeaders)
                {
                    setContentId (header.getText ());
                }
            }
            else if (header.matchesLabel ("Content-Disposition"))
            {
                if (applyHeaders)
                {
                    setDisposition (header.getText ());
                }
            }
            else if (header.matchesLabel ("Content-Transfer-Encoding"))
            {
                if (applyHeaders)
                {
                    setTransferEncoding (header.getText ());
                }
            }
            else if (!header.matchesLabel ("MIME-Version"))
            {
                applyHeader = true;
            }
            else if (applyAll)
            {
                applyHeader = true;
            }

            if (applyHeader)
            {
                headers.add (header);
            }
            else
            {
                extraHeaders.addElement (header);
            }
        }
    }


    /**
     * Returns the stored Vector itself, so changes a caller makes to it change this part; the list
     * is regenerated only when empty.
     */
    public Vector getHeaders ()
    {
        if (headers.size () == 0)
        {
            rebuildHeaders ();
        }

        return headers;
    }


    public void parseHeaders (String headers)
    {
        Vector temp = new Vector ();
        HeaderParser2.parseInto (temp, headers);
        // Parsed headers are always applied to the typed fields.
        setHeaders (temp);
    }


    public String getHeaderText ()
    {
        return HeaderParser2.toHeaderText (getHeaders ());
    }


    public void setFilePath (String value)
    {
        setFilePathWithDefaults (value, false);
    }


    /**
     * Null clears only the path. Any in-memory data is discarded together with its type and
     * encoding. When type and encoding are both empty, or setDefaults is true, defaults come from
     * the file name. Example: "/tmp/report.pdf" gives base64, name "report.pdf", disposition
     * "attachment", then application/pdf from the extension. When setDefaults is true but a type
     * is already set, the extension lookup is skipped.
     */
    public void setFilePathWithDefaults (String value, boolean setDefaults)
    {
        if (value == null)
        {
            filePath = "";
            return;
        }

        filePath = value;

        if (data.length != 0)
        {
            data = StringCodec2.EMPTY;
            transferEncoding = "";
            contentType = "";
        }

        if (setDefaults || (transferEncoding.length () == 0 && contentType.length () == 0))
        {
            File file = new File (value);

            String name = file.getName ();


            setEncodingIndex (2);
            setName (name);
            setDisposition ("attachment");

            applyFileName (name);
        }
    }


    public String getSourcePath ()
    {
        // Loads only the headers from the source, if there is one, before returning the path.
        loadFromSource (true);

        return filePath;
    }


    public void setData (byte [] data)
    {
        this.data = (data != null ? data : StringCodec2.EMPTY);


        // Data replaces a file-based part, so the name, disposition, file name, type and encoding
        // that came from the path are cleared; the path itself is kept.
        if (filePath.length () != 0)
        {
            setName ("");
            setDisposition ("");
            setFileName ("");
            transferEncoding = "";
            contentType = "";
        }

        // Scans from the end of the data. A control character other than CR, LF or TAB marks it
        // binary and stops the scan, and a byte above 0x7E marks it non-7bit; negative bytes cast
        // to char count as above 0x7E. Examples: UTF-8 "héllo" gives text/plain with
        // quoted-printable; "\0abc" gives application/octet-stream with base64; plain ASCII gives
        // text/plain with base64.
        if (transferEncoding.length () == 0 && contentType.length () == 0)
        {
            boolean binary = false;
            boolean non7bit = false;


            for (int j = this.data.length - 1; j >= 0; j--)
            {
                char c = (char)this.data [j];

                if ((c < 0x20) && (c != 0x0D) && (c != 0x0A) && (c != 0x09))
                {
                    binary = true;
                    non7bit = false;
                    break;
                }

                if (c > 0x7E)
                {
                    non7bit = true;
                }
            }

            setEncodingIndex (non7bit ? 1 : 2);

            contentType = (binary ? "application/octet-stream" : "text/plain");
        }

        loaded = true;
    }


    public byte [] getData ()
    {
        loadFromSource (false);

        return data;
    }


    /**
     * Reads the body at most once. Once read, the part no longer depends on the source, with
     * offset 0 and length equal to the data's byte count.
     */
    private void loadFromSource (boolean headersOnly)
    {
        if (!loaded && dataSource != null)
        {
            dataSource.readPartBody (this, headersOnly);
            loaded = true;

            if (StringCodec2.isEmpty (charset))
            {
                charset = dataSource.getEncoding ();
            }

            dataSource = null;
            dataOffset = 0;
            dataLength = data.length;
        }
    }


    /**
     * Size is taken in this order of precedence: the source length while unloaded, the stream's
     * available() (0 if it throws), the file length, the byte array length, and finally
     * dataLength.
     */
    public int getSize ()
    {
        if (!loaded)
        {
            return (int)dataLength;
        }

        if (inputStream != null)
        {
            try
            {
                return inputStream.available ();
            }
            catch (Exception ex)
            {
                return 0;
            }
        }

        if (filePath.length () > 0)
        {
            return (int)new File (filePath).length ();
        }
        else if (data != null && data.length > 0)
        {
            return data.length;
        }

        if (dataLength > 0)
        {
            return (int)dataLength;
        }

        return 0;
    }


    public void setInputStream (InputStream stream)
    {
        inputStream = stream;

        if (transferEncoding.length () == 0)
        {
            // A streamed body defaults to base64 when no encoding has been chosen.
            setEncodingIndex (2);
        }
    }


    /**
     * Order is boundary, name, then the other parameters. The boundary is quoted unless the source
     * says not to: boundary "b1" and name "x" give boundary="b1"; name="x".
     */
    protected String buildContentTypeParams ()
    {
        StringBuffer result = new StringBuffer ();

        if (boundary.length () > 0)
        {
            if (dataSource != null && dataSource.getDontQuoteBoundary ())
            {
                result.append ("boundary=" + boundary);
            }
            else
            {
                result.append ("boundary=\"" + boundary + "\"");
            }
        }

        if (name.length () > 0)
        {
            if (result.length () > 0)
            {
                result.append ("; ");
            }

            result.append ("name=\"" + name + "\"");
        }

        if (contentParams.length () > 0)
        {
            if (result.length () > 0)
            {
                result.append ("; ");
            }

            result.append (contentParams);
        }

        return result.toString ();
    }


    /**
     * Order is name, filename, then the other disposition parameters; values are quoted as stored.
     */
    protected String buildDispositionParams ()
    {
        String name = this.name;
        String fileName = this.fileName;
        StringBuffer result = new StringBuffer ();

        if (name.length () > 0)
        {
            result.append ("name=\"" + name + "\"");
        }

        if (fileName.length () > 0)
        {
            if (result.length () > 0)
            {
                result.append ("; ");
            }

            result.append ("filename=\"" + fileName + "\"");
        }

        if (this.dispositionParams.length () > 0)
        {
            if (result.length () > 0)
            {
                result.append ("; ");
            }

            result.append (this.dispositionParams);
        }

        return result.toString ();
    }


    /**
     * Generated order is Content-Id, Content-Disposition, Content-Type, Content-Transfer-Encoding,
     * then extraHeaders; an empty field produces no header.
     */
    protected void rebuildHeaders ()
    {
        String value;

        headers.clear ();
        value = getContentId ();

        if (value.length () > 0)
        {
            headers.addElement (new TextValue ("Content-Id", value));
        }

        value = getDisposition ();

        if (value.length () > 0)
        {
            String params = getDispositionValue ();

            if (params.length () > 0)
            {
                value += "; " + params;
            }

            headers.addElement (new TextValue ("Content-Disposition", value));
        }

        value = getContentType ();

        if (value.length () > 0)
        {
            String params = getContentTypeValue ();

            if (params.length () > 0)
            {
                value += "; " + params;
            }

            headers.addElement (new TextValue ("Content-Type", value));
        }

        value = getTransferEncoding ();

        if (value.length () > 0)
        {
            headers.addElement (new TextValue ("Content-Transfer-Encoding", value));
        }

        for (int x = 0; x < extraHeaders.size (); x++)
        {
            TextValue header = (TextValue) extraHeaders.elementAt (x);
            headers.addElement (header);
        }
    }


    public InputStream getInputStream ()
    {
        return inputStream;
    }


    @Override
    public Object clone () throws CloneNotSupportedException
    {
        // Delegates to the superclass clone and makes it public.
        return super.clone ();
    }

}
