/*
 * Parses a ZIP archive from a file, byte array or stream by locating the end-of-central-directory
 * record (and the Zip64 locator and record when its fields are saturated) and turning each central
 * directory record into a RecordBlock. getInputStream checks an entry's local header against its
 * central record, then stacks a range limit, an optional decryption layer and a decompressor over
 * the shared reader. deleteEntries and replaceEntries stream the archive into a temp file, rebuild
 * the central directory and end records with new offsets, move the result over the original and
 * call readCentralDirectory again. The reader's position, entries, centralDirOffset and the
 * extraData scratch buffer are shared, so these methods depend on seek order.
 */
package QualaRex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

@SuppressWarnings("rawtypes")


public class ZipFile {

	/**
	 * Set when the file exceeds 0xFFFFFFFF bytes, when the end record is saturated, or when any
	 * central record has a saturated size or offset. readCentralDirectory never clears it, so
	 * after one saturated record every later record with extra data goes through readZip64Sizes.
	 * It also decides whether the rewrite methods copy a Zip64 end record.
	 */
	protected boolean zip64 = false;
	/**
	 * When true, readZip64EndRecord skips its disk-count and extract-version checks.
	 */
	private boolean lenient = false;
	/**
	 * Created on the first AES entry seen and then passed to every AesZipInputStream.
	 */
	CipherState2 aesData = null;

	ByteSource2 reader;
	
	/**
	 * Held in central directory order, so an entry's index matches the delete array positions.
	 * close sets this to null, and getInputStream checks for that.
	 */
	RecordBlock[] entries;
	long centralDirOffset = 0;
	String encoding = "";
	String comment = "";
	String fileName = "";
	static final long ZIP64_LIMIT = 0xFFFFFFFFL;
	
	public void setPassword(byte[] pass) {
		password = pass;
	}
	
	/**
	 * A zero-length array counts as no password: getInputStream throws error 105 for an encrypted
	 * entry in that case.
	 */
	protected byte[] password = new byte[0];

	/**
	 * Stays -1 until the central directory is read. It is then the 16-bit end-record count, or the
	 * Zip64 count narrowed to int.
	 */
	public int entryCount = -1;
	private ResultSink3 errorHandler;
	/**
	 * Scratch buffer for extractExtraField. With remove=true, that method replaces this buffer
	 * with the extra block minus the removed field.
	 */
	byte[] extraData = null;


	public ZipFile(ResultSink3 errorHandler) {
		this.errorHandler = errorHandler;
	}

	/**
	 * A file longer than 0xFFFFFFFF bytes marks the archive Zip64 before parsing. If parsing
	 * fails, the reader is closed before the exception is rethrown, so the file handle is
	 * released.
	 */
	public ZipFile(String fileName, String encoding, ResultSink3 handler, boolean lenient) throws Exception {
		this(handler);
		this.lenient = lenient;
		this.encoding = encoding;
		this.fileName = fileName;
		File f = new File(fileName);
		if (f.length() > ZIP64_LIMIT)
			zip64 = true;
		reader = new ByteSource2(f,"r");
		try {
			readCentralDirectory();
		} catch (Exception e) {
			reader.close();
			throw e;
		}
	}

	/**
	 * No file name is kept, so a failed parse propagates without closing the reader.
	 */
	public ZipFile(byte[] byteData, String encoding, ResultSink3 handler,
			boolean lenient) throws IOException {
		this(handler);
		this.lenient = lenient;
		this.encoding = encoding;
		fileName = "";
		reader = new ByteSource2(byteData);
		readCentralDirectory();
	}

	public ZipFile(InputStream data, String encoding, ResultSink3 handler,
			boolean lenient) throws IOException {
		this(handler);
		this.lenient = lenient;
		this.encoding = encoding;
		fileName = "";
		reader = new ByteSource2(data);
		readCentralDirectory();
	}

	/**
	 * Builds the value from the highest byte down, shifting left 8 each step. Example: bytes 0x34
	 * 0x12 with count 2 give 0x12 first, then (0x12 << 8) | 0x34 = 0x1234. Masking with 0xff stops
	 * negative bytes from sign-extending.
	 */
	private static long readLittleEndian(byte[] data, int offset, int count)
			throws IOException {
		long value = 0;
		if (offset > data.length - (count - 1))
			throw new IOException("Internal out of bounds error in ParseLeShort.");

		for (int i = count - 1; i >= 0; i--) {
			value = (value << 8) | (data[offset + i] & 0xff);
		}
		return value;
	}
	static public int readShort(byte[] data, int offset) throws IOException {
		return (int) readLittleEndian(data, offset, 2);
	}

	/**
	 * The cast keeps the low 32 bits, so values of 0x80000000 and above come back negative.
	 * Callers that need the unsigned value mask with 0xFFFFFFFFL.
	 */
	public static int readInt(byte[] data, int offset) throws IOException {
		return (int) readLittleEndian(data, offset, 4);
	}

	public static long readLong(byte[] data, int offset) throws IOException {
		return readLittleEndian(data, offset, 8);
	}
	
	int readUnsignedByte() throws IOException {
		return reader.readByte() & 0xFF;
	}
	/**
	 * Java evaluates operands left to right, so the first byte read is the low byte.
	 */
	int readUnsignedShort() throws IOException {
    	return readUnsignedByte() | (readUnsignedByte() << 8);
    }
	int readIntLE() throws IOException{
		return readUnsignedShort() | (readUnsignedShort() << 16);
	}
	/**
	 * Each half is masked so that a negative int does not sign-extend into the upper 32 bits.
	 */
	long readLongLE() throws IOException
    { 
		return (readIntLE() & 0xFFFFFFFFL) | (readIntLE() & 0xFFFFFFFFL) << 32; 
	}
	
