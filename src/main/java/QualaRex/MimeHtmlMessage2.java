package QualaRex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Vector;

public class MimeHtmlMessage2 extends SmtpClient2 implements CacheAwareHandler
{
    // Action related fields.
    private int currentAction = 0;

    // Configuration fields.
    private boolean useTempFile = true;
    private boolean overrideFilename = false;
    private boolean htmlComments = false;

    // Other state.
    private boolean inPreformatted = false;
    private boolean bodyBuilt = false;
    private String baseUrl = "";

    // Data fields.
    private Vector images = new Vector();
    private Vector linkResources = new Vector();
    private Vector attachments = new Vector();

    // Files related fields.
    protected File tempFile = null;

    // HTML and plain text information/data.
    private StringBuffer plainBuffer = null;
    private StringBuffer htmlBuffer = null;

    // Other string fields.
    private String mimeBody = "";
    private String currentDirectory = "";
    private String htmlFilePath = "";
    private String htmlString = "";
    private String tempFilePath = "";

    private int messageEncoding = 1;
    private byte[] transferBytes = EMPTY_BYTES;
    private String outerMimeType = "";

    private InputStream htmlStream = null;
    private HtmlParser htmlParser = null;
    private ProgressListener listener = null;

    public MimeHtmlMessage2(Object eventTarget, Object config)
    {
        super(eventTarget, config);

        if (eventTarget instanceof ProgressListener)
            listener = (ProgressListener)eventTarget;

        plainBuffer = new StringBuffer();
        htmlBuffer = new StringBuffer();

        // the parser's events are handed to the CacheAwareHandler callbacks below
        this.htmlParser = new HtmlParser(this, config)
        {
            public void startElement(String uri, String localName, String qName, boolean isEmpty) { onMove(uri, localName, qName, isEmpty); }
            public void endElement(String uri, String localName, String qName, boolean isEmpty) { if(!isEmpty) onProperty(uri, localName, qName, false); }
            public void characters(String data) { onBinary(StringCodec2.getBytes(data, getCharset())); }
            public void comment(String text) { onComment(text); }
            public void processingInstruction(String text) { onUnlock(text); }
            public void sectionText(String mediaType, String data) { onCopy(mediaType, data); }
            public void resolveEntity(String name, StringBuffer content)
            {
                String[] value = { null };
                onPropertyList(name, value);
                if(value[0] == null) super.resolveEntity(name, content); else { content.setLength(0); content.append(value[0]); }
            }
        };
        this.htmlParser.setOption("HTMLComments" + "=true");
    }

    @Override
    public void closeControl(boolean safe)
    {
        if(this.htmlParser != null)
            this.htmlParser.dispose();
        super.closeControl(safe);
    }

    @Override
    public void registerListeners(Object eventTarget)
    {
        if(eventTarget instanceof ProgressListener)
            this.listener = (ProgressListener)eventTarget;

        super.registerListeners(eventTarget);
    }

    @Override
    public void send() throws EncodingException
    {
        runAction(1);
    }

    @Override
    public void onDisconnect() throws EncodingException
    {
        runAction(0);
    }

    @Override
    public String getOtherHeaders()
    {
        return super.getOtherHeaders() + mimeBody;
    }

    public String getTempFilePath()
    {
        return tempFilePath;
    }

    public void setTempFilePath(String tempFilePath)
    {
        this.tempFilePath = StringUtil.toCanonicalPath(tempFilePath);
    }

    public String getOuterMimeType()
    {
        return this.outerMimeType;
    }

    public void setOuterMimeType(String outerMimeType)
    {
        this.outerMimeType = outerMimeType;
    }

    public boolean isUseTempFile()
    {
        return this.useTempFile;
    }

    public void setUseTempFile(boolean useTempFile)
    {
        this.useTempFile = useTempFile;
    }

    protected boolean shouldUseTempFile()
    {
        return this.useTempFile;
    }

