/*
 * Writes a ZIP archive entry by entry. putNextEntry writes a local header with zeroed CRC and size
 * fields; write sends data stored, chunked or compressed, with optional traditional or AES
 * encryption; closeEntry patches the header through a mark or appends a data descriptor.
 * bytesWritten holds the offset of the next local header, advanced only by closeEntry, and finish
 * uses it as the central directory start. Closed entries collect in entries, which finish writes
 * out before setting it to null. Calls go putNextEntry, write, closeEntry or the next
 * putNextEntry, then finish or close.
 */
package QualaRex;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Vector;

public class ZipArchiveWriter extends CompressingWriter implements ByteSink2
{
	/**
	 * Bit values combined by computeExternalAttributes into the two bytes each header writes after
	 * its version fields, which the ZIP format reads as general-purpose flags: 1 means encrypted
	 * and 8 means a data descriptor follows.
	 */
	public static final int PERM_EXEC = 1;
	public static final int PERM_WRITE = 2;
	public static final int PERM_READ = 4;
	public static final int PERM_DIR = 8;

	private boolean useZip64 = false;
	private String comment = "";
	private CipherState2 aesOptions = null;
	/**
	 * Twelve-byte traditional-encryption header built by initEncryption and written before the
	 * entry data; closeEntry adds its length to the packed size.
	 */
	byte[] encryptionHeader;
	private RecordBlock currentEntry = null;
	private Vector entries = new Vector();
	private java.util.zip.CRC32 checksum = new java.util.zip.CRC32();
	/**
	 * Counts the uncompressed bytes passed to write for the current entry and becomes the entry's
	 * size.
	 */
	long currentEntryBytes = 0;
	/**
	 * Must match the sink's real position, because every local header offset and the central
	 * directory offset are taken from it.
	 */
	long bytesWritten = 0;
	String encoding = "";

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public void setUseZip64(boolean useZip64)
	{
		this.useZip64 = useZip64;
	}

	private void initEncryption(byte[] password, long baseTime, int extra, boolean useExtended)
	{
		// Fresh keys for each entry, seeded from the password; the header bytes below advance them
		// before any data is encrypted.
		this.zipCipher = new ZipCryptoKeys(password);

		encryptionHeader = new byte[12];
		SecureRandom r = new SecureRandom();
		r.nextBytes(encryptionHeader);

		// putNextEntry passes the DOS time as extra and the CRC as baseTime. With a data
		// descriptor, the last byte comes from bits 8 to 15 of the time. Otherwise bytes 10 and 11
		// are the top two bytes of the CRC, which must therefore be known before the data is
		// written.
		if (useExtended)
		{
			encryptionHeader[11] = (byte) ((extra >> 8));
		}
		else
		{
			encryptionHeader[10] = (byte) (baseTime >> 16);
			encryptionHeader[11] = (byte) (baseTime >> 24);
		}

		for (int idx = 0; idx < 12; idx++)
		{
			// The key update takes the byte from before the XOR, so the plaintext is saved first.
			byte plaintext = encryptionHeader[idx];
			encryptionHeader[idx] ^= zipCipher.keystreamByte();
			zipCipher.updateKeys(plaintext);
		}
	}

	public ZipArchiveWriter(MarkableFileWriter sink, String encoding)
	{
		super(sink);
		this.encoding = encoding;
	}

	public ZipArchiveWriter(MarkableFileWriter sink, CompressionStream cos, String encoding)
	{
		super(sink, cos);
		this.encoding = encoding;

		if (cos instanceof WriterAwareCompressor)
		{
			((WriterAwareCompressor) cos).setWriter(this);
		}
	}

	public void addEntries(RecordBlock[] entries)
	{
		for (int loop = 0; loop < entries.length; loop++)
		{
			this.entries.add(entries[loop]);
		}
	}

	public void setBytesWritten(long bytes)
	{
		bytesWritten = bytes;
	}

