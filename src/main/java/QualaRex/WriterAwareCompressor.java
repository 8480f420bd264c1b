package QualaRex;

/**
 * A compressor that needs to know the zip writer it compresses for.
 */
interface WriterAwareCompressor
{
	void setWriter(ZipArchiveWriter writer);
}
