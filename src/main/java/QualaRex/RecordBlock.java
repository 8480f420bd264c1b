package QualaRex;

import java.util.Calendar;

/**
 * One entry of a zip archive, as its local header and central directory record describe it.
 */
class RecordBlock
{
	private String name;
	private String comment = "";
	private int method = 8;
	private int level = 0;
	private long crc = 0;
	private long size = 0;
	private long compressedSize = 0;
	private int dosTime = toDosTime(System.currentTimeMillis());
	private int flags = -1;
	private int version = 20;
	private int externalAttributes = 0;
	private int index = -1;
	private long localHeaderOffset = 0;
	private long descriptorSize = 0;
	private byte[] extra = new byte[0];
	private boolean encrypted = false;
	private boolean zip64 = false;
	private boolean text = false;
	private boolean crcCheckSkipped = false;
	private byte[] password = new byte[0];
	private boolean aes = false;
	private int aesStrength = 3;
	private byte[] aesExtra = new byte[0];
	private byte[] salt = null;
	private boolean randomSalt = true;
	private byte[] strongEncryptionHeader = null;

	public RecordBlock(String name)
	{
		this.name = name;
		// A directory entry carries the DOS directory attribute.
		if (name.endsWith("/"))
		{
			externalAttributes = 0x10;
		}
	}

	public String getName() { return name; }

	public String getComment() { return comment; }

	public void setComment(String comment) { this.comment = comment; }

	/**
	 * The compression method: 0 stored, 8 deflate, 9 deflate64, 12 bzip2, 98 PPMd.
	 */
	public int getMethod() { return method; }

	public void setMethod(int method) { this.method = method; }

	/**
	 * The method written in the headers: 99 for AES entries, whose real method is in the AES
	 * extra field.
	 */
	public int getHeaderMethod() { return aes ? 99 : method; }

	/**
	 * The compression level, which deflate entries show in bits 1 and 2 of the flags.
	 */
	public int getLevel() { return level; }

	public void setLevel(int level) { this.level = level; }

	public long getCrc() { return crc; }

	public void setCrc(long crc) { this.crc = crc & 0xFFFFFFFFL; }

	public long getSize() { return size; }

	public void setSize(long size) { this.size = size; }

	public long getCompressedSize() { return compressedSize; }

	public void setCompressedSize(long compressedSize) { this.compressedSize = compressedSize; }

	public int getDosTime() { return dosTime; }

	public void setDosTime(int dosTime) { this.dosTime = dosTime; }

	/**
	 * The general purpose flags, or -1 to have the writer work them out.
	 */
	public int getFlags() { return flags; }

	public void setFlags(int flags) { this.flags = flags; }

	public int getVersion() { return version; }

	public void setVersion(int version) { this.version = version; }

	public int getExternalAttributes() { return externalAttributes; }

	public void setExternalAttributes(int externalAttributes) { this.externalAttributes = externalAttributes; }

	public int getIndex() { return index; }

	public void setIndex(int index) { this.index = index; }

	public long getLocalHeaderOffset() { return localHeaderOffset; }

	public void setLocalHeaderOffset(long offset) { this.localHeaderOffset = offset; }

	/**
	 * The length of the data descriptor that follows the data, 0 if there is none.
	 */
	public long getDescriptorSize() { return descriptorSize; }

	public void setDescriptorSize(long descriptorSize) { this.descriptorSize = descriptorSize; }

	public byte[] getExtra() { return extra; }

	public void setExtra(byte[] extra) { this.extra = extra; }

	public boolean isEncrypted() { return encrypted; }

	public void setEncrypted(boolean encrypted) { this.encrypted = encrypted; }

	public boolean isZip64() { return zip64; }

	public void setZip64(boolean zip64)
	{
		this.zip64 = zip64;
		if (zip64 && version < 45)
		{
			version = 45;
		}
	}

	public boolean isText() { return text; }

	public void setText(boolean text) { this.text = text; }

	public boolean isCrcCheckSkipped() { return crcCheckSkipped; }

	public void setCrcCheckSkipped(boolean skipped) { this.crcCheckSkipped = skipped; }