    protected void buildMessage() throws EncodingException
    {
        OutputStream os = null;
        try
        {
            if(!shouldUseTempFile())
                os = new ByteArrayOutputStream();
            else
            {
                // Build a temporary file.
                try
                {
                tempFile = File.createTempFile("mime", null, this.tempFilePath.length() > 0 ? new File(this.tempFilePath) : null);
                    os = new BufferedOutputStream(new FileOutputStream(tempFile));
                }
                catch(IOException e)
                {
                    throw new EncodingException(306, "Error creating temporary file.");
                }
            }

            MimeDocument mainPart = new MimeDocument(null, this.lock);
            MimeDocument mimeHtml = null;

            int totalParts = 1 + this.images.size() + this.attachments.size() + this.linkResources.size();

            if(totalParts == 1 && this.htmlBuffer.length() <= 0)
            {
                super.setMessageText(this.plainBuffer.toString());
                this.storeOtherHeaders(this.getOtherHeaders());
            }
            else
            {
                mainPart.config(new NameValuePair("MaxParts" + "=" + totalParts + 3));
                mainPart.getParts().clear();
                for(int i = 0; i < totalParts; ++i)
                    mainPart.getParts().add(new MimePart());

                if(this.htmlBuffer.length() > 0)
                {
                    mimeHtml = new MimeDocument(null, this.lock);
                    mimeHtml.getParts().add(new MimePart());
                    mimeHtml.getParts().add(new MimePart());

                    mimeHtml.setEncoding(this.getCharset());
                    mimeHtml.setRootContentType("multipart/alternative");

                    mimeHtml.setPartBytes(0, charsetConfig.encodeString(this.plainBuffer.toString()));
                    mimeHtml.setPartContentType(0, "text/plain");
                    mimeHtml.setPartTransferEncoding(0, this.messageEncoding);
                    mimeHtml.setPartBytes(1, charsetConfig.encodeString(this.htmlBuffer.toString()));
                    mimeHtml.setPartTransferEncoding(1, this.messageEncoding);
                    mimeHtml.setPartContentType(1, "text/html");

                    String charset = getCharset();
                    if(charset.length() > 0)
                    {
                        mimeHtml.setPartParameters(0, "charset" + "=\"" + charset + "\"");
                        mimeHtml.setPartParameters(1, "charset" + "=\"" + charset + "\"");
                    }

                    if(totalParts > 1)
                    {
                        mimeHtml.encodeToBytes();
                        mainPart.setPartBytes(0, mimeHtml.getRootBytes());
                        mainPart.setPartTransferEncoding(0, 4);
                        mainPart.setPartHeaders(0, mimeHtml.getRootHeaders());
                    }
                    else
                    {
                        mimeHtml.encodeToStream(os);
                        this.mimeBody = mimeHtml.getRootHeaders();
                        super.setMessageText("\r\nThis is a message encoded in MIME format.\r\n\r\n");
                        if(this.shouldUseTempFile())
                            this.setInputFile(this.tempFile.getAbsolutePath());
                    }
                }
                else if(totalParts > 1)
                {
                    if(getCharset().length() != 0)
                    {
                        mainPart.setPartTransferEncoding(0, 0);
                        mainPart.setPartParameters(0, "charset" + "=\"" + getCharset() + "\"");
                    }
                    else
                        mainPart.setPartTransferEncoding(0, 1);

                    mainPart.setPartContentType(0, "text/plain");
                    mainPart.setPartBytes(0, this.plainBuffer == null ? EMPTY_BYTES : charsetConfig.encodeString(this.plainBuffer.toString()));
                }
                else
                {
                    super.setMessageText(this.plainBuffer.toString());
                }

                if(totalParts > 1)
                {
                    if (this.outerMimeType.length() > 0)
                        mainPart.setRootContentType(this.outerMimeType);
                    else
                    {
                        if (this.images.size() > 0)
                            mainPart.setRootContentType("multipart/related");
                        else
                            mainPart.setRootContentType("multipart/mixed");
                    }

                    int index = 1;
                    for (int i = 0; i < this.images.size(); ++i)
                    {
                        String imagePath = resolvePath(this.getImage(i).getSource());
                        byte[] imageData = this.getImage(i).getData();
                        if (imageData != null && imageData.length > 0)
                        {
                            mainPart.setPartBytes(index, ((ImageResource)this.images.elementAt(i)).getData());
                            String imageType = this.getImage(i).getContentType();
                            mainPart.setPartContentType(index, imageType != null && imageType.startsWith("image/") ? imageType : "image/bmp");
                        }
                        else
                        {
                            checkFileExists(imagePath);
                            mainPart.setPartFileName(index, imagePath);
                        }
                        String contentId = this.getImage(i).getId();
                        mainPart.setPartContentId(index, "<" + contentId + ">");
                        mainPart.setPartDisposition(index, "inline");
                        ++index;
                    }

                    for (int i = 0; i < this.getAttachmentCount(); ++i)
                    {
                        Vector attachParts = mainPart.getParts();
                        AttachmentPart attachment = (AttachmentPart)this.attachments.get(i);
                        if (this.overrideFilename)
                            attachment.setName(attachment.getFileName());
                        attachParts.setElementAt(attachment, index);
                        ++index;
                    }

                    for (int i = 0; i < this.linkResources.size(); ++i)
                    {
                        String linkName = this.getLinkName(i);
                        String contentId = this.resolveLink(i, linkName);
                        String linkPath = this.resolvePath(linkName);
                        checkFileExists(linkPath);
                        String ext = "";
                        mainPart.setPartFileName(index, linkPath);
                        mainPart.setPartContentId(index, "<" + contentId + ">");
                        mainPart.setPartTransferEncoding(index, 2);
                        if(linkPath.lastIndexOf(".") >= 0)
                            ext = linkPath.substring(linkPath.lastIndexOf("."));

                        if(ext.equals(".css"))
                        {
                            mainPart.setPartTransferEncoding(index, 1);
                            mainPart.setPartContentType(index, "text/css");
                        }
                        else
                        {
                            mainPart.setPartTransferEncoding(index, 2);
                            mainPart.setPartContentType(index, this.getLinkContentType(i));
                        }
                        ++index;
                    }
                    mainPart.encodeToStream(os);
                    this.mimeBody = mainPart.getRootHeaders();
                    super.setMessageText("\r\nThis is a message encoded in MIME format.\r\n\r\n");
                    if(this.shouldUseTempFile())
                        this.setInputFile(this.tempFile.getAbsolutePath());
                }
            }

            if(!this.shouldUseTempFile())
                super.setMessageText(super.getMessageText() + StringCodec2.toRawString(((ByteArrayOutputStream)os).toByteArray()));
            bodyBuilt = true;
        }
        finally
        {
            if(os != null)
                try {os.close();} catch (IOException e)
                {
                }
        }
    }

