package QualaRex;

/**
 * Named text buffer stored as UTF8 bytes with an optional label.
 */
public class TextBuffer extends BaseCookie
{
	private String name;
	private ByteArrayBuilder buffer = new ByteArrayBuilder();
	private String label;

	public TextBuffer()
	{
		this("", "", "");
	}

	public TextBuffer(String pFileName, String pFileData)
	{
		this(pFileName, pFileData, "");
	}

	public TextBuffer(String pFileName, String pFileData, String pFileLabel)
	{
		super();
		name = pFileName;
		// The encoding must be set before setText so the text is stored as UTF8.
		buffer.setEncoding("UTF8");
		buffer.setText(pFileData);
		label = pFileLabel;

	}

	/** The 'getName' method returns the name of the text buffer.
	 * 
	 * @return the name of the buffer */
	public String getName()
	{
		return name;
	}

	/** The 'getContents' method returns the contents of the text buffer.
	 * 
	 * @return the contents of the buffer */
	public String getContents()
	{
		return buffer.getText();
	}

	/** The 'getBytesRange' method returns the bytes of the buffer starting at
	 * a given position.
	 * 
	 * @param pMinValue is the starting position of the byte range.
	 * @param pMaxValue is the number of bytes in the range.
	 * @return the specific byte range requested. */
	public byte[] getBytesRange(int pMinValue, int pMaxValue)
	{
		// The second argument is a count, not an end position: getBytesRange(4, 3) returns bytes 4
		// up to 7, exclusive.
		return buffer.getBytes(pMinValue, pMinValue + pMaxValue);
	}

	/** The 'getLength' method returns the length of the text contained in the
	 * buffer.
	 * 
	 * @return the length of the text buffer */
	public int getLength()
	{
		// This counts stored bytes, which can exceed the character count for non-ASCII text.
		return buffer.length();
	}

	/** The 'getLabel' method returns the label of the buffer.
	 * 
	 * @return the label of the buffer */
	public String getLabel()
	{
		return label;
	}

	/** The 'setName' method updates the name property of the text buffer.
	 * 
	 * @param pFileName specifies the name of the file */
	public void setName(String pFileName)
	{
		name = pFileName;
	}

	/** The 'setContents' method updates the text contents of the text buffer.
	 * 
	 * @param pFileData specifies the contents of the file */
	public void setContents(String pFileData)
	{
		buffer.setText(pFileData);
	}

	/** The 'setLabel' method sets the label of the text buffer.
	 * 
	 * @param pFileLabel specifies the label of the file */
	public void setLabel(String pFileLabel)
	{
		label = pFileLabel;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		TextBuffer copy = (TextBuffer) super.clone();
		copy.buffer = new ByteArrayBuilder();
		copy.buffer.setEncoding("UTF8");
		copy.buffer.setText(buffer.getText());
		return copy;
	}
}