	/**
	 * Reads at the current reader position and advances it. When no encoding was given, the
	 * default codec is used.
	 */
	String readString(int length) throws IOException {
		byte[] data = new byte[length];
		reader.read(data, 0, data.length);
		return (encoding.equals(""))? StringCodec2.decodeDefault(data)
				: StringCodec2.decode(data, encoding);
	}
	
	/**
	 * The 20-byte locator sits directly before the end record. i starts one past offset-20 and is
	 * pre-decremented, so the first probe is exactly offset-20, and the search then moves backward
	 * a byte at a time within the same window as the end-record search.
	 */
	void readZip64EndRecord(long offset) throws IOException {
		// Look for the Zip64 end of central directory locator (0x07064b50) before the given offset.
		long i = offset - 20 + 1;
		do {
			i--;
			if (i < 0 || reader.length() - i > 0xFFFF + 22)
				throw new ErrorUtil(101, "The central directory was not found.");
			reader.seek(i);
		} while (readIntLE() != 0x07064b50);
		
		int diskNum = readIntLE();
		if (diskNum != 0)
			throw new ErrorUtil(101, "Archives spanning multiple disks are not supported.");
		
		long offset64 = readLongLE();
		
		if (!lenient) {
			// There should be one disk.
			int diskCount = readIntLE();
			if (diskCount != 1)
				throw new ErrorUtil(101, "Archives spanning multiple disks are not supported.");
		}
		// Seek to the Zip64 end of central directory record (0x06064b50).
		reader.seek(offset64);
		if (readIntLE() != 0x06064b50)
			throw new ErrorUtil(101, "The Zip64 central directory was not found.");

		readLongLE(); // sizeof (not needed)

		readUnsignedShort(); // Creator version (not needed)
		int extractVersion = readUnsignedShort();
		if (!lenient && extractVersion > 45)
			throw new ErrorUtil(101, "The archive was created using an unsupported version of Zip.");

		// This 8-byte read covers both 4-byte disk-number fields of the Zip64 record, so both must
		// be zero.
		long diskNum64 = readLongLE();
		if (diskNum64 != 0)
			throw new ErrorUtil(101, "Archives spanning multiple disks are not supported.");

		readLongLE(); // Entry count of this disk (not needed)
		
		long totalEntries = readLongLE(); // Total entry count.
		// Each central directory record takes at least 46 bytes.
		if (totalEntries < 0 || totalEntries > reader.length() / 46)
			throw new ErrorUtil(101, "Invalid entry count in the Zip64 central directory.");
		// The narrowing cast is safe only because the bound above caps the count; entryCount sizes
		// the entries array.
		entryCount = (int) totalEntries;
		readLongLE(); // Central directory size (not needed)
		
		centralDirOffset = readLongLE();
	}
	
	/**
	 * Header ID 0x0001 is the Zip64 block. It is removed from extraData so that the remaining
	 * extra bytes can be written back without it.
	 */
	private byte[] getZip64Extra() throws IOException {
		return extractExtraField(extraData, 0x01, true);
	}
	
	/**
	 * Walks blocks laid out as [id:2][size:2][data:size] and returns an empty array when the extra
	 * is empty or the ID is not present. With remove set, extraData is rebuilt from the given
	 * array with that block cut out. Example: a 24-byte extra whose wanted block starts at 8 with
	 * size 8 gives an 8-byte result and a 12-byte extraData made of bytes 0..7 followed by bytes
	 * 20..23.
	 */
	private byte[] extractExtraField(byte[] extra, int wanted,
			boolean remove) throws IOException {
		if (extra.length == 0)
			return new byte[0];

		if (extra.length < 4)
			throw new ErrorUtil(101, "Invalid format for extra data.");

		int offset = 0;
		int size;
		while (true) {
			if (offset == extra.length)
				return new byte[0];

			if (extra.length < offset + 4)
				throw new ErrorUtil(101, "Invalid format for extra data.");

			int code = readShort(extra, offset);
			size = readShort(extra, offset + 2);
			if (code == wanted) {
				break;
			}
			// An oversized size pushes offset past the end, and the length check on the next pass
			// then throws.
			offset += 4 + size;
		}
		byte[] result = new byte[size];

		if (offset + 4 + size > extra.length)
			throw new ErrorUtil(101, "Unexpected end to extra data.");

		System.arraycopy(extra, offset + 4, result, 0, result.length);

		if (!remove)
			return result;

		// Now remove the extra data.
		extraData = new byte[extra.length - (result.length + 4)];
		System.arraycopy(extra, 0, extraData, 0, offset);
		System.arraycopy(extra, offset + 4 + result.length, extraData, offset, extraData.length - offset);

		return result;
	}