	private int computeExternalAttributes(RecordBlock entry)
	{
		// -1 means no preset value on the entry
		if (entry.getFlags() != -1)
		{
			return entry.getFlags();
		}

		int externalAttrib = 0;
		if (entry.isEncrypted())
		{
			externalAttrib |= PERM_EXEC;
		}
		// 0x08 is set whenever the sink reports it is sequential, whatever the entry's own data
		// descriptor setting.
		if (output.isSequential())
		{
			externalAttrib |= PERM_DIR;
		}

		// For methods 8 and 9, levels 1, 2 and 6 set 0x06, 0x04 and 0x02; other levels set neither
		// bit.
		if (entry.getMethod() == 8 || entry.getMethod() == 9)
		{
			if (entry.getLevel() == 1)
			{
				externalAttrib |= (PERM_READ | PERM_WRITE);
			}
			else if (entry.getLevel() == 2)
			{
				externalAttrib |= PERM_READ;
			}
			else if (entry.getLevel() == 6)
			{
				externalAttrib |= PERM_WRITE;
			}
		}

		return externalAttrib;
	}

	public void markRestorePoint() throws IOException
	{
		if (output instanceof MarkableFileWriter)
		{
			output.writeLine("restore");
		}
	}

	public void rollbackToRestorePoint() throws ErrorUtil, IOException
	{
		// Drops any open entry without closing it, then truncates the sink and finishes with the
		// entries already closed. ErrorUtil 199 is thrown when the sink is not markable or the
		// mark is not accepted.
		currentEntry = null;
		if (output instanceof MarkableFileWriter)
		{
			if (!output.isAccepted("restore"))
			{
				throw new ErrorUtil(199, "Unable to restore file.");
			}
			output.truncate();
			finish();
		}
		else
		{
			throw new ErrorUtil(199, "No restore point marked.");
		}
	}

	public void putNextEntry(RecordBlock ze) throws IOException
	{

		// A null list means finish has already run.
		if (entries == null)
		{
			throw new ErrorUtil(199, "Can't put another zip entry -- stream was finished!");
		}

		int compMethod = ze.getMethod();
		// Stored entries are written as-is, so their compressed size equals the size given in
		// advance.
		if (compMethod == 0)
		{
			ze.setCompressedSize(ze.getSize());
		}

		// Closing the open entry first advances bytesWritten, so the offset recorded below points
		// at this new header.
		if (currentEntry != null)
		{
			closeEntry();
		}

		ze.setLocalHeaderOffset(bytesWritten);

		ze.setMethod(compMethod);

		// local file header signature
		writeInt(67324752);

		writeShort(ze.getVersion());
		writeShort(computeExternalAttributes(ze));
		writeShort(ze.getHeaderMethod());
		writeInt(ze.getDosTime());

		// crc and sizes are filled in when the entry is closed
		output.mark("descriptor");
		// The placeholders are CRC, compressed size and uncompressed size. closeEntry seeks back
		// to the mark to fill them, or leaves them zero when a data descriptor follows.
		writeInt(0);
		writeInt(0);
		writeInt(0);

		byte[] namebytes = encodeName(ze.getName());

		if (ze.isAes())
		{
			// Must run before the extra length is read, so the AES extra field is counted and
			// written.
			ze.prepareAesExtra();
		}
		int extraSize = ze.getExtra().length;
		// 20 bytes reserve a ZIP64 extra field: 4 for tag and size plus two 8-byte sizes, written
		// as zeros below and filled in by closeEntry.
		int zip64Space = ze.isZip64() ? 20 : 0;

		writeShort(namebytes.length);
		writeShort(extraSize + zip64Space);

		output.write(namebytes, 0, namebytes.length);

		if (ze.isZip64())
		{
			output.mark("zip64header");
			writeInt(0);
			writeLong(0L);
			writeLong(0L);
		}

		output.write(ze.getExtra(), 0, extraSize);

		currentEntryBytes = 0;

		currentEntry = ze;
		checksum.reset();

		// Methods 8, 98 and 12 go through the compressor, which must start fresh for each entry.
		if (compMethod == 8 || compMethod == 98 || compMethod == 12)
		{
			compressor.reset();
		}

		if (ze.isEncrypted())
		{
			if (!ze.isAes())
			{
				initEncryption(ze.getPassword(), ze.getCrc(), ze.getDosTime(), ze.hasDataDescriptor());
				output.write(encryptionHeader, 0, encryptionHeader.length);
			}
			else
			{
				if (aesOptions == null)
				{
					aesOptions = new CipherState2();
					aesOptions.setRecalc(!ze.usesRandomSalt());
				}
				if (ze.getSalt() != null && ze.getSalt().length > 0)
				{
					aesOptions.salt = ze.getSalt();
					aesOptions.setRecalc(true);
				}
				// From here until closeEntry unwraps it, output is the AES stream.
				AesOutputStream cos = new AesOutputStream(output, ze.getAesStrength(), ze.getPassword(), aesOptions);
				output = cos;
				zipCipher = null;
			}
		}
		else
		{
			zipCipher = null;
		}
	}