    private void runAction(int action) throws EncodingException
    {
        switch(action)
        {
            case 1:
            {
                synchronized(this.lock)
                {
                    if(this.currentAction != 0)
                        throw new EncodingException(166, "Busy performing current action.");
                    this.resetState();
                    this.currentAction = action;
                }
                try
                {
                    if(!this.bodyBuilt)
                        this.buildMessage();
                    super.performAction(3);
                    break;
                }
                finally
                {
                    this.bodyBuilt = false;
                    if(this.tempFile != null)
                    {
                        try
                        {
                            this.tempFile.delete();
                        }
                        catch(Exception e)
                        {
                            this.reportError(new EncodingException(304, "Could not delete temporary file \"" + this.tempFile.getName() + "\"."));
                        }
                        this.tempFile = null;
                    }
                    synchronized(this.lock)
                    {
                        this.currentAction = 0;
                        this.cleanup();
                        this.notifyReady();
                    }
                }
            }
            case 0:
            {
                super.onDisconnect();
                break;
            }
        }
    }

    @Override
    protected void resetMessage()
    {
        if(this.attachments != null)
            this.attachments.clear();
        super.resetMessage();
        this.mimeBody = "";
    }

    @Override
    protected String accessProperty(ConfigEntry entry) throws EncodingException
    {
        if(entry.matchesName("CurrentDirectory"))
        {
            if(entry.isValueless())
            {
                return this.getCurrentDirectory();
            }

            this.setCurrentDirectory(entry.getValue());
        }
        else if(entry.matchesName("TempFilePath"))
        {
            if(entry.isValueless())
            {
                return this.getTempFilePath();
            }

            this.setTempFilePath(entry.getValue());
        }
        else if(entry.matchesName("OuterMimeContentType"))
        {
            if(entry.isValueless())
            {
                return this.getOuterMimeType();
            }

            this.setOuterMimeType(entry.getValue());
        }
        else if(entry.matchesName("OverrideFilename"))
        {
            if(entry.isValueless())
            {
                return "" + this.isOverrideFilename();
            }

            this.setOverrideFilename(entry.getBoolean());
        }
        else if(entry.matchesName("AttachmentType"))
        {
            int index = entry.getIndex();
            if(entry.isValueless())
            {
                return ((AttachmentPart)this.attachments.get(index)).getType();
            }

            ((AttachmentPart)this.attachments.get(index)).setType(entry.getValue());
        }
        else if(entry.matchesName("MessageTextEncoding"))
        {
            if(entry.isValueless())
            {
                return "" + this.messageEncoding;
            }

            this.messageEncoding = entry.getInt();
        }
        else if(entry.matchesName("MessageHeadersString") && entry.isValueless())
        {
            return super.getHeaderText();
        }
        else if(entry.matchesName("TransferText") && entry.isValueless())
        {
            return StringCodec2.printable(this.transferBytes);
        }
        else if(entry.matchesName("HTMLComments"))
        {
            return this.htmlParser.accessProperty(entry);
        }
        else if(entry.matchesName("UseTempFile"))
        {
            if(entry.isValueless())
            {
                return "" + this.isUseTempFile();
            }

            this.setUseTempFile(entry.getBoolean());
        }
        else if(entry.matchesName("AttachmentEncoding"))
        {
            int index = entry.getIndex();
            if(entry.isValueless())
            {
                return "" + ((AttachmentPart)attachments.get(index)).getEncoding();
            }
            ((AttachmentPart)attachments.get(index)).setEncoding(entry.getInt());
        }
        else if(entry.matchesName("ImageData"))
        {
            int index = entry.getIndex();
            if(entry.isValueless())
            {
                return "" + this.getImageData(index);
            }

            this.setImageData(index, entry.getRawValue());
        }
        else
            return super.accessProperty(entry);
        return "";
    }

