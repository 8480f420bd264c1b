package QualaRex;

/**
 * Shared constants: the empty byte array under the names its users take, and the content
 * encodings an HTTP response body can arrive in. Some classes extend it to use the names
 * unqualified.
 */
class Constants
{
	static final byte[] EMPTY = StringCodec2.EMPTY;
	static final byte[] EMPTY_BYTES = StringCodec2.EMPTY;
	static final byte[] DEFAULT_BYTES = StringCodec2.EMPTY;

	/** Content-Encoding gzip. */
	static final int GZIP = 1;
	/** Content-Encoding deflate. */
	static final int DEFLATE = 2;
}