	/** Ends the current entry
	 * 
	 * @throws IOException */
	public void closeEntry() throws IOException
	{
		if (currentEntry == null)
		{
			throw new ErrorUtil(199, "current entry is null");

		}

		// finish compression for methods that require it
		if (currentEntry.getMethod() == 8 || currentEntry.getMethod() == 98 || currentEntry.getMethod() == 12)
		{
			super.finish();
		}

		// Compressed entries take the compressor's total output; stored ones take the raw byte
		// count.
		long packedSize = currentEntry.getMethod() == 8 || currentEntry.getMethod() == 98
				|| currentEntry.getMethod() == 12 ? compressor.getTotalOut() : currentEntryBytes;

		// An encrypted entry with an empty password takes the else branch and gets the computed
		// CRC.
		if (currentEntry.getPassword().length > 0 && currentEntry.isEncrypted())
		{
			if (!currentEntry.isAes())
			{
				// Without a data descriptor, the CRC set before writing is kept, since it already
				// went into the encryption header's check bytes.
				if (currentEntry.hasDataDescriptor())
				{
					currentEntry.setCrc(checksum.getValue());
				}
				packedSize += encryptionHeader.length;
			}
			else
			{
				// Restores the wrapped sink. The AES stream's extra bytes count toward the packed
				// size, and the CRC is written as zero.
				AesOutputStream cos = (AesOutputStream) output;
				output = cos.getInner();
				packedSize += cos.getOverhead();
				currentEntry.setCrc(0L);
			}
		}
		else
		{
			currentEntry.setCrc(checksum.getValue());
		}

		currentEntry.setSize(currentEntryBytes);
		currentEntry.setCompressedSize(packedSize);

		bytesWritten += packedSize;
		// 30 fixed local-header bytes plus name, extra and reserved ZIP64 space; for example, 100
		// packed bytes named a.txt with no extra add 135.
		bytesWritten += 30 + encodeName(currentEntry.getName()).length + currentEntry.getExtra().length
				+ (currentEntry.isZip64() ? 20 : 0);

		// seekToMark is tried only when no data descriptor is used; if it fails, a descriptor is
		// appended instead.
		boolean canRewrite = !currentEntry.hasDataDescriptor() && output.seekToMark("descriptor");
		if (canRewrite)
		{
			writeInt((int) currentEntry.getCrc());
			if (!currentEntry.isZip64())
			{
				writeInt((int) packedSize);
				writeInt((int) currentEntryBytes);
			}
			else
			{
				// Both 32-bit size fields hold 0xFFFFFFFF, and the real sizes go into the reserved
				// ZIP64 field after tag 1 and length 16, uncompressed size first.
				writeInt(0xFFFFFFFF);
				writeInt(0xFFFFFFFF);

				output.seekToEnd();
				output.seekToMark("zip64header");

				writeShort(1);
				writeShort(16);
				writeLong(currentEntryBytes);
				writeLong(packedSize);
			}
			// Returns to the end so the next header follows the entry data.
			output.seekToEnd();
		}
		else
		{
			// data descriptor signature
			writeInt(134695760);
			writeInt((int) currentEntry.getCrc());
			// Sizes take 8 bytes when the writer-wide useZip64 is set, not the entry's flag,
			// giving a 24-byte descriptor instead of 16: signature, CRC and two sizes.
			if (useZip64)
			{
				writeLong(packedSize);
				writeLong(currentEntryBytes);
			}
			else
			{
				writeInt((int) packedSize);
				writeInt((int) currentEntryBytes);
			}

			bytesWritten += 16;
			if (useZip64)
			{
				bytesWritten += 8;
			}

			output.flush();

			currentEntry.setDescriptorSize(useZip64 ? 24 : 16);
		}

		// Only closed entries join the list that finish writes to the central directory.
		entries.add(currentEntry);
		currentEntry = null;
	}

