package QualaRex;

/**
 * Base of the authenticators that build a login response text (an OAuth initial response, a
 * shared key): how the text they build is encoded.
 */
abstract class Authenticator
{
	/** The format (StringCodec2.FORMAT_*) the built text is encoded in; -1 leaves the text as it is. */
	protected int codePage = -1;

	/** -1 gives the built response as it is; any other mode gives it base64 encoded. */
	protected int mode = 0;
}