	public byte[] getPassword() { return password; }

	public void setPassword(byte[] password) { this.password = password; }

	/**
	 * Whether the entry's data is followed by a data descriptor (flag bit 3).
	 */
	public boolean hasDataDescriptor() { return flags != -1 && (flags & 8) != 0; }

	/**
	 * Strong encryption is marked by flag bit 6.
	 */
	public boolean usesStrongEncryption() { return flags != -1 && (flags & 0x40) != 0; }

	public boolean usesTraditionalEncryption() { return encrypted && !aes; }

	public void setStrongEncryptionHeader(byte[] header) { this.strongEncryptionHeader = header; }

	public boolean isAes() { return aes; }

	public void setAes(boolean aes)
	{
		this.aes = aes;
		if (aes)
		{
			encrypted = true;
			if (version < 51)
			{
				version = 51;
			}
		}
	}

	/**
	 * The AES strength: 1, 2 or 3 for AES-128, AES-192 or AES-256.
	 */
	public int getAesStrength() { return aesStrength; }

	public void setAesStrength(int aesStrength) { this.aesStrength = aesStrength; }

	public byte[] getAesExtra() { return aesExtra; }

	/**
	 * Takes the data of the AES extra field (0x9901): version, "AE", strength and the real
	 * compression method.
	 */
	public void setAesExtra(byte[] data)
	{
		this.aesExtra = data;
		if (data.length >= 7)
		{
			// AE-2 entries store no CRC; the authentication code covers the data instead.
			crcCheckSkipped = data[0] == 2 && data[1] == 0;
			aesStrength = data[4] & 0xFF;
			method = (data[5] & 0xFF) | ((data[6] & 0xFF) << 8);
		}
	}

	/**
	 * Adds the AES extra field (0x9901) for the entry's strength and method, replacing any
	 * earlier one.
	 */
	public void prepareAesExtra()
	{
		byte[] data = new byte[] { 2, 0, 'A', 'E', (byte) aesStrength, (byte) method, (byte) (method >> 8) };
		aesExtra = data;
		byte[] kept = removeExtraField(extra, 0x9901);
		extra = new byte[kept.length + 11];
		System.arraycopy(kept, 0, extra, 0, kept.length);
		extra[kept.length] = 0x01;
		extra[kept.length + 1] = (byte) 0x99;
		extra[kept.length + 2] = 7;
		extra[kept.length + 3] = 0;
		System.arraycopy(data, 0, extra, kept.length + 4, data.length);
	}

	private static byte[] removeExtraField(byte[] extra, int id)
	{
		java.io.ByteArrayOutputStream kept = new java.io.ByteArrayOutputStream();
		int pos = 0;
		while (pos + 4 <= extra.length)
		{
			int fieldId = (extra[pos] & 0xFF) | ((extra[pos + 1] & 0xFF) << 8);
			int len = (extra[pos + 2] & 0xFF) | ((extra[pos + 3] & 0xFF) << 8);
			int end = Math.min(extra.length, pos + 4 + len);
			if (fieldId != id)
			{
				kept.write(extra, pos, end - pos);
			}
			pos = end;
		}
		return kept.toByteArray();
	}

	public boolean usesRandomSalt() { return randomSalt; }

	public void setRandomSalt(boolean randomSalt) { this.randomSalt = randomSalt; }

	public byte[] getSalt() { return salt; }

	public void setSalt(byte[] salt) { this.salt = salt; }

	/**
	 * Converts a time in milliseconds to the MS-DOS date and time of zip headers (local time, two
	 * second steps, years from 1980).
	 */
	static int toDosTime(long millis)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		int year = c.get(Calendar.YEAR);
		if (year < 1980)
		{
			return (1 << 21) | (1 << 16);
		}
		return ((year - 1980) << 25) | ((c.get(Calendar.MONTH) + 1) << 21) | (c.get(Calendar.DAY_OF_MONTH) << 16)
				| (c.get(Calendar.HOUR_OF_DAY) << 11) | (c.get(Calendar.MINUTE) << 5) | (c.get(Calendar.SECOND) >> 1);
	}
}