    public void setHtmlStream(InputStream stream)
    {
        this.htmlStream = stream;
        this.loadContent();
    }

    private void checkFileExists(String file) throws EncodingException
    {
        if(!(new File(file)).exists())
            throw new EncodingException(303, "File" + " '" + file + "'" + " " + "does not exist.");
    }

    public Vector getAttachments()
    {
        return this.attachments;
    }

    public AttachmentPart getAttachment(int attachmentIndex) throws EncodingException
    {
        this.ensureAttachment(attachmentIndex);
        return (AttachmentPart)this.attachments.elementAt(attachmentIndex);
    }

    void ensureAttachment(int attachmentIndex) throws EncodingException
    {
        if(attachmentIndex < 0 || attachmentIndex >= this.attachments.size())
            throw new EncodingException(202, "Invalid AttachmentIndex.");
        if(this.attachments.elementAt(attachmentIndex) == null)
            this.attachments.setElementAt(new AttachmentPart(), attachmentIndex);
    }

    public int getAttachmentCount()
    {
        return this.attachments.size();
    }

    private void truncateAttachments(int size) throws EncodingException
    {
        if(size >= 0)
            this.attachments.setSize(size);
    }

    public boolean isOverrideFilename()
    {
        return this.overrideFilename;
    }

    public void setOverrideFilename(boolean value)
    {
        this.overrideFilename = value;
    }

    public void addAttachment(String data) throws EncodingException
    {
        this.truncateAttachments(this.getAttachmentCount() + 1);
        this.getAttachment(this.getAttachmentCount() - 1).setValue(data);
    }

    private void clearParts() throws EncodingException
    {
        this.images.clear();
        this.linkResources.clear();
    }