	/**
	 * The Zip64 block holds only the values whose 32-bit field is 0xFFFFFFFF, in the order size,
	 * compressed size, local header offset. i counts the bytes consumed and must equal the block
	 * length. Example: with size and offset saturated, size is read at 0 and offset at 8, so a
	 * 16-byte block is required. A record with no Zip64 block and no saturated field passes with i
	 * = 0.
	 */
	private void readZip64Sizes(RecordBlock lfh) throws IOException {
		extraData = lfh.getExtra(); // This will include zip64.
		byte[] zip64 = getZip64Extra(); // This will not.
		// The record keeps its extra data without the Zip64 block, which lets the rewrite methods
		// append a fresh block with new values.
		lfh.setExtra(extraData);
		if (zip64.length > 0)
			lfh.setZip64(true);
		int i = 0;
		if (lfh.getSize() == 0xffffffffL) {
			lfh.setSize(readLong(zip64, i));
			i += 8;
		}
		if (lfh.getCompressedSize() == 0xffffffffL) {
			lfh.setCompressedSize(readLong(zip64, i));
			i += 8;
		}
		if (lfh.getLocalHeaderOffset() == 0xffffffffL) {
			lfh.setLocalHeaderOffset(readLong(zip64, i));
			i += 8;
		}
		if (i != zip64.length)
			throw new ErrorUtil(101, "Invalid Zip64 Extra Data Header. ["
					+ i + "]");
	}

	/**
	 * A local Zip64 block carries both sizes, uncompressed first, and must be exactly 16 bytes.
	 * This also overwrites extraData as a side effect.
	 */
	private RecordBlock readLocalZip64Entry(byte[] extra)	throws IOException {
		RecordBlock lfh = new RecordBlock("dummy");
		extraData = extra;
		byte[] zip64 = getZip64Extra();
		int i = 0;
		lfh.setSize(readLong(zip64, i));
		i += 8;
		lfh.setCompressedSize(readLong(zip64, i));
		i += 8;
		if (i != zip64.length)
			throw new ErrorUtil(101, "Invalid Zip64 Local Extra Data Header. ["
					+ i + "]");
		return lfh;
	}

	/**
	 * The end record is 22 bytes plus up to 0xFFFF bytes of comment. The scan therefore starts 22
	 * bytes before the end and steps back until the signature matches or the window is exhausted.
	 * Its fields are read at fixed offsets: disk +4, entry count +10, directory start +16, comment
	 * length +20.
	 */
	void readCentralDirectory() throws IOException {
		long i = reader.length() - 22;
		do {
			if (i < 0 || reader.length() - i > 0xFFFF + 22)
				throw new ErrorUtil(101, "The central directory was not found.");
			// Set i to the position of the next iteration.
			long cached = i;
			i--;
			
			reader.seek(cached);
		} while (readIntLE() != 0x06054b50);

		// Subtracting the 4 signature bytes gives the start of the end record.
		long offset = reader.getPosition() - 4;

		int dn = readUnsignedShort();
		if (dn != 0)
			throw new ErrorUtil(101, "Archives spanning multiple disks are not supported.");
		
		reader.seek(offset + 10);
		entryCount = readUnsignedShort();	// Entry count
		reader.seek(offset + 16);
		centralDirOffset = readIntLE() & 0xFFFFFFFFL;	// Central directory start

		// Either saturated value means the real numbers are in the Zip64 record, which replaces
		// both entryCount and centralDirOffset.
		if (centralDirOffset == 0xFFFFFFFFL || entryCount == 0xFFFF) {
			zip64 = true;
			readZip64EndRecord(offset);
		}

		reader.seek(offset + 20);
		int comLen = readUnsignedShort();
		if (comLen > 0)
			comment = readString(comLen);

		// ..and now we have the entry count.
		reader.seek(centralDirOffset);
		entries = new RecordBlock[entryCount];
		// Each record's variable parts (name at +46, then extra data, then comment) are read in
		// sequence, which leaves the reader at the next record's signature.
		for (int entry = 0; entry < entryCount; entry++) {

			offset = reader.getPosition();
			
			if (readIntLE() != 0x02014b50)
				throw new ErrorUtil(101, "Wrong central directory signature.");

			reader.seek(offset + 6);
			
			int extractVersion = readUnsignedShort();
			reader.seek(offset + 8);
			
			int flags = readUnsignedShort();
			// Bit 0 of the general purpose flags marks encryption.
			boolean encrypted = ((flags & 0x0001) == 0x0001);
				
			int compressionMethod = readUnsignedShort();
			int dosTime = readIntLE();
			long crc = readIntLE();
			long compressedSize = readIntLE() & 0xFFFFFFFFL;
			long originalSize = readIntLE() & 0xFFFFFFFFL;
			int nameSize = readUnsignedShort();
			int extraSize = readUnsignedShort();
			int commentSize = readUnsignedShort();
			readUnsignedShort(); // Start disk
			readUnsignedShort(); // Internal attrs

			int externalAttrs = readIntLE();
			reader.seek(offset + 42);
			
			long lconh = readIntLE() & 0xFFFFFFFFL; // Local header offset

			if (lconh == 0xFFFFFFFFL || compressedSize == 0xFFFFFFFFL
					|| originalSize == 0xFFFFFFFFL) {
				zip64 = true;
			}

			String name = readString(nameSize);
			RecordBlock cde = new RecordBlock(name);
			// Method 99 marks AES. It is not stored as the method; instead the AES flag is set and
			// the 0x9901 extra block is kept for the decrypting stream.
			if (compressionMethod != 99)
				cde.setMethod(compressionMethod);
			else
				cde.setAes(true);
			cde.setCrc(crc & 0xFFFFFFFFL);
			cde.setSize(originalSize);
			cde.setCompressedSize(compressedSize);
			cde.setDosTime(dosTime);
			cde.setEncrypted(encrypted);
			cde.setFlags(flags);
			cde.setVersion(extractVersion);
			cde.setExternalAttributes(externalAttrs);
			cde.setIndex(entry);
			cde.setLocalHeaderOffset(lconh);
			if (extraSize > 0) {
				byte[] x = new byte[extraSize];
				reader.read(x, 0, extraSize);
				cde.setExtra(x);
				if (zip64) readZip64Sizes(cde);
				// Flag 0x40 marks strong encryption, whose header is kept from extra block 23.
				if (((flags & 0x40) != 0)) {
					byte[] compData = extractExtraField(x, 23, false);
					if (compData != null && compData.length > 0)
						cde.setStrongEncryptionHeader(compData);
				}
				
				if (cde.isAes()) {
					cde.setAesExtra(extractExtraField(x, 0x9901, false));
					if (aesData == null) aesData = new CipherState2();
				} 
			}
			if (commentSize > 0)
				cde.setComment(readString(commentSize));

			entries[entry] = cde;
		}
	}
	
