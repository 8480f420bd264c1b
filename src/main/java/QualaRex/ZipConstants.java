/*
 * Holds the signatures, record sizes and field offsets of the zip format: local file headers,
 * central directory headers, the end-of-central-directory record and the zip64 locator. It also
 * holds limits on sizes and counts. Each offset is a byte position measured from the start of its
 * own record. Each signature is the 32-bit little-endian value that opens the record.
 */
package QualaRex;

public class ZipConstants	{
	// local file header
	public static final int			LOCAL_HEADER_SIZE = 30;

	public static final int			LOCAL_HEADER_SIG = 0x04034b50;
	public static final int			LOCAL_VERSION_OFFSET = 4;

	// bitflags
	public static final int			LOCAL_FLAGS_OFFSET = 6;

	public static final int			LOCAL_CRC_OFFSET = 14;

	public static final int			LOCAL_NAME_LEN_OFFSET = 26;
	public static final int			ENTRY_HEADER_SIZE = 30;

	/**
	 * This is bit 0 of the general-purpose flags, which is set for encrypted entries.
	 */
	public static final int			ENCRYPTED_FLAG = 0x01;

	/**
	 * This is the extra-field header id used by AES-encrypted entries.
	 */
	public static final int			AES_EXTRA_ID = 0x9901;

	public static final int			LOCAL_SIZE_OFFSET = 22;
	/**
	 * This signature may open the data descriptor that follows an entry's data. Together with the
	 * CRC and two 4-byte sizes, the descriptor is EXT_HEADER_SIZE, 16 bytes.
	 */
	public static final int			EXTRA_SIG = 0x8074b50;

	public static final int			EXT_HEADER_SIZE = 16;

	public static final int			DIGITAL_SIG = 0x05054b50;
	public static final int			ZIP64_END_LOC_SIG = 0x07064b50;

	// locator for zip64 end header
	public static final int			ZIP64_LOC_SIZE = 20;

	// central file header
	public static final int			CENTRAL_HEADER_SIG = 0x02014b50;
	public static final int			CENTRAL_HEADER_SIZE = 46;

	public static final int			CENTRAL_VERSION_OFFSET = 6;

	public static final int			CENTRAL_FLAGS_OFFSET = 8;

	public static final int			CENTRAL_METHOD_OFFSET = 10;
	public static final int			CENTRAL_NAME_LEN_OFFSET = 28;

	public static final int			CENTRAL_EXTRA_LEN_OFFSET = 30;

	public static final int			CENTRAL_COMMENT_LEN_OFFSET = 32;

	public static final int			CENTRAL_LOCAL_OFFSET = 42;
	public static final int			END_SIG = 0x06054b50;

	public static final int			END_HEADER_SIZE = 22;

	public static final int			END_ENTRIES_OFFSET = 10;

	public static final int			END_CD_OFFSET = 16;

	public static final int			END_COMMENT_LEN_OFFSET = 20;

	public static final int			ZIP_EXTRA_MARK = 0x10015;
	public static final long		ZIP64_LIMIT = 4200000000L;
	/**
	 * These values are one below the all-ones values that zip uses to mark a field whose real
	 * value is kept in zip64 records.
	 */
	public static final long		ZIP32_MAX = 0xfffffffeL;
	public static final int			ZIP16_MAX = 0xfffe;

}
