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

/**
*  Builds MIME messages from HTML or plain text sources, embedding referenced
*  images and linked files and adding attachments.
*/
public class MimeHtmlMessage extends SmtpClient {

	private int busyState = 0;
	private boolean useTempFile = true;

	private boolean overrideFilename = false;
	private boolean htmlProcessing = false;
	private boolean inPreformatted = false;
	private boolean messageBuilt = false;
	private String baseUrl = "";

	private Vector images = new Vector();
	private Vector links = new Vector();
	private Vector attachments = new Vector();

	protected File tempFile = null;
	private StringBuffer plainText = null;
	private StringBuffer htmlText = null;
	
	private String mimeHeaders = "";
	private String currentDirectory = "";
	private String sourceFile = "";
	private String sourceText = "";
	private String tempFilePath = "";
	private int textEncoding = 1;
	private byte[] transferData = EMPTY_BYTES;
	private String outerContentType = "";

	private InputStream sourceStream = null;
	private HtmlParser htmlParser = null;

	private MessageListener listener = null;

	/**
	*	Creates a new instance of MimeHtmlMessage
	*/
	public MimeHtmlMessage(Object observer, Object owner) {
		super(observer, owner);

		if (observer instanceof MessageListener) {
			listener = (MessageListener)observer;
		}

		plainText = new StringBuffer();
		htmlText = new StringBuffer();
		// the parser's events are handed to the callbacks below
		htmlParser = new HtmlParser(this, owner) {
			public void startElement(String uri, String localName, String qName, boolean isEmpty) { onStartTag(qName, uri, localName, isEmpty); }
			public void endElement(String uri, String localName, String qName, boolean isEmpty) { if (!isEmpty) onEndTag(qName, uri, localName, false); }
			public void characters(String data) { onText(StringCodec2.getBytes(data, getCharset())); }
			public void comment(String text) { onComment(text); }
			public void processingInstruction(String text) { onProcessingInstruction(text); }
			public void sectionText(String mediaType, String data) { onMarkedSection(mediaType, data); }
			public void resolveEntity(String name, StringBuffer content) {
				String[] output = { null };
				MimeHtmlMessage.this.resolveEntity(name, output);
				if (output[0] == null) super.resolveEntity(name, content); else { content.setLength(0); content.append(output[0]); }
			}
		};
		htmlParser.setOption("HTMLComments=true");
	}

	/**
	*	Releases the object; also disposes the HTML parser.
	*/
	@Override
	public void closeControl(boolean isPaused) {
		if (htmlParser != null) {
			htmlParser.dispose();
		}
		super.closeControl(isPaused);
	}

	/**
	*	Sets the owner (listener) of events for this object.
	*/
	@Override
	public void setOwner(Object observer) {
		if (observer instanceof MessageListener) {
			listener = (MessageListener)observer;
		}
		super.setOwner(observer);
	}

	/**
	*	Sends the message.
	*/
	@Override
	public void send() throws AsnException {
		performAction(1);		
	}

	/**
	*	Cancels the current action.
	*/
	public void cancel() throws AsnException {
		performAction(0);
	}

	/**
		Overridden to append the MIME headers.
	*/
	@Override
	public String getOtherHeaders() {
		
		return super.getOtherHeaders() + mimeHeaders;
	}
	
	public String getTempFilePath() {
		return tempFilePath;
	}

	public void setTempFilePath(String path) {
		tempFilePath = StringUtil.toCanonicalPath(path);
	}

	public String getOuterContentType() {
		return outerContentType;
	}
	
	public void setOuterContentType(String outerContentType) {
		this.outerContentType = outerContentType;
	}

	
	public boolean isUseTempFile() {
		return useTempFile;
	}
	
	public void setUseTempFile(boolean newValue) {
		useTempFile = newValue;
	}

	protected boolean shouldUseTempFile() {
		return useTempFile;
	}

