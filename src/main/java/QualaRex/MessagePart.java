package QualaRex;

/**
 * One body part of an IMAP BODYSTRUCTURE answer.
 */
class MessagePart
{
	private String id;
	private long size;
	private String contentType;
	private String fileName;
	private String encoding;
	private String parameters;
	private String parentSubtype;
	private String contentId;
	private String disposition;

	MessagePart(String id, long size, String contentType, String fileName, String encoding,
		String parameters, String parentSubtype, String contentId, String disposition)
	{
		this.id = id;
		this.size = size;
		this.contentType = contentType;
		this.fileName = fileName;
		this.encoding = encoding;
		this.parameters = parameters;
		this.parentSubtype = parentSubtype;
		this.contentId = contentId;
		this.disposition = disposition;
	}

	String getId() { return id; }

	long getSize() { return size; }

	String getContentType() { return contentType; }

	String getFileName() { return fileName; }

	String getEncoding() { return encoding; }

	String getParameters() { return parameters; }

	String getParentSubtype() { return parentSubtype; }

	String getContentId() { return contentId; }

	String getDisposition() { return disposition; }
}
