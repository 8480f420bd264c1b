/*
 * Holds the settings for one archive entry: tar header values such as names, ids, type, sizes,
 * data offset and link, plus zip values such as method, level, time, attributes, comment, extra
 * bytes and CRC. The content can be named by a file path, given as an InputStream, or held as a
 * byte array. Every constructor calls setPermissions("644"), so headerBlock starts out as an
 * 8-byte mode field. getModeOctal reads that field back, and setEntryType keeps the directory flag
 * consistent with the entry kind.
 */
package QualaRex;

import java.io.File;
import java.io.InputStream;

public class TarEntry	{

	/**
	 * These are the entry kinds, and setEntryType derives the directory flag from them.
	 */
	public static final int FILE_TYPE = 0;
	public static final int LINK_TYPE = 1;
	public static final int SYM_LINK_TYPE = 2;
	public static final int DIRECTORY_TYPE = 3;
	private boolean directory = false;
	private boolean binary = false;
	private int userId = 0;
	private int groupId = -1;
	private int entryType = FILE_TYPE;
	private String userName = "";
	private String name = "";
	private String filePath = "";
	private String linkName = "";
	private String groupName = "";
	private String prefix = "";
	private long size = 0;
	/**
	 * A value of -1 means no size was declared, and resolveSize then measures the file on disk
	 * instead of returning cachedSize.
	 */
	private long declaredSize = -1;
	private long dataOffset = 0;
	private long cachedSize = -1;
	/**
	 * This holds the mode field built by setPermissions until setHeaderBlock replaces it.
	 */
	private byte[] headerBlock = null;
	private byte[] extendedHeaders = null;
	private InputStream dataStream = null;
	// What a zip archive keeps for the entry besides the above.
	private byte[] data = null;
	private int compression = 8;
	private int level = 0;
	private long modified = 0;
	private int attributes = 0;
	private String comment = "";
	private byte[] extra = null;
	private long crc = 0;


	/**
	 * Builds the 8-byte mode field. For permissions "644" it holds the ASCII characters 0100644
	 * followed by a zero byte.
	 */
	public static byte[] createModeField( byte[] permissions ) {
		byte[] field = new byte[8];
		fillModeField( permissions, field);

		return field;
	}

	/**
	 * permissions must have at least three bytes and field at least eight. The first four bytes
	 * are always 0100 and the last byte is always zero.
	 */
	public static void fillModeField( byte[] permissions, byte[] field )	{
		field[0] = '0';
		field[1] = '1';
		field[2] = '0';
		field[3] = '0';
		field[4] = permissions[0];
		field[5] = permissions[1];
		field[6] = permissions[2];
		field[7] = 0;
	}

	/**
	 * The archive name and the disk path are set separately here. The one-argument constructor
	 * instead takes the name from the path.
	 */
	public TarEntry( String p_name, String p_file){
		name = p_name;
		filePath = p_file;
		setPermissions("644");
	}

	public TarEntry( String p_file, InputStream p_data ){
		name = p_file;
		dataStream = p_data;
		setPermissions("644");
	}

	/**
	 * The name is the text after the last slash or backslash, so "dir\sub/a.txt" gives "a.txt".
	 */
	public TarEntry( String p_file ){
		filePath = p_file;
		name = baseName(filePath);
		setPermissions("644");
	}

	public TarEntry(){
		setPermissions("644");
	}

	public boolean isDirectory()	{
		return directory;
	}

	public int getUserId(){
		return userId;
	}

	public String getUserName(){
		return userName;
	}

	public long getSize(){
		return size;
	}

	public String getName(){
		return name;
	}

	public long getDeclaredSize(){
		return declaredSize;
	}

	public int getGroupId(){
		return groupId;
	}

	public long getDataOffset(){
		return dataOffset;
	}

	public String getFilePath(){
		return filePath;
	}

	/**
	 * If a size was declared, returns cachedSize, which is -1 until setCachedSize is called.
	 * Otherwise it returns the length of the file at filePath, or -1 if no file exists there.
	 */
	public long resolveSize(){
		if( declaredSize != -1 ) {
			return cachedSize;
		}
		else if( (new File(filePath)).exists() ) {
			return (new File(filePath)).length();
		}
		return -1;
	}

	public int getEntryType()	{
		return entryType;
	}

	public String getLinkName() {
		return linkName;
	}

	public InputStream getDataStream(){
		return dataStream;
	}

	public String getGroupName() {
		return groupName;
	}

	public boolean isBinary()	{
		return binary;
	}

	/**
	 * Reads the three permission digits at offset 4 that fillModeField wrote. Any header block set
	 * through setHeaderBlock must therefore be at least 7 bytes long.
	 */
	public String getModeOctal()	{
		return StringCodec2.bytesToString( headerBlock, 4, 3 );
	}

	public byte[] getHeaderBlock() {
		return headerBlock;
	}