	@Override
	public void write(byte[] bytes, int offset, int length) throws IOException
	{
		if (currentEntry == null)
		{
			throw new ErrorUtil(199, "current entry is null");
		}

		// The CRC is taken over plaintext before any encryption. It is skipped for encrypted
		// entries without a data descriptor, whose preset CRC is kept.
		if (currentEntry.getPassword().length == 0 || currentEntry.hasDataDescriptor())
		{
			checksum.update(bytes, offset, length);
		}

		if (currentEntry.getMethod() == 0)
		{
			if (currentEntry.usesTraditionalEncryption())
			{
				// Encrypts in place, so afterwards the caller's bytes in this range hold
				// ciphertext.
				for (int idx = offset; idx < offset + length; idx++)
				{
					byte plaintext = bytes[idx];
					bytes[idx] ^= zipCipher.keystreamByte();
					zipCipher.updateKeys(plaintext);
				}
			}
			output.write(bytes, offset, length);
		}
		else if (currentEntry.getMethod() == 12)
		{
			writeChunked(bytes, offset, length);
		}
		else
		{
			super.write(bytes, offset, length);
		}
		// Counts input, not output, bytes, so the total becomes the uncompressed size.
		currentEntryBytes += length;
	}

	private void writeChunked(byte[] bytes, int offset, int length) throws IOException
	{
		// Feeds at most 1000 bytes per step; for example, 2500 bytes go in as 1000, 1000 and 500.
		while (length > 0)
		{
			int len = length < 1000 ? length : 1000;
			compressor.setInput(bytes, offset, len);
			compressor.process(null, 0, 0);
			offset += len;
			length -= len;
		}

	}

	/** Writes bytes through the base writer, ignoring any error. */
	public void writeRawBytes(byte[] bytes, int offset, int len)
	{
		try
		{
			// Copies the range so the base writer receives exactly len bytes starting at index 0.
			super.writeBytes(java.util.Arrays.copyOfRange(bytes, offset, offset + len), len);
		}
		catch (Exception ex)
		{
		}
	}

	private byte[] encodeName(String name) throws IOException
	{
		try
		{
			// An empty encoding uses StringCodec2's default, and an encoding error becomes
			// IOException. Header length fields are taken from these bytes, not from the string
			// length.
			if (encoding.equals(""))
			{
				return StringCodec2.toDefaultBytes(name);
			}
			return StringCodec2.toBytes(name, encoding);
		}
		catch (ErrorUtil ex)
		{
			throw new IOException("Invalid encoding " + encoding + ".");
		}

	}

	private void checkZip64Allowed(RecordBlock ze) throws IOException
	{
		// Both the entry and the writer must be flagged ZIP64 before any field may overflow 32
		// bits.
		if (!ze.isZip64())
		{
			throw new IOException("Expected to be writing Zip64 format archive.");
		}
		if (!useZip64)
		{
			throw new IOException("Expected to be writing Zip64 format archive.");
		}

	}

	public void writeZip64EndRecord(int numEntries, int centralDirectoryLength) throws IOException
	{
		// zip64 end of central directory record
		writeInt(101075792);
		writeLong(44L); // sizeof(zip64eocd) - 12

		// version made by:
		writeShort(45);
		// version needed to extract
		writeShort(45);

		// number of this disk and number of disk at start
		writeLong(0L);
		// total records for disk.
		writeLong((long) numEntries);
		// total records for archive
		writeLong((long) numEntries);
		// Central directory size, then its start, which is bytesWritten because finish does not
		// advance it while writing the directory.
		writeLong((long) centralDirectoryLength);
		writeLong(bytesWritten);

		// zip64 end of central directory locator

		writeInt(117853008);
		writeInt(0); // starting disk num

		// The ZIP64 end record starts right after the central directory, so its offset is the
		// directory start plus its length.
		writeLong(bytesWritten + centralDirectoryLength);
		writeInt(1); // total disks
	}

