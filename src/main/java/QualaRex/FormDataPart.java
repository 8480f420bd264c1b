package QualaRex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

//===========================================================================
/**
 * FormDataPart object.
 *
 * A form-data part whose value is a file path, a stream or an array of bytes.
 */
public class FormDataPart extends FormPartBase {

	/**
	 * Set only by setBytes. If it is non-null, the stream in the base class came from an array.
	 */
	private ByteArrayInputStream byteStream = null;
	private String contentType = "";

	//----------------------------------------------

	/**
	 * Creates a FormDataPart object with empty parameters.
	 */
	public FormDataPart() {
		// Empty strings rather than nulls, because the main constructor calls length() on sName
		// and sValue.
		this("", "", null, null);
	}

	/**
	 * Creates a FormDataPart object that references a file.
	 *
	 * @param sName     The name of the part.
	 * @param sValue    The file path.
	 */
	public FormDataPart(String sName, String sValue) {
		this(sName, sValue, null, null);
	}

	/**
	 * Creates a FormDataPart object with value from a binary stream.
	 *
	 * @param sName     The name of the part.
	 * @param strm      An InputStream object.
	 */
	public FormDataPart(String sName, InputStream strm) {
		this(sName, "", strm, null);
	}

	/**
	 * Creates a FormDataPart object with value from a byte array.
	 *
	 * @param sName     The name of the part.
	 * @param bData     The byte data.
	 */
	public FormDataPart(String sName, byte[] bData) {
		this(sName, "", null, bData);
	}

	/**
	 * Creates a FormDataPart object with multiple parameters.
	 */
	public FormDataPart(String sName, String sValue, InputStream strm, byte[] bData) {

		// Setting a path also sets the file name from its last path segment.
		if (sValue.length() > 0) {
			setFilePath(sValue);
		}

		if (sName.length() > 0) {
			setName(sName);
		}

		// A non-empty byte array takes priority over the stream; an empty array counts as absent.
		if (bData != null && bData.length > 0) {
			setBytes(bData);
		} else if (strm != null) {
			setInputStream(strm);
		}

		// Set last so the disposition is "form-data" whatever the setters above changed.
		setDisposition("form-data");
	}

	/**
	 * Specifies the text encoding for the value of the form-data part.
	 *
	 * @return  An empty string.
	 */
	@Override
	protected String getEncoding() {
		return "";
	}

	/**
	 * Gets the path of the file referenced by the data part.
	 *
	 * @return  The path of the file.
	 */
	public String getValue() {
		return getPath();
	}

	/**
	 * Gets the binary value of the data part.
	 *
	 * Returns null when the value was set with setBytes.
	 *
	 * @return  A readable InputStream or null.
	 */
	public InputStream getInputStream() {
		// Parts built from bytes report null here, so callers can tell them apart from parts built
		// from a user stream.
		if (byteStream != null) {
			return null;
		}
		return getStream();
	}

	/**
	 * Sets a path to a file.
	 *
	 * @param sFilePath     A file path.
	 */
	public void setFilePath(String sFilePath) {
		setPath(sFilePath);

		File file = new File(sFilePath);
		setFileName(file.getName());

		setDisposition("form-data");
	}

	/**
	 * Sets a reference to an InputStream object.
	 *
	 * @param strm  A reference to an InputStream object.
	 */
	public void setInputStream(InputStream strm) {
		setStream(strm);
	}

	/**
	 * Sets the binary data of the part as an array of bytes.
	 *
	 * @param bData A reference to an array of bytes.
	 */
	public void setBytes(byte[] bData) {
		// Null gives length 0. The old byte stream is still closed and nothing new is set.
		setBytes(bData, 0, bData != null ? bData.length : 0);
	}

	/**
	 * Sets the binary data of the part as an array of bytes.
	 *
	 * @param bData A reference to an array of bytes.
	 * @param iOffset A start offset in the array of bytes.
	 * @param iLength A length of the data to read.
	 */
	public void setBytes(byte[] bData, int iOffset, int iLength) {

		// The previous array-backed stream is closed and dropped first, even if the new data turns
		// out to be empty.
		closeStream();

		// A null or zero-length value leaves the stream in the base class as it was, but clears
		// byteStream.
		if (bData != null && iLength > 0) {
			byteStream = new ByteArrayInputStream(bData, iOffset, iLength);
			setStream(byteStream);
		}
	}

	/**
	 * Closes the underlying stream if available.
	 */
	private void closeStream() {
		if (byteStream != null) {
			try {
				byteStream.close();
			} catch (Exception ex) { }

			byteStream = null;
		}
	}

	/**
	 * Gets a string that identifies the content type of the part.
	 *
	 * @return  A string with the content type.
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * Sets a string that identifies the content type of the part.
	 *
	 * A null value is stored as an empty string.
	 *
	 * @param sContentType  A string with the content type.
	 */
	public void setContentType(String sContentType) {
		if (sContentType == null) {
			contentType = "";
			return;
		}

		contentType = sContentType;
	}

	//----------------------------------------------

	/**
	 * Creates a copy of this object.
	 *
	 * @return  A copy of this object.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	//----------------------------------------------
}