    private void loadContent() throws EncodingException
    {
        this.clearParts();
        this.plainBuffer.setLength(0);
        this.htmlBuffer.setLength(0);
        this.inPreformatted = false;
        this.baseUrl = "";

        this.htmlParser.reset();
        this.htmlParser.setCharset(this.getCharset());
        char[] chars = new char[4096];

        InputStream inputStream = null;

        try
        {
            if(this.htmlString.length() > 0 || this.htmlStream != null)
            {
                Reader reader = null;

                if(this.htmlString.length() > 0)
                    reader = new StringReader(this.htmlString);
                else
                    reader = new InputStreamReader(this.htmlStream);

                int length;
                while((length = reader.read(chars, 0, chars.length)) > 0)
                {
                    if(this.htmlComments)
                    {
                        this.htmlParser.parse(chars, 0, length);
                    }
                    else
                    {
                        this.htmlBuffer.append(chars, 0, length);
                    }
                }
            }

            if(this.htmlFilePath.length() > 0)
            {
                try
                {
                    inputStream = new BufferedInputStream(new FileInputStream(this.htmlFilePath));
                    Reader reader = new InputStreamReader(inputStream);
                    int length;
                    while((length = reader.read(chars, 0, chars.length)) > 0)
                    {
                        if(this.htmlComments)
                        {
                            this.htmlParser.parse(chars, 0, length);
                        }
                        else
                        {
                            this.htmlBuffer.append(chars, 0, length);
                        }
                    }
                }
                finally
                {
                    try
                    {
                        if(inputStream != null)
                            inputStream.close();
                    }
                    catch(Exception e)
                    {
                    }
                }
            }
        }
        catch(IOException e)
        {
            throw new EncodingException(305, "Cannot read file.");
        }
        this.htmlParser.flush(false);
    }

    public ImageResource getImage(int imageIndex) throws EncodingException
    {
        this.ensureImage(imageIndex);
        return (ImageResource)this.images.elementAt(imageIndex);
    }

    void ensureImage(int imageIndex) throws EncodingException
    {
        if(imageIndex < 0 || imageIndex >= this.images.size())
            throw new EncodingException(202, "Inavlid ImageIndex.");
        if(this.images.elementAt(imageIndex) == null)
            this.images.setElementAt(new ImageResource(), imageIndex);
    }

    public Vector getImages()
    {
        return this.images;
    }

    public String getHtmlBody()
    {
        return this.htmlBuffer.toString();
    }

    public void setHtmlString(String htmlString) throws EncodingException
    {
        this.htmlString = htmlString;
        this.loadContent();
    }

    public String getCurrentDirectory()
    {
        return this.currentDirectory;
    }

    public void setCurrentDirectory(String currentDirectory)
    {
        if(currentDirectory.equals(""))
            currentDirectory = ".";
        this.currentDirectory = currentDirectory;
    }

    private String resolvePath(String path)
    {
        String lowerPath = path.toLowerCase();
        File afile[] = File.listRoots();
        for (int j = 0; j < afile.length; j++)
        {
            if (lowerPath.startsWith(afile[j].getAbsolutePath().toLowerCase()))
                return path;
        }
        return (new File(this.currentDirectory, path)).getAbsolutePath();
    }

    public String getHtmlFilePath()
    {
        return this.htmlFilePath;
    }

    public void setHtmlFilePath(String htmlFilePath) throws EncodingException
    {
        this.htmlFilePath = StringUtil.toCanonicalPath(htmlFilePath);
        this.loadContent();
        if(htmlFilePath.length() > 0)
            this.setCurrentDirectory(htmlFilePath.substring(0, htmlFilePath.lastIndexOf(File.separator) + 1));
    }

    private String sanitizeName(String name)
    {
        char c;
        StringBuffer result = new StringBuffer();
        for(int i = 0; i < name.length(); ++i)
        {
            c = name.charAt(i);
            if(Character.isLetterOrDigit(c))
                result.append(c);
            else
                result.append((int)c);
        }
        return result.toString();
    }

    private int indexOfResource(String name, Vector candidates)
    {
        LinkResource resource = null;
        for(int i = 0; i < candidates.size(); ++i)
        {
            resource = (LinkResource)candidates.elementAt(i);
            if(resource.getName().equals(name))
                return i;
        }
        return -1;
    }

    private String resolveResource(int index, Vector candidates, String name)
    {
        String resourceName = StringCodec2.decode(3, name);
        if(index == -1 || index >= candidates.size())
            index = this.indexOfResource(resourceName, candidates);
        if(index == -1)
        {
            String extension = "";
            if(resourceName.indexOf(".") >= 0)
                extension = resourceName.substring(resourceName.lastIndexOf("."));

            if(extension.equalsIgnoreCase(".GIF"))
                candidates.add(new ImageResource(resourceName, this.sanitizeName(resourceName), "image/gif"));
            else if(extension.equalsIgnoreCase(".JPG") || extension.equalsIgnoreCase(".JPEG"))
                candidates.add(new ImageResource(resourceName, this.sanitizeName(resourceName), "image/jpeg"));
            else
                candidates.add(new ImageResource(resourceName, this.sanitizeName(resourceName), "application/binary"));
            index = candidates.size() - 1;
        }
        String id = ((ImageResource)candidates.elementAt(index)).getId();
        if(id == null)
        {
            id = this.sanitizeName(resourceName);
            ((ImageResource)candidates.elementAt(index)).setId(id);
        }
        return id;
    }

