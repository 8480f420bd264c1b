package QualaRex;

/**
 * <p>
 * This interface defines the callbacks that can be used to intercept the
 * parsing of data from a statement.
 * </p>
 */
public interface StatementListener
{
	/**
	 * <p>
	 * Invoked when an error occurs.
	 * </p>
	 * 
	 * @param	ecode	A code that describes the error.
	 * @param	emsg	A detailed error message.
	 */
	void onError(int ecode, String emsg);
	
	/**
	 * <p>
	 * Invoked when a status update is generated.
	 * </p>
	 * 
	 * @param	smsg	A generic status message.
	 * @param	scode	A status code.
	 * @param	stext	A detailed status message.
	 */
	void onStatus(String smsg, int scode, String stext);
	
	/**
	 * <p>
	 * Invoked when an informational message is generated.
	 * </p>
	 * 
	 * @param	icode	An information code.
	 * @param	itext	A detailed informational message.
	 */
	void onInfo(int icode, String itext);
	
	/**
	 * <p>
	 * Invoked when a debug message is generated.
	 * </p>
	 * 
	 * @param	dcode	A debug code.
	 * @param	dtext	A detailed debug message.
	 */
	void onDebug(int dcode, String dtext);
	
	/**
	 * <p>
	 * Invoked with the value of a field together with a name and bytes.
	 * </p>
	 * 
	 * @param	id		A sequential identifier.
	 * @param	tag		The name of the tag that encloses the value.
	 * @param	count	The number of statements that have been read thus far.
	 * @param	value	The value of the field processed.
	 * @param	name	The name associated with the value.
	 * @param	buffer	The bytes associated with the value.
	 */
	void onFieldWithBytes(int id, String tag, int count, String value, String name, byte[] buffer);
	
	/**
	 * <p>
	 * Invoked with the value of a field and its enclosing tag.
	 * </p>
	 * 
	 * @param	id		A sequential identifier.
	 * @param	tag		The name of the tag that encloses the value.
	 * @param	count	The number of statements that have been read thus far.
	 * @param	value	The value of the field processed.
	 */
	void onField(int id, String tag, int count, String value);
	
	/**
	 * <p>
	 * Invoked with the detailed value of a field and its enclosing tag.
	 * </p>
	 * 
	 * @param	id		A sequential identifier.
	 * @param	tag		The name of the tag that encloses the value.
	 * @param	count	The number of statements that have been read thus far.
	 * @param	value	The value of the field processed.
	 */
	void onFieldDetail(int id, String tag, int count, String value);
	
	/**
	 * <p>
	 * Invoked with the value of a field, its enclosing tag and flags describing the field.
	 * </p>
	 * 
	 * @param	flags	A code describing the field.
	 * @param	tag		The name of the tag that encloses the value.
	 * @param	count	The number of statements that have been read thus far.
	 * @param	value	The value of the field processed.
	 * @param	fieldType	Flags describing options of the field.
	 */
	void onFieldFlags(int flags, String tag, int count, String value, boolean[] fieldType);
	
	/**
	 * <p>
	 * Invoked when the beginning of a block or message is detected.
	 * </p>
	 * 
	 * @param	depth	The number of messages that are enclosing this one.
	 * @param	tag		The name of the beginning tag.
	 */
	void onTagStart(int depth, String tag);
	
	/**
	 * <p>
	 * Invoked when the end of a block or message is detected.
	 * </p>
	 * 
	 * @param   depth	The number of messages that are enclosing this one.
	 * @param	tag		The name of the end tag.
	 */
	void onTagEnd(int depth, String tag);
}