	public byte[] getExtendedHeaders() {
		return extendedHeaders;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setDirectory( boolean flag ){
		directory = flag;
	}

	public void setUserId( int Id ){
		userId = Id;
	}

	public void setUserName( String aUserName ) {
		userName = aUserName;
	}

	public void setSize( long Size ){
		size = Size;
	}

	public void setName( String Name ) {
		name = Name;
	}

	public void setDeclaredSize( long size ) {
		declaredSize = size;
	}

	public void setGroupId( int Id ){
		groupId = Id;
	}

	public void setDataOffset( long offset ){
		dataOffset = offset;
	}

	public void setFilePath( String Path ){
		filePath = Path;
	}

	public void setCachedSize( long val ){
		cachedSize = val;
	}

	/**
	 * Link types clear the directory flag, while symbolic links and directories set it. FILE_TYPE
	 * and any other value leave the flag unchanged.
	 */
	public void setEntryType( int val )	{
		entryType = val;
		if ( val == LINK_TYPE )
			directory = false;
		if ( val == SYM_LINK_TYPE )
			directory = true;
		if ( val == DIRECTORY_TYPE )
			directory = true;
	}

	public void setLinkName( String val ){
		linkName = val;
	}

	public void setDataStream( InputStream val ){
		dataStream = val;
	}

	public void setGroupName( String val) {
		// A null group name is stored as an empty string.
		groupName = (val != null) ? val : "";
	}

	public void setBinary( boolean val ){
		binary = val;
	}

	public void setHeaderBlock( byte[] val ){
		headerBlock = val;
	}

	/**
	 * Only exactly three octal digits are accepted, such as "755". Input like "7555" or "8" throws
	 * ErrorUtil code 129 before headerBlock is touched.
	 */
	public void setPermissions( String val ){
		byte[] permLocal = StringCodec2.stringToBytes( val );
		//check the permissions (should be a three-digit octale number)
		if( permLocal.length != 3 ) {
			throw new ErrorUtil( 129,
				"Invalid tar permissions format. Must be three digits from 0 to 7.");
		}
		else {
			for(int i = 0; i < 3; ++i) {
				if ((permLocal[i] < '0') || (permLocal[i] > '7')) {
					throw new ErrorUtil( 129,
						"Invalid tar permissions format. Must be three digits from 0 to 7.");
				}
			}
		}

		// This replaces the whole header block, not just its permission bytes.
		headerBlock = TarEntry.createModeField(permLocal);
	}

	public void setExtendedHeaders( byte[] val ){
		extendedHeaders = val;
	}

	public void setPrefix( String val ){
		prefix = val;
	}

	public static String baseName( String p_name ){
		// If no separator is found, the whole name is returned unchanged.
		int pos = lastSeparatorIndex (p_name);

		return (pos == -1) ? p_name : p_name.substring (pos + 1);
	}

	/**
	 * Compute the last separator index in a fileName;
	 * if the last separator is not found, then return -1
	 */
	protected static int lastSeparatorIndex( String p_name ){
		int x = p_name.lastIndexOf('\\');
		// Takes the later of the two separators so that mixed paths work: "a/b\c" gives 3. If
		// neither separator is present, both calls return -1, so the result is -1.
		return Math.max(p_name.lastIndexOf('/'), x);

	}

	public byte[] getData() {
		return data;
	}

	public void setData( byte[] val ) {
		data = val;
	}

	/**
	 * The zip compression method: 0 stored, 8 deflate, 9 deflate64, 12 bzip2, 98 PPMd.
	 */
	public int getCompression() {
		return compression;
	}

	public void setCompression( int val ) {
		compression = val;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel( int val ) {
		level = val;
	}

	/**
	 * The modification time in milliseconds since 1970, or 0 for the time the entry is written.
	 */
	public long getModified() {
		return modified;
	}

	public void setModified( long val ) {
		modified = val;
	}

	public int getAttributes() {
		return attributes;
	}

	public void setAttributes( int val ) {
		attributes = val;
	}

	public String getComment() {
		return comment;
	}

	public void setComment( String val ) {
		// A null comment is stored as an empty string.
		comment = (val != null) ? val : "";
	}

	public byte[] getExtra() {
		return extra;
	}

	public void setExtra( byte[] val ) {
		extra = val;
	}

	public long getCrc() {
		return crc;
	}

	public void setCrc( long val ) {
		crc = val;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The new entry starts with its own 644 mode field, which is then overwritten by a copy of
		// this entry's header block. The byte arrays are copied, but the data stream object is
		// shared between both entries.
		TarEntry result = new TarEntry();

		result.setUserId(userId);
		result.setUserName(userName);
		result.setSize(size);
		result.setName(name);
		result.setDeclaredSize(declaredSize);
		result.setFilePath(filePath);
		result.setCachedSize(cachedSize);
		result.setDataStream(dataStream);
		result.setHeaderBlock(StringCodec2.copyBytes(headerBlock));
		result.setPrefix(prefix);
		result.setEntryType(entryType);
		result.setGroupName(groupName);
		// This call comes after setEntryType so that the copied directory flag replaces the one
		// setEntryType derived.
		result.setDirectory(directory);
		result.setData(data != null ? StringCodec2.copyBytes(data) : null);
		result.setCompression(compression);
		result.setLevel(level);
		result.setModified(modified);
		result.setAttributes(attributes);
		result.setComment(comment);
		result.setExtra(extra != null ? StringCodec2.copyBytes(extra) : null);
		result.setCrc(crc);

		return result;
	}
}