    private String resolveImage(int index, String name)
    {
        return this.resolveResource(index, this.images, name);
    }

    private String resolveLink(int index, String name)
    {
        return this.resolveResource(index, this.linkResources, name);
    }

    private String getLinkName(int index)
    {
        return ((LinkResource)this.linkResources.elementAt(index)).getName();
    }

    private String getLinkContentType(int index)
    {
        return ((LinkResource)this.linkResources.elementAt(index)).getContentType();
    }

    public String getPlainBuffer()
    {
        return this.plainBuffer.toString();
    }

    @Override
    public void setMessageText(String messageText)
    {
        this.plainBuffer.setLength(0);
        if(messageText != null)
            this.plainBuffer.append(messageText);
    }

    public boolean isHtmlComments()
    {
        return this.htmlComments;
    }

    public void setHtmlComments(boolean htmlComments)
    {
        this.htmlComments = htmlComments;
    }

    // Joins a base location with a relative path.
    private static String joinPath(String currentFile, String targetFile)
    {
        int slashIndex;
        if(BinaryCodec.isEmpty(currentFile))
            return targetFile;
        if(BinaryCodec.isEmpty(targetFile))
            return currentFile;
        if(targetFile.startsWith("/") || targetFile.startsWith("\\"))
        {
            slashIndex = currentFile.indexOf("/");
            if(slashIndex < 0)
                slashIndex = currentFile.indexOf("\\");
            if(slashIndex >= 0)
                currentFile = currentFile.substring(0, slashIndex + 1);
            targetFile = targetFile.substring(1);
        }
        if(!currentFile.endsWith("/") && !currentFile.endsWith("\\"))
            currentFile += "/";
        return currentFile + targetFile;
    }