	@Override
	public void finish() throws IOException
	{
		if (entries == null)
		{
			return;
		}
		if (currentEntry != null)
		{
			closeEntry();
		}
		int centralDirectoryLength = 0;
		byte[] commentBytes = encodeName(comment);
		for (int loop = 0; loop < entries.size(); loop++)
		{
			RecordBlock entry = (RecordBlock) entries.get(loop);
			int zipItemExtraLen = 0;
			int version = entry.getHeaderMethod();

			// write each entry in the central directory
			writeInt(33639248);
			writeShort(entry.getVersion());
			writeShort(entry.getVersion());
			// Two version fields, then the same flags the local header got.
			writeShort(computeExternalAttributes(entry));
			writeShort((short) version);
			writeInt(entry.getDosTime());
			writeInt((int) entry.getCrc());

			long compressedSize = entry.getCompressedSize();
			// Any value above 4294967294, including 0xFFFFFFFF itself, is written as 0xFFFFFFFF
			// and moved into a ZIP64 extra field, each adding 8 bytes.
			if (compressedSize > 4294967294L)
			{
				checkZip64Allowed(entry);
				writeInt(0xFFFFFFFF);
				zipItemExtraLen += 8;
			}
			else
			{

				writeInt((int) compressedSize);
			}

			long uncompressedSize = entry.getSize();
			if (uncompressedSize > 4294967294L)
			{
				checkZip64Allowed(entry);
				writeInt(0xFFFFFFFF);
				zipItemExtraLen += 8;
			}
			else
			{
				writeInt((int) uncompressedSize);
			}

			long entryStartPos = entry.getLocalHeaderOffset();
			if (entryStartPos > 4294967294L)
			{
				checkZip64Allowed(entry);
				zipItemExtraLen += 8;
			}

			if (zipItemExtraLen > 0)
			{
				zipItemExtraLen += 4; // zip64 header + size.
			}

			byte[] fnames = encodeName(entry.getName());
			writeShort(fnames.length);
			byte[] extraData = entry.getExtra();
			writeShort(extraData.length + zipItemExtraLen); // extra len
			byte[] commentBs = encodeName(entry.getComment());
			writeShort(commentBs.length);

			writeShort(0); // disk start number
					// internal file attributes
			writeShort(entry.isText() ? 1 : 0);

			// A name ending in / must carry 0x10, the DOS directory bit, in its external
			// attributes, or IOException is thrown.
			if (entry.getName().endsWith("/") && (entry.getExternalAttributes() & 0x10) == 0)
			{
				throw new IOException("Mismatch in directory attribute.");
			}
			writeInt(entry.getExternalAttributes());

			if (entryStartPos > 4294967294L)
			{
				writeInt(0xFFFFFFFF);
			}
			else
			{
				writeInt((int) entryStartPos);
			}

			output.write(fnames, 0, fnames.length);

			if (zipItemExtraLen > 0)
			{
				writeShort(1); // zip64 header
				writeShort(zipItemExtraLen - 4); // size

				// Values go in uncompressed, compressed, offset order, each only if it overflowed.
				if (uncompressedSize > 4294967294L)
				{
					writeLong(uncompressedSize);
				}
				if (compressedSize > 4294967294L)
				{
					writeLong(compressedSize);
				}
				if (entryStartPos > 4294967294L)
				{
					writeLong(entryStartPos);
				}
			}
			output.write(extraData, 0, extraData.length);
			output.write(commentBs, 0, commentBs.length);

			// 46 fixed bytes, plus filename/extra/comment len
			centralDirectoryLength += 46 + fnames.length + zipItemExtraLen + extraData.length + commentBs.length;
		}

		// reached end.
		if (useZip64)
		{
			writeZip64EndRecord(entries.size(), centralDirectoryLength);
		}

		// end of central directory record
		writeInt(101010256);

		writeShort(0);
		writeShort(0);
		// 65534 or more entries write -1, which as a short is 0xFFFF.
		int entryCount = entries.size() >= 65534 ? -1 : entries.size();
		writeShort((short) entryCount);
		writeShort((short) entryCount);
		writeInt(centralDirectoryLength);
		// The central directory offset, capped to 0xFFFFFFFF the same way.
		writeInt(bytesWritten > 4294967294L ? 0xFFFFFFFF : (int) bytesWritten);
		writeShort(commentBytes.length);
		output.write(commentBytes, 0, commentBytes.length);

		output.flush();
		entries = null; // marks the archive as finished
	}

	@Override
	public void close() throws IOException
	{
		try
		{
			// close always closes the sink, even when finish throws.
			finish();
		}
		finally
		{
			output.close();
		}
	}
}