	public RecordBlock getEntry(int i) {
		return entries[i];
	}

	/**
	 * The message goes to the handler along with a one-element array that it can change.
	 * Processing continues only if the array holds true after the call; otherwise the exception is
	 * rethrown. checkLocalHeader starts only the DOS time mismatch at true.
	 */
	protected void handleError(boolean hasEncoding, ErrorUtil ex, int row)
			throws IOException {
		boolean[] h = new boolean[1];
		h[0] = hasEncoding;
		errorHandler.onCell(ex.getMessage(), 0, row, fileName, h);
		if (!h[0])
			throw ex;
	}

	/**
	 * Compares the local header with the central record and returns the offset of the entry's
	 * data: header offset + 30 + name length + extra length. The fields are read at fixed offsets:
	 * flags +6, method +8, time +10, CRC +14, sizes +18 and +22, lengths +26 and +28.
	 */
	private long checkLocalHeader(RecordBlock cde, int index) throws IOException {
		long offset = cde.getLocalHeaderOffset();
		reader.seek(offset);
		int sig = readIntLE();
		if (sig != 0x04034b50)
			handleError(false, new ErrorUtil(101, "Wrong local header signature"), index);

		reader.seek(offset + 6);
		
		int flags = readUnsignedShort();
		if (cde.isEncrypted() != ((flags & 0x0001) == 0x0001))	// Encryption flags
			handleError(false, new ErrorUtil(101, "Encryption bit mismatch"), index);

		int cm = readUnsignedShort();
		if (cde.getHeaderMethod() != cm)
			handleError(false, new ErrorUtil(101, "Compression method mismatch"), index);

		long lt = readIntLE();
		// A zero local time is not compared.
		if (lt != 0  && cde.getDosTime() != lt)
			handleError(true, new ErrorUtil(101, "Dos time mismatch"), index);
		reader.seek(offset + 26);
		
		int nameSize = readUnsignedShort();
		int extraSize = readUnsignedShort();		
		long dataOffset = offset + 30 + nameSize + extraSize;
		long lsx = 0;
		long lsy = 0;
		// With flag bit 3 set, the CRC and sizes follow the data in a descriptor, so the local
		// values are not compared.
		if ((flags & 8) == 8)
			return dataOffset;

		reader.seek(offset + 14);
		
		if (cde.getCrc() != (readIntLE() & 0xFFFFFFFFL))
			handleError(false, new ErrorUtil(101, "CRC mismatch"), index);

		long sx = readIntLE() & 0xFFFFFFFFL;
		long sy = readIntLE() & 0xFFFFFFFFL;
		if (sx != 0xFFFFFFFFL)
			lsx = sx;
		if (sy != 0xFFFFFFFFL)
			lsy = sy;
		// A saturated local size means both real sizes are in the local Zip64 block, which is read
		// in full and parsed by readLocalZip64Entry.
		if (sx == 0xFFFFFFFFL || sy == 0xFFFFFFFFL) {
			reader.seek(offset + 30 + nameSize);
			
			byte[] extra = new byte[extraSize];
			for (int i = 0; i<	extraSize; i++)
				extra[i]	 = reader.readByte();
			RecordBlock lfh = readLocalZip64Entry(extra);
			lsx = lfh.getCompressedSize();
			lsy = lfh.getSize();
		}
		if (lsy != cde.getSize())
			handleError(false, new ErrorUtil(101, "Decompressed size mismatch in local header"), index);
		if (lsx != cde.getCompressedSize())
			handleError(false, new ErrorUtil(101, "Ccompressed size mismatch in local header"), index);

		return dataOffset;
	}
	
	/**
	 * Writes little-endian, lowest byte first. Example: value 0x1234 with 2 bytes writes 0x34 then
	 * 0x12.
	 */
	private void writeNumber(FileOutputStream dest, long value, int bytes) throws IOException {
		for (int i = 0; i < bytes; i++)	dest.write((byte) (value >> (8 * i)));
	}
	
	/**
	 * Allocated lazily with 2000 bytes and reused by every copyBytes call.
	 */
	private byte[] copyBuffer = null;
	/**
	 * Recorded by beginBatch, compared by reopenIfChanged and isModifiedOnDisk, and reset to 0 by
	 * endBatch.
	 */
	private long lastModified = 0;
	/**
	 * True between beginBatch and reopenIfChanged or endBatch. While it is set, close does not
	 * close the reader again, because beginBatch already closed it.
	 */
	private boolean suspended = false;
	