    @Override
    public void fireConnectionStatus(String method, int statusCode, String statusLine, String control)
    {
        if (this.listener != null)
        {
            this.listener.onStart(method, statusCode, statusLine);
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage)
    {
        if (this.listener != null)
        {
            this.listener.onWarn(errorCode, errorMessage);
        }
    }

    @Override
    public void onProgress(int errorCode)
    {
        if (this.listener != null)
        {
            this.listener.onWait(errorCode);
        }
    }

    @Override
    public void onChunk(int errorCode, long percent, byte[] byStr)
    {
        this.transferBytes = byStr;
        if (this.listener != null)
            this.listener.onProgress(errorCode, percent, chunks[errorCode].updatePercent(percent));
    }

    @Override
    public void onDepth(int errorCode)
    {
        if (this.listener != null)
            this.listener.onVersion(errorCode);
    }

    @Override
    public void onStatus(int errorCode, String message)
    {
        if (this.listener != null)
            this.listener.onInfo(errorCode, message);
    }

    public void onBinary(byte[] byStr)
    {
        boolean substitutionDone = false;
        if(this.plainBuffer.length() > 0)
        {
            char lastChar = BinaryCodec.charAt(this.plainBuffer, this.plainBuffer.length() - 1);
            if(lastChar == ' ' || lastChar == '\n')
                substitutionDone = true;
        }
        String textData = StringCodec2.decode(byStr, this.getCharset());
        for(int i = 0; i < textData.length(); ++i)
        {
            char c = textData.charAt(i);
            switch(c)
            {
                case 4:
                    this.plainBuffer.append(' ');
                    substitutionDone = true;
                    this.htmlBuffer.append("" + "&nbsp;" + "");
                    break;
                case 2:
                    this.plainBuffer.append('>');
                    substitutionDone = false;
                    this.htmlBuffer.append("" + "&gt;" + "");
                    break;
                case 1:
                    this.plainBuffer.append('<');
                    substitutionDone = false;
                    this.htmlBuffer.append("" + "&lt;" + "");
                    break;
                case 3:
                    this.plainBuffer.append('&');
                    substitutionDone = false;
                    this.htmlBuffer.append("" + "&amp;" + "");
                    break;
                case 5:
                    this.plainBuffer.append('"');
                    substitutionDone = false;
                    this.htmlBuffer.append("" + "&quot;" + "");
                    break;
                case 32:
                case 10:
                case 13:
                case 9:
                    this.htmlBuffer.append(c);
                    if(this.inPreformatted)
                        this.plainBuffer.append(c);
                    else if(substitutionDone)
                        continue;
                    else
                        this.plainBuffer.append(' ');
                    substitutionDone = true;
                    break;
                default:
                {
                    if (c == '.')
                    {
                        int lastPlainCh = lastCharOf(this.plainBuffer);
                        if (lastPlainCh == '\n' || this.plainBuffer.length() == 0)
                            this.plainBuffer.append(c);

                        int lastHtmlCh = lastCharOf(this.htmlBuffer);
                        if (lastHtmlCh == '\n' || this.htmlBuffer.length() == 0)
                            this.htmlBuffer.append(c);
                    }
                    this.plainBuffer.append(c);
                    substitutionDone = false;
                    this.htmlBuffer.append(c);
                    break;
                }
            }
        }
    }

    private static char lastCharOf(StringBuffer sb)
    {
        return sb.length() == 0 ? 255:BinaryCodec.charAt(sb, sb.length() - 1);
    }

    public void onNamespace(String namespaceName)
    {
    }

    // Maps entities to control characters that onBinary turns back into entities.
    public void onPropertyList(String name, String[] value)
    {
        if(name.equalsIgnoreCase("lt"))
            value[0] = "\u0001";
        else if(name.equalsIgnoreCase("gt"))
            value[0] = "\u0002";
        else if(name.equalsIgnoreCase("amp"))
            value[0] = "\u0003";
        else if(name.equalsIgnoreCase("nbsp"))
            value[0] = "\u0004";
        else if(name.equalsIgnoreCase("quot"))
            value[0] = "\u0005";
    }

    public void onCopy(String topLevelCopy, String secondLevelMove)
    {
        if(!topLevelCopy.toLowerCase().startsWith("if") && !topLevelCopy.equalsIgnoreCase("endif"))
            this.htmlBuffer.append("<![ " + topLevelCopy + " [" + secondLevelMove + "]]>");
        else
            this.htmlBuffer.append("<![" + topLevelCopy + "]>");
    }

    public void onLock(String contents)
    {
        this.htmlBuffer.append("<!" + contents + ">");
    }

    public void onMove(String namespaceName, String propertyName, String contents, boolean flag)
    {
        this.htmlBuffer.append("<" + contents);

        boolean isImg = contents.equalsIgnoreCase("IMG");
        boolean isLink = contents.equalsIgnoreCase("LINK");
        boolean isBody = contents.equalsIgnoreCase("BODY");
        boolean isBase = contents.equalsIgnoreCase("BASE");

        if(contents.equalsIgnoreCase("PRE"))
            this.inPreformatted = true;

        for(int i = 0; i < this.htmlParser.attributes.size(); ++i)
        {
            XmlAttribute attribute = (XmlAttribute)this.htmlParser.attributes.elementAt(i);
            String name = attribute.getName();
            String value = attribute.getValue();

            if(value.toLowerCase().startsWith("file:///"))
                value = value.substring(8);

            this.htmlBuffer.append(" " + name);
            if(value.length() > 0)
            {
                boolean isHttpResource = value.indexOf("://") >= 0;
                if(!isHttpResource && !BinaryCodec.isEmpty(this.baseUrl) && !value.startsWith("data:"))
                    isHttpResource = this.baseUrl.indexOf("://") >= 0;

                int quoteType = value.indexOf("\"") > 0 ? 39 : 34;

                this.htmlBuffer.append("=" + (char)quoteType);

                if(isImg && !isHttpResource && name.equalsIgnoreCase("SRC"))
                {
                    if(value.startsWith("data:"))
                        this.htmlBuffer.append(value);
                    else
                        this.htmlBuffer.append("cid" + ":" + this.resolveImage(-1, MimeHtmlMessage2.joinPath(this.baseUrl, value)));
                }
                else if(isLink && !isHttpResource && name.equalsIgnoreCase("HREF") && value.charAt(0) != '/')
                    this.htmlBuffer.append("cid" + ":" + this.resolveLink(-1, MimeHtmlMessage2.joinPath(this.baseUrl, value)));
                else if(isBody && !isHttpResource && name.equalsIgnoreCase("BACKGROUND"))
                {
                    if(this.isImageFile(value))
                        this.htmlBuffer.append("cid" + ":" + this.resolveImage(-1, MimeHtmlMessage2.joinPath(this.baseUrl, value)));
                    else
                        this.htmlBuffer.append("cid" + ":" + this.resolveLink(-1, MimeHtmlMessage2.joinPath(this.baseUrl, value)));
                }
                else if(isBase && name.equalsIgnoreCase("HREF"))
                {
                    this.baseUrl = value;
                    this.htmlBuffer.append(value);
                }
                else
                {
                    char[] chars = value.toCharArray();
                    for(int j = 0; j < chars.length; ++j)
                    {
                        switch(chars[j])
                        {
                            case 4:
                                this.htmlBuffer.append("" + "&nbsp;" + "");
                                break;
                            case 2:
                                this.htmlBuffer.append("" + "&gt;" + "");
                                break;
                            case 1:
                                this.htmlBuffer.append("" + "&lt;" + "");
                                break;
                            case 3:
                                this.htmlBuffer.append("" + "&amp;" + "");
                                break;
                            case 5:
                                this.htmlBuffer.append("" + "&quot;" + "");
                                break;
                            default:
                                this.htmlBuffer.append(chars[j]);
                                break;
                        }
                    }
                }
                this.htmlBuffer.append((char)quoteType);
            }
        }
        this.htmlBuffer.append(">");

        if(contents.equalsIgnoreCase("P"))
            this.plainBuffer.append("\r\n\r\n");
        else if(contents.equalsIgnoreCase("BR") || contents.equalsIgnoreCase("LI") || contents.equalsIgnoreCase("DT") || contents.equalsIgnoreCase("DD") || contents.equalsIgnoreCase("UL") || contents.equalsIgnoreCase("H1") || contents.equalsIgnoreCase("H2") || contents.equalsIgnoreCase("H3") || contents.equalsIgnoreCase("H4") || contents.equalsIgnoreCase("H5") || contents.equalsIgnoreCase("H6") || contents.equalsIgnoreCase("H7") || contents.equalsIgnoreCase("H8") || contents.equalsIgnoreCase("H9") || contents.equalsIgnoreCase("DIV") || contents.equalsIgnoreCase("OL") || contents.equalsIgnoreCase("TR"))
            this.plainBuffer.append("\r\n");

        if(contents.equalsIgnoreCase("TD") || contents.equalsIgnoreCase("TH") || contents.equalsIgnoreCase("LI") || contents.equalsIgnoreCase("DT") || contents.equalsIgnoreCase("DD"))
            this.plainBuffer.append("  ");
    }

    public void onProperty(String namespaceName, String propertyName, String contents, boolean flag)
    {
        if(contents.equalsIgnoreCase("PRE"))
            this.inPreformatted = false;
        if(!flag)
        {
            this.htmlBuffer.append("</" + contents + ">");
        }
    }

    public void onUnlock(String Spec)
    {
        this.htmlBuffer.append("<?" + Spec + ">");
    }

    public void onComment(String Spec)
    {
        this.htmlBuffer.append("<!--" + Spec + "-->");
    }

    public void onDelete(String name, String Spec)
    {
    }

    public void onHref(String Spec)
    {
        if(this.plainBuffer.length() > 0)
        {
            char lastChar = BinaryCodec.charAt(this.plainBuffer, this.plainBuffer.length() - 1);
            if(lastChar != ' ' && lastChar != '\n')
                this.plainBuffer.append(' ');
        }
        this.htmlBuffer.append(Spec);
    }

    private String getImageData(int imageIndex)
    {
        return StringCodec2.bytesToString(StringCodec2.encode(8, this.getImage(imageIndex).getData()));
    }

    private void setImageData(int imageIndex, String imageData)
    {
        this.getImage(imageIndex).setData(StringCodec2.decode(8, StringCodec2.stringToBytes(imageData)));
    }

    private boolean isImageFile(String filename)
    {
        filename = filename.toLowerCase().trim();
        if(filename.endsWith(".jpg") || filename.endsWith(".bmp") || filename.endsWith(".png") || filename.endsWith(".gif") || filename.endsWith(".jpeg"))
            return true;
        return false;
    }
}
