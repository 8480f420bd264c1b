package QualaRex;

/**
 * ArchiveListener interface. Receives progress information,
 * notifications on events and data while an archive is processed.
 */
public interface ArchiveListener	{
	/**
	 * for receiving comments from the archive
	 * @param p_comment
	 */
	void onComment(String p_comment);

	/**
	 * for link file info
	 *
	 * @param p_file local file name
	 * @param p_linkName Linked/Symbolic name
	 * @param p_readOnlySize
	 * @param p_readWriteSize
	 */
	void onLink(String p_file, String p_linkName, String p_readOnlySize, String p_readWriteSize);

	/**
	 * Notification on files
	 * @param p_file local file name
	 * @param p_ntfsIndex
	 * @param p_longNtfsIndex
	 */
	void onFile(String p_file, String p_ntfsIndex, boolean p_longNtfsIndex);

	/**
	 * Notifies the user of warnings (non fatal errors).
	 * @param p_error warning error code
	 * @param p_message warning string
	 */
	void onWarning(int p_error, String p_message);

	/**
	 * Notifies the user of errors.
	 * @param p_error error code
	 * @param p_message error string
	 */
	void onError(int p_error, String p_message);

	/** status notification */
	void onStatus(int p_state);

	/** information notification */
	void onInfo(int p_status, String p_filePath);

	/**
	 * Notifies the user of an entry and its comment
	 * @param p_entry  The entry's name
	 * @param p_comment The entry's comment
	 */
	void onEntry(String p_entry, String p_comment);

	/**
	 * Handles the file information from the archive
	 * @param p_file local name of the file
	 * @param p_localTime time of file
	 * @param p_compressSize
	 * @param p_attr
	 * @param p_crc32 checksum of file
	 * @param p_directory
	 */
	void onEntryFull(String p_file, String p_localTime, String p_compressSize, String p_attr, String p_crc32, boolean p_directory );

	/**
	 * Progress indicator.
	 * @param p_progress current progress
	 */
	void onProgress(int p_progress);

	/**
	 * Notice while writing/reading.
	 * @param p_uSize
	 * @param p_verbose
	 * @param p_fileName
	 */
	void onNotice(String p_uSize,int p_verbose,String p_fileName);

	/**
	 * Passes data that is being written/read.
	 *
	 * @param p_blockSize how much data to pass
	 * @param p_used
	 * @param p_obfuscated
	 * @param p_data  the actual data
	 */
	void onData(int p_blockSize, long p_used, int p_obfuscated, byte[] p_data);

}
