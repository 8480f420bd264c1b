package QualaRex;

import java.io.File;

/**
 * A file of a multipart form request: a form-data part named by the form, with the file's name,
 * whose body is read from the file when the request is encoded.
 */
public class FileVarProperties extends FormVarProperties
{
	public FileVarProperties()
	{
		super();
		setPartType(1);
	}

	/**
	 * contentType and transferEncoding may be null: then the content type follows from the file
	 * extension and the file is sent as it is.
	 */
	public FileVarProperties(String formName, String fileName, String contentType, String transferEncoding)
	{
		this();
		setFilePath(fileName);
		setDisposition("form-data");
		setName(formName);
		setFileName(new File(fileName).getName());
		this.transferEncoding = "";
		this.encodingIndex = -1;
		if (contentType != null)
			setContentType(contentType);
		if (transferEncoding != null)
			setTransferEncoding(transferEncoding);
	}
}