	/**
	 * Copies in chunks of at most 2000 bytes: 4500 bytes go as 2000, 2000 and 500. A negative
	 * count copies 2000-byte chunks until a short read, which is how the trailing archive comment
	 * is copied. A short read always ends the loop. On cancellation the method returns silently,
	 * so callers must check isCancelled themselves.
	 */
	private void copyBytes(ByteSource2 source, FileOutputStream dest, long bytes,
			ZipProgress prog) throws IOException, ErrorUtil {
		if (copyBuffer == null)
			copyBuffer = new byte[2000];

		long remaining = bytes;

		while (remaining != 0) {
			if (prog != null) {
				if (prog.isCancelled()) return;
				prog.setProgress(0);
			}
			int toRead = (remaining <= 2000 && remaining > -1) ? (int) remaining
					: 2000;
			int actuallyRead = source.read(copyBuffer, 0, toRead);
			dest.write(copyBuffer, 0, actuallyRead);
			if (actuallyRead == toRead)	remaining -= toRead;
			else 	remaining = 0;
		}
	}

	/**
	 * Each entry's span runs from its local header to the next entry's header, or to the central
	 * directory for the last entry. This assumes local headers appear in central directory order.
	 * The first loop reads the file sequentially from 0, copying or skipping each span; offsets[i]
	 * records where a kept entry now starts.
	 */
	public void deleteEntries(boolean delete[], ZipProgress prog)
			throws IOException, ErrorUtil {

		if (!reader.isFileBacked())
			throw new IOException("Delete is not currently supported for in-memory archives.");
		
		File f = File.createTempFile("ipwz", "tmp");
		FileOutputStream dest = new FileOutputStream(f);
		reader.seek(0);
		long[] offsets = new long[entries.length];

		long totalWritten = 0;
		int remaining = 0;
		for (int i = 0; i < entries.length; i++) {
			long totalSize;
			
			if (i == entries.length - 1)
				totalSize = centralDirOffset - entries[i].getLocalHeaderOffset();
			else
				totalSize = entries[i + 1].getLocalHeaderOffset() - entries[i].getLocalHeaderOffset();
			
			if (delete[i]) {
				// Skip the entry's data.
				long toSkip = totalSize;
				// skip takes an int, so very large spans are skipped in 1,000,000,000-byte steps.
				while (toSkip > 1000000000) {
					reader.skip(1000000000);
					toSkip -= 1000000000;
				}
				reader.skip((int) toSkip);
			} else {
				remaining++;
				// We copy the entire data area including header.
				copyBytes(reader, dest, totalSize, prog);
				if (prog.isCancelled()) {
					dest.close();
					f.delete();
					return;
				}
				offsets[i] = totalWritten;
				totalWritten += totalSize;
			}
		}

		// Write the central directory.
		int centralDirSize = 0;
		// The first loop leaves the reader at the old central directory. Each record's name, extra
		// and comment lengths (at +28, +30 and +32) are read so that the whole record can be
		// skipped or copied.
		for (int i = 0; i < entries.length; i++) {
			long eohPos = reader.getPosition();
			// Name size
			reader.seek(eohPos + 28);
			int ns = readUnsignedShort();
			// Comment size
			reader.seek(eohPos + 32);
			int cs = readUnsignedShort();
			// Extra size
			reader.seek(eohPos + 30);
			int es = readUnsignedShort();
			
			reader.seek(eohPos);
			if (delete[i])	{
				reader.skip(46);
				reader.skip(ns + cs + es);
			} else {
				int extraLen = 0;
				// Each value above 0xFFFFFFFE needs 8 bytes in a new Zip64 block, because
				// 0xFFFFFFFF itself is the sentinel; a 4-byte block header is added when any are
				// needed. Example: a 5 GB compressed size and a 6 GB offset give 8 + 8 + 4 = 20.
				if (entries[i].getCompressedSize() > 0xFFFFFFFEL) extraLen += 8;
				if (entries[i].getSize() > 0xFFFFFFFEL) extraLen += 8;
				if (offsets[i] > 0xFFFFFFFEL) extraLen += 8;
				if (extraLen > 0) extraLen += 4;
				// The first 30 bytes run up to the extra length field, which is replaced by the
				// new extra length.
				copyBytes(reader, dest, 30, null);
				writeNumber(dest, extraLen + entries[i].getExtra().length, 2);
				reader.skip(2);
				
				// These 10 bytes are the comment length, disk, internal attributes and external
				// attributes. They are followed by the new 4-byte local header offset.
				copyBytes(reader, dest, 10, null);
				if (offsets[i] > 0xFFFFFFFEL)
					writeNumber(dest, 0xFFFFFFFFL, 4);
				else
					writeNumber(dest, offsets[i], 4);
				reader.skip(4);
				copyBytes(reader, dest, ns, null);

				if (extraLen > 0) {
					// The Zip64 values are written in the standard order (size, compressed size,
					// offset), whatever order extraLen was summed in.
					writeNumber(dest, 1L, 2);
					writeNumber(dest, extraLen - 4, 2);

					if (entries[i].getSize() > 0xFFFFFFFEL)
						writeNumber(dest, entries[i].getSize(), 8);
					if (entries[i].getCompressedSize() > 0xFFFFFFFEL)
						writeNumber(dest, entries[i].getCompressedSize(), 8);
					if (offsets[i] > 0xFFFFFFFEL)
						writeNumber(dest, offsets[i], 8);
				}

				dest.write(entries[i].getExtra());
				reader.skip(es);
				copyBytes(reader, dest, cs, null);
				centralDirSize += 46 + ns + cs + entries[i].getExtra().length + extraLen;
			}
		}

		// Write the ZIP64 record.
		if (zip64) {
			// This copies 24 bytes of the old Zip64 record (signature, size, versions, disk
			// numbers) and writes new counts, directory size and offset. The locator's 8-byte
			// header is then copied, the new record offset (data length plus directory size) is
			// written, and the disk count is copied.
			copyBytes(reader, dest, 24, null);
			writeNumber(dest, remaining, 8);
			writeNumber(dest, remaining, 8);
			writeNumber(dest, centralDirSize, 8);
			writeNumber(dest, totalWritten, 8);
			reader.skip(32);
			copyBytes(reader, dest, 8, null);
			writeNumber(dest, totalWritten + centralDirSize, 8);
			reader.skip(8);
			copyBytes(reader, dest, 4, null);
		}

		// Write the EndCentralDirectory.
		copyBytes(reader, dest, 8, null);
		int rem = remaining;
		// 0xFFFF is the sentinel, so larger counts are capped to it.
		if (rem > 0xFFFE)
			rem = 0xFFFF;
		for (int i = 0; i < 2; i++)
			writeNumber(dest, rem, 2);
		writeNumber(dest, centralDirSize, 4);

		if (zip64)
			writeNumber(dest, 0xFFFFFFFFL, 4);
		else
			writeNumber(dest, totalWritten, 4);

		// This skips the old counts, size and offset, then copies the comment length and comment
		// through to the end of the file.
		reader.skip(12);
		// Copy the comment.
		copyBytes(reader, dest, -1, null);
		dest.close();
		reader.close();

		// The original is deleted before the move. The central directory is then re-read so that
		// entries and offsets describe the new file.
		File target = new File(fileName);
		if (!target.delete()) throw new IOException("Unable to overwrite file "
				+ fileName + ".");
		moveFile(f, target, prog.isCopyMode());
		reader = new ByteSource2(target,"r");
		readCentralDirectory();
	}

