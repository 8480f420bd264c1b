package QualaRex;

/**
 * A class representation of a record of data.
 */
public class DataRecord {

	/**
	 * The KIND_ constants are not used by any field in this class.
	 */
	public static final int KIND_NONE   = 0;
	public static final int KIND_TEXT   = 1;
	public static final int KIND_NUMBER = 2;
	public static final int KIND_BINARY = 3;
	public static final int KIND_FLAG   = 4;
	
	private String title;
	private String summary;
	private String link;
	private String guid;
	private String category;
	/**
	 * Size of the data in bytes, set by the caller and never computed from content.
	 */
	private int size;
	private String mimeType;	
	/**
	 * The array is stored and returned as given, so changes made by the caller show through.
	 */
	private byte[] content;
	private int index;
	private String path;
	private String source;
	

	/**
	 * Returns the title of the data record
	 * 
	 * @return The Title
	 */
	public String getTitle(){
		return title;
	}
	
	/**
	 * Sets the title of the data record.
	 * 
	 * @param title The Title
	 */
	public void setTitle(final String title){
		this.title = title;
	}
	
	/**
	 * Returns the summary of the data record.
	 * 
	 * @return The Summary
	 */
	public String getSummary(){
		return summary;
	}
	
	/**
	 * Sets the summary of the data record.
	 * 
	 * @param summary The Summary
	 */
	public void setSummary(final String summary){
		this.summary = summary;
	}
	
	/**
	 * Returns the {@code GUID} for the data record.
	 * 
	 * @return The GUID
	 */
	public String getGuid(){
		return guid;
	}
	
	/**
	 * Sets the {@code GUID} for the data record.
	 * 
	 * @param guid The GUID
	 */
	public void setGuid(final String guid){
		this.guid = guid;
	}
	
	/**
	 * Returns the link (uri) for the data record.
	 * 
	 * @return The Link (Uri)
	 */
	public String getLink(){
		return link;
	}
	
	/**
	 * Sets the link (uri) for the data record.
	 * 
	 * @param link The Link (Uri)
	 */
	public void setLink(final String link){
		this.link = link;
	}
	
	/**
	 * Returns the category for the data record.
	 * 
	 * @return The Category
	 */
	public String getCategory(){
		return category;
	}
	
	/**
	 * Sets the category for the data record.
	 * 
	 * @param category The Category
	 */
	public void setCategory(final String category){
		this.category = category;
	}
	
	/**
	 * Returns the size in bytes of the data for the data record.
	 * 
	 * @return The Size
	 */
	public int getSize(){
		return size;
	}
	
	/**
	 * Sets the size in bytes of the data for the data record.
	 * 
	 * @param size The Size
	 */
	public void setSize(final int size){
		this.size = size;
	}
	
	/**
	 * Returns the mime-type for the data record.
	 * 
	 * @return The mime-type
	 */
	public String getMimeType(){
		return mimeType;
	}
	
	/**
	 * Sets the mime-type for the data record.
	 * 
	 * @param mimeType The mime-type
	 */
	public void setMimeType(final String mimeType){
		this.mimeType = mimeType;
	}
	
	/**
	 * Returns the raw data for the data record.
	 * 
	 * @return The Data
	 */
	public byte[] getContent(){
		return content;
	}
	
	/**
	 * Sets the data for the data record.
	 * 
	 * @param content The Data
	 */
	public void setContent(final byte[] content){
		this.content = content;
	}
	
	/**
	 * Returns the index of the data record.
	 * 
	 * @return The Index
	 */
	public int getIndex(){
		return index;
	}
	
	/**
	 * Sets the index of the data record.
	 * 
	 * @param idx The Index
	 */
	public void setIndex(final int idx){
		this.index = idx;
	}
	
	/**
	 * Returns the path to the data record.
	 * 
	 * @return  The Path
	 */
	public String getPath(){
		return path;
	}
	
	/**
	 * Sets the path to the data record.
	 * 
	 * @param path The Path
	 */
	public void setPath(final String path){
		this.path = path;
	}
	/**
	 * 获取数据记录的来源.
	 */
	public String getSource()
	{
		return source;
	}
	/**
	 * 设置数据记录的来源.
	 */
	public void setSource(final String source)
	{
		this.source = source;
	}
}