	protected void buildMessage() throws AsnException {
		OutputStream fileStream = null;
		try {
			if (shouldUseTempFile()) {
				try {
				tempFile = File.createTempFile("mime", null, tempFilePath.length() > 0 ? new File(tempFilePath) : null);
					fileStream = new BufferedOutputStream(new FileOutputStream(tempFile));
				} catch (IOException ex) {
					throw new AsnException(306, "Error creating temporary file.");
				}
			} else {
				fileStream = new ByteArrayOutputStream();
			}

			Object attachPart = null;
			
			MimeDocument doc = new MimeDocument(null, lock);
			int totalParts = (1 + images.size() + attachments.size() + links.size()); // 1 is primary body part
			if (totalParts == 1 && htmlText.length() == 0) {
				//	Include plain text in Body part if there are no additional MIME body parts (including HTML text)
				super.setBodyText(plainText.toString());
				applyOtherHeaders(getOtherHeaders());
			} else {
				doc.config(new NameValuePair("MaxParts=" + totalParts + 3));
				
				doc.getParts().clear();
				for (int i = 0; i < totalParts; i++) {
					doc.getParts().add(new MimePart());
				}
					
				if (htmlText.length() > 0) {
					//	Plain text and HTML text are built as a multipart/alternative sub-document
					MimeDocument alt = new MimeDocument(null, lock);
					alt.getParts().add(new MimePart());
					alt.getParts().add(new MimePart());
					
					alt.setEncoding(getCharset());
					alt.setRootContentType("multipart/alternative");

					//	Add the plain text part 
					alt.setPartBytes(0, charsetConfig.encodeString(plainText.toString()));
					alt.setPartContentType(0, "text/plain");
					alt.setPartTransferEncoding(0, textEncoding);
					//	Add the HTML part
					alt.setPartBytes(1, charsetConfig.encodeString(htmlText.toString()));
					alt.setPartTransferEncoding(1, textEncoding);
					alt.setPartContentType(1, "text/html");
					
					//	Add charset in case message contains non-US ASCII chars
					String encoding = getCharset();
					if (encoding.length() > 0) {
						alt.setPartParameters(0, "charset=\"" + encoding + "\"");
						alt.setPartParameters(1, "charset=\"" + encoding + "\"");
					}
					
					if (totalParts > 1) {
						//	Encode the alternative document and add it as the first part
						alt.encodeToBytes();
											
						doc.setPartBytes(0, alt.getRootBytes());			
						doc.setPartTransferEncoding(0, 4);
						doc.setPartHeaders(0, alt.getRootHeaders());
					} else {
						//  Only a single body part, so the alternative document is the message
						alt.encodeToStream(fileStream);
						mimeHeaders = alt.getRootHeaders();
						super.setBodyText("\r\nThis is a message encoded in MIME format.\r\n\r\n"); 
						if (shouldUseTempFile()) {
							setInputFile(tempFile.getAbsolutePath());
						}
					}
					
				} else if (totalParts > 1) {
					if (getCharset().length() != 0) {
						doc.setPartTransferEncoding(0, 0);
						doc.setPartParameters(0, "charset=\"" + getCharset() + "\"");
					} else {
						doc.setPartTransferEncoding(0, 1);
					}
					doc.setPartContentType(0, "text/plain");
					doc.setPartBytes(0, plainText == null ? EMPTY_BYTES : charsetConfig.encodeString(plainText.toString()));
				} else {
					super.setBodyText(plainText.toString());
				}
				
				if (totalParts > 1) {
					if (outerContentType.length() > 0) {
						doc.setRootContentType(outerContentType);
					} else if (images.size() > 0) {
						doc.setRootContentType("multipart/related");
					} else {
						doc.setRootContentType("multipart/mixed");
					}
					
					//	Add new parts for images and embedded links (using cid:)
					int partIndex = 1;
					for (int i = 0; i < images.size(); i++) {
						final String title = resolvePath(getImage(i).getTitle());
						byte[] bs = getImage(i).getData();
						if (bs != null && bs.length > 0) {
							doc.setPartBytes(partIndex, ((NamedBinaryValue)images.elementAt(i)).getData());
							doc.setPartContentType(partIndex, getImage(i).getType().startsWith("image/") ? getImage(i).getType() : "image/bmp");
						} else {
							checkFileExists(title);
							doc.setPartFileName(partIndex, title);
						}
						
						String cid = getImage(i).getContentId();
						doc.setPartContentId(partIndex, "<" + cid + ">");
						doc.setPartDisposition(partIndex, "inline");

						++partIndex;
					}
					
					//	Add any attachments of the message
					for (int i = 0; i < getAttachmentCount(); i++) {
						
						Vector partsVector = doc.getParts();
						Attachment att = (Attachment)attachments.get(i);
						if (overrideFilename) {
							att.setName(att.getDisplayName());
						}
						partsVector.setElementAt(att, partIndex);
						
						++partIndex;
					}
					
					//	Add any embedded linked files included in the message
					for (int i = 0; i < links.size(); i++) {
						String linkFile = getLinkName(i);
						String cid = resolveLink(i, linkFile);
						final String fName = resolvePath(linkFile);
						checkFileExists(fName);
						doc.setPartFileName(partIndex, fName);
						
						doc.setPartContentId(partIndex, "<" + cid + ">");
						doc.setPartTransferEncoding(partIndex, 2);
						String xt = "";
						if (fName.lastIndexOf(".") >= 0) {
							xt = fName.substring(fName.lastIndexOf("."));
						}
						if (xt.equals(".css")) {
							doc.setPartTransferEncoding(partIndex, 1);
							doc.setPartContentType(partIndex, "text/css");
						} else {
							doc.setPartTransferEncoding(partIndex, 2);
							doc.setPartContentType(partIndex, getLinkType(i));
						}
						
						++partIndex;
					}
					
					
					//	Encode the mime document into the stream.
					
					doc.encodeToStream(fileStream);
					mimeHeaders = doc.getRootHeaders(); 
					
					//	The plain text is contained in the MIME parts, so the body only holds the preamble.
					super.setBodyText("\r\nThis is a message encoded in MIME format.\r\n\r\n"); 
					if (shouldUseTempFile()) {
						setInputFile(tempFile.getAbsolutePath());
					}
				}
			}
			
			//	Without a temp file the encoded MIME stream is appended to the message body
			if (!shouldUseTempFile()) {
				super.setBodyText(super.getBodyText() + StringCodec2.toRawString(((ByteArrayOutputStream)fileStream).toByteArray())); 
			}

			messageBuilt = true;
			
		} finally {
			try {
				if (fileStream != null) {
					fileStream.close();
				}
			} catch (IOException ex) {}
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	///	Utilities and common routines
	///////////////////////////////////////////////////////////////////////////////

	/**
	*	Performs an action: 0 aborts, 1 sends the message.
	*/
	private void performAction(int action) throws AsnException {
		switch (action) {
			case 0: 
				super.runAction(0);
				return;
			case 1:
				synchronized (lock) {
					if (busyState != 0) {
						throw new AsnException(166, "Busy performing current action.");
					}
					resetState();
					busyState = action;
				}
				break;
			default:
				return; // do nothing
		}

		try {
			if (!messageBuilt) {
				buildMessage();
			}
			super.runAction(3);
		} finally {
			messageBuilt = false;
		
			//	Delete the temporary file we created
			if (tempFile != null) {
				try {
					tempFile.delete();
				} catch (Exception toss) {
					reportError(new EncodingException(304, "Could not delete temporary file \"" + tempFile.getName() + "\"."));
				}

				tempFile = null;
			}
			synchronized (lock) {
				// Release lock and clean up state
				busyState = 0;
				cleanup(); 	
				notifyReady();	
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////
	///	State machine
	///////////////////////////////////////////////////////////////////////////////

	/**
	*  Overridden to clear the attachments and MIME headers.
	*/
	@Override
	protected void resetFields() {
	
		if (attachments != null) {
			attachments.clear();
		}

		super.resetFields();

		mimeHeaders = "";
	}

	/**
	*	Gets or sets message settings
	*/
	@Override
	protected String accessProperty(ConfigEntry pair) throws AsnException {
		if (pair.matchesName("CurrentDirectory")) {
			if (pair.isValueless()) {
				return getCurrentDirectory();
			} else {
				setCurrentDirectory(pair.getValue());
			}
		} else if (pair.matchesName("TempFilePath")) {
			if (pair.isValueless()) {
				return getTempFilePath();
			} else {
				setTempFilePath(pair.getValue());
			}
		} else if (pair.matchesName("OuterMimeContentType")) {
			if (pair.isValueless()) {
				return getOuterContentType();
			} else {
				setOuterContentType(pair.getValue());
			}
		} else if (pair.matchesName("OverrideFilename")) {
			if (pair.isValueless()) {
				return "" + isOverrideFilename();
			} else {
				setOverrideFilename(pair.getBoolean());
			}
		} else if (pair.matchesName("AttachmentType")) {
			int attType = pair.getIndex();
			if (pair.isValueless()) {
				return ((Attachment)attachments.get(attType)).getContentType();
			} else {
				((Attachment)attachments.get(attType)).setContentType(pair.getValue());
			}
		} else if (pair.matchesName("MessageTextEncoding")) {
			if (pair.isValueless()) {
				return "" + textEncoding;
			} else {
				textEncoding = pair.getInt();
			}
		} else if (pair.matchesName("MessageHeadersString") && pair.isValueless()) {
			return super.getHeaderText();
		} else if (pair.matchesName("TransferText") && pair.isValueless()) {
			return StringCodec2.printable(transferData);
		} else if (pair.matchesName("HTMLComments")) {
			return htmlParser.accessProperty(pair);
		} else if (pair.matchesName("UseTempFile")) { 
			if (pair.isValueless()) {
				return "" + isUseTempFile();
			} else {
				setUseTempFile(pair.getBoolean());
			}
		} else if (pair.matchesName("AttachmentEncoding")) {
			int attInd = pair.getIndex();
			if (pair.isValueless()) {
				return "" + ((Attachment)attachments.get(attInd)).getEncoding();
			} else {
				((Attachment)attachments.get(attInd)).setEncoding(pair.getInt());
			}
		} else if (pair.matchesName("ImageData")) {
			int index = pair.getIndex();
			if (pair.isValueless()) {
				return "" + getImageData(index);
			} else {
				setImageData(index, pair.getRawValue());
			}
		} else {
			return super.accessProperty(pair);
		}
		return "";
	}

	/**
	*	Sets the source stream and reloads the message source.
	*/
	public void setInputStream(InputStream stream) {
		sourceStream = stream;
		loadSource();
	}

	private void checkFileExists(String fileName) throws AsnException {
		File chkFile = new File(fileName);
		if (!chkFile.exists()) {
			throw new AsnException(303, "File '" + fileName + "' does not exist.");
		}
	}

	/**
	*	Returns a zero-based list of all attachments
	*/
	public Vector getAttachments() {
		return attachments;
	}

	/**
	*	Returns the attachment at the index, creating it if the slot is empty.
	*/
	public Attachment getAttachment(int index) throws AsnException {
		ensureAttachment(index);
		return (Attachment)attachments.elementAt(index);
	}

	///	<summary>Make sure valid attachment index and create Nth attachment elem if none</summary>
	void ensureAttachment(int index) throws AsnException {
		if (index >= 0 && index < attachments.size()) {
			if (attachments.elementAt(index) == null) {
				attachments.setElementAt(new Attachment(), index);
			}
		} else {
			throw new AsnException(202, "Invalid AttachmentIndex.");
		}
	}
	
	/**
	*  Number of attachments for the current message.
	*/
	public int getAttachmentCount() {
		return attachments.size();
	}

	private void setAttachmentCount(int value) throws AsnException {
		if (value >= 0) {
			attachments.setSize(value);
		}
	}

	/**
	*  Specifies if the attachment name can be overridden.
	*/
	public boolean isOverrideFilename() {
		return overrideFilename;
	}

	public void setOverrideFilename(boolean newValue) {
		overrideFilename = newValue;
	}

	/**
	*  Adds a new attachment.
	*/
	public void addAttachment(String args) throws AsnException {
		setAttachmentCount(getAttachmentCount() + 1);
		getAttachment(getAttachmentCount() - 1).setFileSpec(args);
	}
	
	/**
	*  (internal) clears images and links arrays
	*/
	private void clearEmbedded() throws AsnException {
	
		images.clear();
		links.clear();
	}

	/**
	*  (internal) Reads the source text, stream and file into the message
	*/
	private void loadSource() throws AsnException {
	
		//	clear out arrays for new message
		clearEmbedded();
		htmlText.setLength(0);
		plainText.setLength(0);
		inPreformatted = false;
		baseUrl = "";
		htmlParser.reset();
		htmlParser.setCharset(getCharset());

		char[] buf = new char[4096];
		try {
			if (sourceText.length() > 0 || sourceStream != null) {
				Reader input = null;
				if (sourceText.length() > 0) {
					input = new StringReader(sourceText);
				} else {
					input = new InputStreamReader(sourceStream);
				}
					
				int count;
				while ((count = input.read(buf, 0, buf.length)) > 0) {
					if (htmlProcessing) {
						htmlParser.parse(buf, 0, count);
					} else {
						htmlText.append(buf, 0, count);
					}
				}
			}				
		
			if (sourceFile.length() > 0) {
				InputStream fileStream = null;
				try {								
					fileStream = new BufferedInputStream(new FileInputStream(sourceFile));
					Reader reader = new InputStreamReader(fileStream);
					int fcount;
					while ((fcount = reader.read(buf, 0, buf.length)) > 0) {
						if (htmlProcessing) {
							htmlParser.parse(buf, 0, fcount);
						} else {
							htmlText.append(buf, 0, fcount);
						}
					}
				} finally {
					try {
						if (fileStream != null) {
							fileStream.close();
						}
					} catch (Exception toss) {}
				}
			}
		} catch (IOException eIO) {
			throw new AsnException(305, "Cannot read file.");
		}
		
		htmlParser.flush(false);
	}

	/**
	*  Returns the embedded image at the index, creating it if the slot is empty.
	*/
	public NamedBinaryValue getImage(int index) throws AsnException {
		ensureImage(index);
		return (NamedBinaryValue)images.elementAt(index);
	}

	///	<summary>Make sure valid inline image index and create Nth inline image elem if none</summary>
	void ensureImage(int index) throws AsnException {
		if (index >= 0 && index < images.size()) {
			if (images.elementAt(index) == null) {
				images.setElementAt(new NamedBinaryValue(), index);
			}
		} else {
			throw new AsnException(202, "Inavlid ImageIndex.");
		}
	}

	public Vector getImages() {
		return images;
	}
	
	public String getHtmlText() {
		return htmlText.toString();
	}

	/**
	 * Sets the source text and reloads the message source.
	 */
	public void setSourceText(String sourceMsg) throws AsnException {
		sourceText = sourceMsg;
		loadSource();
	}

	/**
	*  Folder used to resolve relative file names.
	*/
	public String getCurrentDirectory() {
		return currentDirectory;
	}

	public void setCurrentDirectory(String newValue) {
		if (newValue.equals("")) {
			newValue = ".";
		}
		currentDirectory = newValue;
	}
	
	/**
	*  (internal) Keeps paths inside a temp directory as they are, else resolves them against the current directory
	*/
	private String resolvePath(String file) {
		String lFile = file.toLowerCase();
		boolean inDir = false;
		File[] temp = { new File(System.getProperty("java.io.tmpdir")) };
		for (int i = 0; i < temp.length; i++) {
			if (lFile.startsWith(temp[i].getAbsolutePath().toLowerCase())) {
				inDir = true;
				break;
			}
		}
		if (inDir) {
			return file;
		} else {
			return new File(currentDirectory, file).getAbsolutePath();
		}
	}

	/**
	 * Path of the source file; setting it reloads the message source and sets the
	 * current directory to the file's folder.
	 */
	public String getSourceFile() {
		return sourceFile;
	}
	public void setSourceFile(String filePath) throws AsnException {
		sourceFile = StringUtil.toCanonicalPath(filePath);

		loadSource();
		if (filePath.length() > 0) {
			setCurrentDirectory(filePath.substring(0, filePath.lastIndexOf(File.separator) + 1));
		}
	}

	/**
	*  (internal) Gets a cid from the filename by escaping non-alphanumeric
	*/
	private String makeContentId(String title) {
		final StringBuffer cid = new StringBuffer();
		int i = 0;
		while (i < title.length()) {
			char ch = title.charAt(i);
			if (Character.isLetterOrDigit(ch)) {
				cid.append(ch);
			} else {
				cid.append((int)ch);
			}
			++i;
		}
		
		return cid.toString();
	}
	
	/**
	*  (internal) Gets an element index based on its name
	*/
	private int indexOfName(String fName, Vector vec) {
		for (int i = 0; i < vec.size(); i++) {
			if (((NamedBinaryValue)vec.elementAt(i)).getName().equals(fName)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	*  (internal) Adds an embedded file entry and returns its content ID
	*/
	private String resolveEmbedded(int index, Vector vec, String fName) {
		fName = StringCodec2.decode(3, fName);
		
		if (index == -1 || index >= vec.size()) {
			index = indexOfName(fName, vec);
		}
		
		if (index == -1) {
			//	Create a new entry if not found and find its index
			String ext = fName.indexOf(".") >= 0 ? fName.substring(fName.lastIndexOf(".")) : "";
			if (ext.equalsIgnoreCase(".GIF")) {
				vec.add(new NamedBinaryValue(fName, makeContentId(fName), "image/gif"));
			} else if (ext.equalsIgnoreCase(".JPG") || ext.equalsIgnoreCase(".JPEG")) {
				vec.add(new NamedBinaryValue(fName, makeContentId(fName), "image/jpeg"));
			} else {
				vec.add(new NamedBinaryValue(fName, makeContentId(fName), "application/binary"));
			}
			
			index = vec.size() - 1;
		}
		
		String cid = ((NamedBinaryValue)vec.elementAt(index)).getContentId();
		if (cid == null) {
			cid = makeContentId(fName);			
			((NamedBinaryValue)vec.elementAt(index)).setContentId(cid);
		}
		
		return cid;
	}
	
	/**
	*  (internal) Returns an image element ID based on its title
	*/
	private String resolveImage(int index, String fName) {
		return resolveEmbedded(index, images, fName);
	}
	
	/**
	*  (internal) Returns a linked file element ID based on its title
	*/
	private String resolveLink(int index, String fName) {
		return resolveEmbedded(index, links, fName);
	}

	/**
	*  Name part of linked file element at index
	*/
	private String getLinkName(int index) {
		return ((NamedBinaryValue)links.elementAt(index)).getName();
	}
	
	/**
	*  Type part of linked file element at index
	*/
	private String getLinkType(int index) {
		return ((NamedBinaryValue)links.elementAt(index)).getType();
	}

	/**
	*	The plain text of the message.
	*/
	@Override
	public String getBodyText() {
		return plainText.toString();
	}
	
	@Override
	public void setBodyText(String text) {
		plainText.setLength(0);
		if (text != null) {
			plainText.append(text);
		}
	}

	public boolean isHtmlProcessing() {
		return htmlProcessing;
	}

	public void setHtmlProcessing(boolean newValue) {
		htmlProcessing = newValue;
	}

	/**
	*  (internal) Joins a base URL and a relative URL; a rooted URL keeps only the root of the base
	*/
	private static String combineUrl(String baseUrl, String url) {
	
		if (StringCodec2.isEmpty(baseUrl)) {
			return url;
			
		} else if (StringCodec2.isEmpty(url)) {
			return baseUrl;
		
		} else if (url.startsWith("/") || url.startsWith("\\")) {
			int rootPos = baseUrl.indexOf("/");
			if (rootPos < 0) {
				rootPos = baseUrl.indexOf("\\");
			}
			if (rootPos >= 0) {
				baseUrl = baseUrl.substring(0, rootPos + 1);
			}
			url = url.substring(1);
		}
		
		if (!baseUrl.endsWith("/") && !baseUrl.endsWith("\\")) {
			baseUrl = baseUrl + "/";
		}
		return baseUrl + url;
	}

	///	<summary>Forwards events to the listener</summary>
	@Override
	public void fireConnectionStatus(String msgClass, int eventCode, String indent, String message) {
		if (listener != null) {
			listener.onTrace(msgClass, eventCode, indent);
		}
	}

	@Override
	public void onStatus(int eventCode, String message) {
		if (listener != null) {
			listener.onStatus(eventCode, message);
		}
	}

	@Override
	public void onProgress(int amount) {
		if (listener != null) {
			listener.onProgress(amount);
		}
	}

	@Override
	public void onTransferData(int eventCode, long value, byte[] bstrValue) {
		transferData = bstrValue;
		if (listener != null) {
			listener.onData(eventCode, value, String.valueOf(buffers[eventCode].computePercent(value)));
		}
	}

	@Override
	public void onComplete(int eventCode) {
		if (listener != null) {
			listener.onComplete(eventCode);
		}
	}

	@Override
	public void onError(int eventCode, String message) {
		if (listener != null) {
			listener.onCodeMessage(eventCode, message);
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	///	HTML parser callbacks
	///////////////////////////////////////////////////////////////////////////////

	/**
	*  Processes text content, building the plain text and the HTML text.
	*/
	public void onText(byte[] data) {

		boolean skipPrior = false;
		if (plainText.length() > 0) {
			char lastCh = StringCodec2.charAt(plainText, plainText.length() - 1);
			if (lastCh == ' ' || lastCh == '\n') {
				skipPrior = true;
			}
		}
		
		char ch;
		String text = StringCodec2.decode(data, getCharset());
		for (int i = 0; i < text.length(); i++) {
			ch = text.charAt(i);
			
			switch (ch) {
	
				//	Collapse whitespace in the plain text unless preformatted
				case ' ':
				case '\r':
				case '\n':
				case '\t':
					htmlText.append(ch);
				
					if (inPreformatted) {
						plainText.append(ch);
					} else {
						if (skipPrior) {
							continue;
						}
		
						plainText.append(' ');
					}
					skipPrior = true;
					continue;
			
				//	Markers for the entities resolved in resolveEntity
				case 1:
					plainText.append('<');
					skipPrior = false;
					htmlText.append("&lt;");
					continue;
					
				case 2:
					plainText.append('>');
					skipPrior = false;
					htmlText.append("&gt;");
					continue;
					
				case 3:
					plainText.append('&');
					skipPrior = false;
					htmlText.append("&amp;");
					continue;
					
				case 4:
					plainText.append(' ');
					skipPrior = true;
					htmlText.append("&nbsp;");
					continue;
					
				case 5:
					plainText.append('"');
					skipPrior = false;
					htmlText.append("&quot;");
					continue;
			}
			
			//	A '.' at the start of a line is doubled
			if (ch == '.') {
				char cch = lastChar(plainText);
				if (cch == '\n' || plainText.length() == 0) {
					plainText.append(ch);
				}
				
				cch = lastChar(htmlText);
				if (cch == '\n' || htmlText.length() == 0) {
					htmlText.append(ch);
				}
			}
			
			plainText.append(ch);
			skipPrior = false;
			htmlText.append(ch);
		}
	}

	private static char lastChar(StringBuffer builder) {
		if (builder.length() == 0) {
			return (char)0xFF;
		} else {
			return StringCodec2.charAt(builder, builder.length() - 1);
		}
	}

	public void onStartScope(String name, String value) {
		
	}
	
	public void onEndScope(String name) {
		
	}
	
	public void onRawContent(String data) {				
		if (plainText.length() > 0) {
			char cch = StringCodec2.charAt(plainText, plainText.length() - 1);
			if (cch != ' ' && cch != '\n') {
				plainText.append(' ');
			}
		}
		htmlText.append(data);
	}
	
	///	<summary>Replaces known entities with marker characters</summary>
	public void resolveEntity(String group, String[] output) {
	
		if (group.equalsIgnoreCase("lt")) {
			output[0] = "\u0001";
		} else if (group.equalsIgnoreCase("gt")) {
			output[0] = "\u0002";
		} else if (group.equalsIgnoreCase("amp")) {
			output[0] = "\u0003";
		} else if (group.equalsIgnoreCase("nbsp")) {
			output[0] = "\u0004";
		} else if (group.equalsIgnoreCase("quot")) {
			output[0] = "\u0005";
		}
	}

	public void onStartTag(String group, String codeTag, String codeText, boolean isSelfClosing) {
		htmlText.append("<").append(group);
		
		boolean hasSrc = group.equalsIgnoreCase("IMG");
		boolean hasHref = group.equalsIgnoreCase("LINK");
		boolean hasBack = group.equalsIgnoreCase("BODY");
		boolean hasBase = group.equalsIgnoreCase("BASE");
		
		if (group.equalsIgnoreCase("PRE")) {
			inPreformatted = true;
		}
		
		for (int i = 0; i < htmlParser.attributes.size(); i++) {
			
			XmlAttribute ea = (XmlAttribute)htmlParser.attributes.elementAt(i);
			String att = ea.getName();
			String val = ea.getValue();
			if (val.toLowerCase().startsWith("file:///")) {
				val = val.substring(8);
			}
			htmlText.append(" " + att);
			if (val.length() > 0) {
				boolean hasUrl = val.indexOf("://") >= 0; 
				if (!hasUrl && !StringCodec2.isEmpty(baseUrl) && !val.startsWith("data:")) {
					hasUrl = baseUrl.indexOf("://") >= 0; // an absolute base URL leaves the reference as-is
				}

				char quot = val.indexOf("\"") > 0 ? '\'' : '"';
				htmlText.append("=" + quot);
				if (hasSrc && !hasUrl && att.equalsIgnoreCase("SRC")) {
					if (val.startsWith("data:")) {
						htmlText.append(val);
					} else {
						htmlText.append("cid:" + resolveImage(-1, combineUrl(baseUrl, val)));
					}
				} else if (hasHref && !hasUrl && att.equalsIgnoreCase("HREF") && val.charAt(0) != '/') {
					htmlText.append("cid:" + resolveLink(-1, combineUrl(baseUrl, val)));
				} else if (hasBack && !hasUrl && att.equalsIgnoreCase("BACKGROUND")) {
					if (isImageFile(val)) {
						htmlText.append("cid:" + resolveImage(-1, combineUrl(baseUrl, val)));
					} else {
						htmlText.append("cid:" + resolveLink(-1, combineUrl(baseUrl, val)));
					}
				} else if (hasBase && att.equalsIgnoreCase("HREF")) {
					baseUrl = val;
					htmlText.append(val);
				} else {
					char[] valChars = val.toCharArray();
					for (int c = 0; c < valChars.length; c++) {
						switch (valChars[c]) {
							case '\u0001':
								htmlText.append("&lt;");
								break;
							case '\u0002':
								htmlText.append("&gt;");
								break;
							case '\u0003':
								htmlText.append("&amp;");
								break;
							case '\u0004':
								htmlText.append("&nbsp;");
								break;
							case '\u0005':
								htmlText.append("&quot;");
								break;
							default:
								htmlText.append(valChars[c]);
								break;
						}
					}
				}
				htmlText.append(quot);
			}
		}
		htmlText.append(">");
		
		if (group.equalsIgnoreCase("P")) {
			plainText.append("\r\n\r\n");
		} else if (group.equalsIgnoreCase("BR") ||
				group.equalsIgnoreCase("LI") ||
				group.equalsIgnoreCase("DT") ||
				group.equalsIgnoreCase("DD") ||
				group.equalsIgnoreCase("UL") ||
				group.equalsIgnoreCase("H1") ||
				group.equalsIgnoreCase("H2") ||
				group.equalsIgnoreCase("H3") ||
				group.equalsIgnoreCase("H4") ||
				group.equalsIgnoreCase("H5") ||
				group.equalsIgnoreCase("H6") ||
				group.equalsIgnoreCase("H7") ||
				group.equalsIgnoreCase("H8") ||
				group.equalsIgnoreCase("H9") ||
				group.equalsIgnoreCase("DIV") ||
				group.equalsIgnoreCase("OL") ||
				group.equalsIgnoreCase("TR")) {
			plainText.append("\r\n");
		} if (group.equalsIgnoreCase("TD") ||
				group.equalsIgnoreCase("TH") ||
				group.equalsIgnoreCase("LI") ||
				group.equalsIgnoreCase("DT") ||
				group.equalsIgnoreCase("DD")) {
			plainText.append("  ");
		}
	
	}

	public void onEndTag(String group, String codeTag, String codeText, boolean isDeclaration) {
		if (group.equalsIgnoreCase("PRE")) {
			inPreformatted = false;
		}
		if (!isDeclaration) {
			htmlText.append("</" + group + ">");
		}
	}
	
	public void onProcessingInstruction(String documentTag) {
		htmlText.append("<?" + documentTag + ">");
	}
	
	public void onComment(String comment) {
		htmlText.append("<!--" + comment + "-->");
	}
	
	public void onMarkedSection(String at, String value) {
		if (at.toLowerCase().startsWith("if") || at.equalsIgnoreCase("endif")) {
			htmlText.append("<![" + at + "]>");
		} else {
			htmlText.append("<![ " + at + " [" + value + "]]>");
		}
	}
	
	public void onDeclaration(String sl) {
		htmlText.append("<!" + sl + ">");
	}

	///////////////////////////////////////////////////////////////////////////////
	///	Private utility functions
	///////////////////////////////////////////////////////////////////////////////

	private String getImageData(int index) {
		return StringCodec2.bytesToString(StringCodec2.encode(8, getImage(index).getData()));
	}
	private void setImageData(int index, String value) {
			getImage(index).setData(
				StringCodec2.decode(8, StringCodec2.stringToBytes(value)));
	}
	
	///	<summary>Queries whether the file is a recognized image file type</summary>
	private boolean isImageFile(String fName) {
		String lname = fName.toLowerCase().trim();
		return lname.endsWith(".jpg")
			|| lname.endsWith(".bmp")
			|| lname.endsWith(".png")
			|| lname.endsWith(".gif")
			|| lname.endsWith(".jpeg");
	}	
}