	/**
	 * This works like deleteEntries, except that an entry whose flag is set is replaced: its old
	 * span is skipped and prog.createEntry writes new data built from the TarEntry at the same
	 * index. remaining counts every entry, so the entry count does not change.
	 */
	public void replaceEntries(boolean delete[], Vector tarEntries, ZipProgress prog)
			throws IOException, ErrorUtil {

		if (!reader.isFileBacked()) {
			throw new IOException("Delete is not currently supported for in-memory archives.");
		}

		File f = File.createTempFile("ipwz", "tmp");
		FileOutputStream dest = new FileOutputStream(f);
		reader.seek(0);
		long[] offsets = new long[entries.length];

		long totalWritten = 0;
		int remaining = 0;
		for (int i = 0; i < entries.length; i++) {
			long totalSize;
			
			if (i == entries.length - 1)	totalSize = centralDirOffset - entries[i].getLocalHeaderOffset();
			else	totalSize = entries[i + 1].getLocalHeaderOffset() - entries[i].getLocalHeaderOffset();
			
			if (!delete[i]) {
				remaining++;
				copyBytes(reader, dest, totalSize, prog);
				
				if (prog.isCancelled()) {
					dest.close();
					f.delete();
					return;
				}
				
				offsets[i] = totalWritten;
				totalWritten += totalSize;
				
			} else {
				remaining++;
				// Skip the old entry's data.
				long toSkip = totalSize;
				while (toSkip > 1000000000) {
					reader.skip(1000000000);
					toSkip -= 1000000000;
				}
				reader.skip( (int) toSkip);
				StreamWriterAdapter writer = new StreamWriterAdapter(dest, prog.getWriterSettings(), encoding);
				writer.setSyncFlag(false);
				
				// These thresholds sit just under 0xFFFFFFFF bytes (4,294,967,295) and 0xFFFF
				// entries.
				if (prog.totalBytes > 4200000000L)
				    writer.setFlag(true);

				if (prog.entryList.size() >= 65534)
				    writer.setFlag(true);
				
				RecordBlock cde;

				cde = prog.createEntry(
								((TarEntry) tarEntries.get(i)).getName(),
								((TarEntry) tarEntries.get(i)).getFilePath(),
								((TarEntry) tarEntries.get(i)).getData(),
								((TarEntry) tarEntries.get(i)).getDataStream(),
								((TarEntry) tarEntries.get(i)).getCompression(),
								((TarEntry) tarEntries.get(i)).getLevel(),
								writer,
								((TarEntry) tarEntries.get(i)).getModified(),
								((TarEntry) tarEntries.get(i)).getAttributes(),
								((TarEntry) tarEntries.get(i)).isDirectory(),
								((TarEntry) tarEntries.get(i)).getComment(),
								((TarEntry) tarEntries.get(i)).getExtra());

				((TarEntry) prog.entryList.get(i)).setCrc(cde.getCrc());

				// For non-streaming output, the new RecordBlock replaces the old one, so the
				// central directory pass below writes its values.
				if (!prog.streaming) {
					entries[i] = cde;
					offsets[i] = totalWritten;
					totalWritten += entries[i].getCompressedSize() +
							(30 + encodeName(entries[i].getName()).length + entries[i].getExtra().length + (entries[i].isZip64()?20:0)) +
							entries[i].getLocalHeaderOffset() + entries[i].getDescriptorSize();
				
				}
			}
		}

		// Write the central directory.
		int centralDirSize = 0;
		// Unlike deleteEntries, every central record is written fresh from entries, while the old
		// records are read only to be skipped.
		for (int i = 0; i < entries.length; i++) {

			RecordBlock cde = entries[i];
			int extraLen = 0;

			int compressionMethod = cde.getHeaderMethod();

			writeInt(0x02014b50, dest); // signature
			writeShort(cde.getVersion(), dest); // created with
			writeShort(cde.getVersion(), dest); // extract version
			writeShort(getFlags(cde), dest); // general purpose
			writeShort((short) compressionMethod, dest);  // compression
			
			writeInt(cde.getDosTime(), dest);
			writeInt((int)cde.getCrc(), dest);

			long sx = cde.getCompressedSize();
			if (sx > 0xFFFFFFFEL) {
				writeInt(0xFFFFFFFF, dest);
				extraLen += 8;
			} else {
				writeInt((int) sx, dest);
			}

			long sy = cde.getSize();
			if (sy > 0xFFFFFFFEL) {
				writeInt(0xFFFFFFFF, dest);
				extraLen += 8;
			} else {
				writeInt((int) sy, dest);
			}
			
			if (offsets[i] > 0xFFFFFFFEL)
				extraLen += 8;
			if (extraLen > 0)
				extraLen += 4;

			byte[] na = encodeName(cde.getName());
			writeShort(na.length, dest); // Name length
			writeShort(cde.getExtra().length + extraLen, dest); // ExtraDataLength

			byte[] ca = encodeName(cde.getComment());
			writeShort(ca.length, dest);
			writeShort(0, dest); // Disk
			writeShort((cde.isText())?1:0, dest); // Internal attrs

			// A name ending in "/" must carry external attribute bit 0x10; otherwise the rewrite
			// is stopped.
			if (cde.getName().endsWith("/") && (cde.getExternalAttributes() & 0x10) == 0)
				throw new IOException("Mismatch in directory attribute.");

			writeInt(cde.getExternalAttributes(), dest); // External attributes

			if (offsets[i] > 0xFFFFFFFEL) {
				writeInt(0xFFFFFFFF, dest);
			} else {
				writeInt((int) offsets[i], dest);
			}

			// Write the name.
			dest.write(na, 0, na.length);

			// The old record is only read for its name, extra and comment sizes and skipped.
			long eohPos = reader.getPosition();
			reader.seek(eohPos + 28);
			
			int ns = readUnsignedShort();
			reader.seek(eohPos + 32);
			
			int cs = readUnsignedShort();
			reader.seek(eohPos + 30);
			int es = readUnsignedShort();
			reader.seek(eohPos + 42);
			
			reader.skip(4);
			reader.skip(ns);
			
			if (extraLen > 0) {
				writeNumber(dest, 1L, 2);
				writeNumber(dest, extraLen - 4, 2);

				if (entries[i].getSize() > 0xFFFFFFFEL)
					writeNumber(dest, entries[i].getSize(), 8);
				if (entries[i].getCompressedSize() > 0xFFFFFFFEL)
					writeNumber(dest, entries[i].getCompressedSize(), 8);
				if (offsets[i] > 0xFFFFFFFEL)
					writeNumber(dest, offsets[i], 8);
			}

			dest.write(entries[i].getExtra());

			reader.skip(es);
			// Write the comment.
			reader.skip(cs);
			dest.write(ca, 0, ca.length);
			
			centralDirSize += 46 + na.length + ca.length + entries[i].getExtra().length + extraLen;

		}

		// Write the ZIP64 record.
		if (zip64) {
			copyBytes(reader, dest, 24, null);
			writeNumber(dest, remaining, 8);
			writeNumber(dest, remaining, 8);
			writeNumber(dest, centralDirSize, 8);
			writeNumber(dest, totalWritten, 8);
			reader.skip(32);
			copyBytes(reader, dest, 8, null);
			writeNumber(dest, totalWritten + centralDirSize, 8);
			reader.skip(8);
			copyBytes(reader, dest, 4, null);
		}

		// Write the EndCentralDirectory.
		copyBytes(reader, dest, 8, null);
		int rem = remaining;
		if (rem > 0xFFFE)
			rem = 0xFFFF;
		for (int i = 0; i < 2; i++)
			writeNumber(dest, rem, 2);
		writeNumber(dest, centralDirSize, 4);

		if (zip64)
			writeNumber(dest, 0xFFFFFFFFL, 4);
		else
			writeNumber(dest, totalWritten, 4);

		reader.skip(12);
		
		// Copy the comment.
		copyBytes(reader, dest, -1, null);

		dest.close();
		reader.close();

		File target = new File(fileName);
		if (!target.delete()) throw new IOException("Unable to overwrite file "	+ fileName + ".");
		
		moveFile(f, target, prog.isCopyMode());
		reader = new ByteSource2(target,"r");
		readCentralDirectory();
	}

	/**
	 * With deleteOld the temp file is copied byte by byte and then deleted; otherwise it is
	 * renamed, falling back to the copy when renameTo fails.
	 */
	private void moveFile(File from, File to, boolean deleteOld)
			throws IOException {
		if (deleteOld) {
			FileInputStream fis = null;
			FileOutputStream fos = null;
			try {
				fis = new FileInputStream(from);
				fos = new FileOutputStream(to);
				byte[] buffer = new byte[4096];
				int bytesRead;

				while ((bytesRead = fis.read(buffer)) != -1) {
					fos.write(buffer, 0, bytesRead);
				}

				// The temp file is deleted only after the whole copy has succeeded. Close failures
				// are ignored.
				from.delete();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
		} else {
			if (!from.renameTo(to))
				moveFile(from, to, true);
		}
	}
	
	
	/**
	 * A stored value of -1 means no flags were recorded, so bit 0 is derived from the encryption
	 * state.
	 */
	private int getFlags(RecordBlock cde) {
		if (cde.getFlags() != -1)
			return (cde.getFlags());
		int flags = 0;
		if (cde.isEncrypted()) {
			flags |= 0x0001;
		}
		return flags;
	}

	protected void writeShort(int i, FileOutputStream dest) throws IOException {
		dest.write((byte) i);
		dest.write((byte) (i >> 8));
	}

	/**
	 * The low 16 bits are written first. Example: 0x02014b50 becomes 50 4b 01 02.
	 */
	protected void writeInt(int i, FileOutputStream dest) throws IOException {
		writeShort(i, dest);
		writeShort(i >> 16, dest);
	}
	
	protected void writeLong(long l, FileOutputStream dest) throws IOException {
		writeInt( (int)l, dest);
		writeInt((int) (l >> 32), dest);
	}


	/**
	 * Codec errors surface as an IOException naming the encoding. This is used for both names and
	 * comments.
	 */
	private byte[] encodeName(String n) throws IOException {
		try {
			return (encoding.equals("")) ? StringCodec2.encodeDefault(n)
					: StringCodec2.encode(n, encoding);
		} catch (ErrorUtil ex) {
			throw new IOException("Invalid encoding " + encoding + ".");
		}
	}

	
	/**
	 * The data range starts at the offset returned by checkLocalHeader and is limited to the
	 * compressed size. Encrypted entries get a decryption layer (AES, strong, or traditional keyed
	 * with CRC and DOS time). The method number then picks a decompressor, each of which receives
	 * the expected CRC and whether to verify it.
	 */
	public InputStream getInputStream(int index) throws IOException {
		
		if (entries == null)
			throw new ErrorUtil(199, "Zip file has closed"); 
		RecordBlock cde = getEntry(index);

		long offset = checkLocalHeader(cde, index);
		
		int compressionMethod = cde.getMethod();
		//Get data Stream
		InputStream cryptIn = new RangeInputStream(reader, offset, cde.getCompressedSize());
		
		if (cde.isEncrypted()) {
			//Throw here if no pw.
			if (password.length == 0)
				throw new ErrorUtil(105, "A password is required, but was not supplied.");
			
			if (cde.isAes())
				cryptIn = new AesZipInputStream(cryptIn, password, cde.getAesExtra(),
						cde.getCompressedSize(), aesData);
			else if (cde.usesStrongEncryption())
				cryptIn = new DecryptingInputStream( cryptIn, password, cde.getCompressedSize());
			else
				cryptIn = new StandardDecryptStream(cryptIn, password, cde.getCrc(), cde.getDosTime());
			
		}
		
		boolean v = !cde.isCrcCheckSkipped();
		// These are the ZIP method numbers 0 stored, 8 deflate, 9 deflate64, 12 bzip2 and 98 PPMd;
		// any other value throws error 199.
		switch (compressionMethod) {
		case 0:
			return new StoredInputStream(cryptIn, (int) (cde.getCrc() & 0xFFFFFFFFL), v);
		case 8:
			return new InflaterStream(cryptIn, new InflaterEngine(), 4096, (int) (cde.getCrc() & 0xFFFFFFFFL), v);
		case 9:
			return new InflaterStream(cryptIn, new DeflateCodes(), 4096, (int) (cde.getCrc() & 0xFFFFFFFFL), v);
		case 12:
			return new BufferedFilterStream(cryptIn, new Codec12(), 4096,(int) (cde.getCrc() & 0xFFFFFFFFL), v);
		case 98:
			return new InflaterStream(cryptIn, new PpmdDecoder(cde.getCompressedSize()), 4096, (int) (cde.getCrc() & 0xFFFFFFFFL), v);
		default:
			throw new ErrorUtil(199, "Unsupported compression method");
		}

	}

	
	/**
	 * Frees the file handle unless it is suspended and marks the archive as closed.
	 */
	public void close() throws IOException {
		if (!suspended)
			reader.close();
		entries = null;
	}

	/**
	 * The reader is closed at once, and for file-backed archives the file time is saved so that
	 * reopenIfChanged can tell whether to re-parse.
	 */
	public void beginBatch() throws IOException {
		reader.close();
		suspended  = true;
		if (!reader.isFileBacked())
			return;
		lastModified = new File(fileName).lastModified();
	}
	
	/**
	 * When suspended, the reader is already closed, so only the flag is cleared.
	 */
	public void endBatch() throws IOException {
		if (suspended)
			suspended = false;
		else
			reader.close();
		lastModified = 0;
	}

	/**
	 * Re-opens the file handle and re-reads the central directory if the
	 * file has changed on disk.
	 */
	public void reopenIfChanged() throws IOException {
		if (!reader.isFileBacked())
			return;
		
		suspended = false;
		
		File f = new File(fileName);
		
		reader = new ByteSource2(f,"r");
		
		// The central directory is re-parsed only when the file time differs from the one saved by
		// beginBatch. If parsing fails, the newly opened reader is closed before rethrowing.
		if (lastModified != new File(fileName).lastModified()) {
			entries = null;
			try {
				readCentralDirectory();
			} catch (IOException ex) {
				reader.close();
				throw ex;
			}
		}
	}

	
	/**
	 * Returns true if the file has changed on disk. False if it has not, or is a byte[] or Stream.
	 */
	public boolean isModifiedOnDisk() throws IOException {
		if (!reader.isFileBacked())
			return false;
		
		return (lastModified != new File(fileName).lastModified());
	}

}
