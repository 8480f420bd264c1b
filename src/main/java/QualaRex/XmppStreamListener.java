package QualaRex;

/**
 * Receives the parts of an XMPP stream from StreamRootHandler: the text up to the opening stream
 * tag, each complete top-level stanza, and the text up to the closing stream tag.
 */
public interface XmppStreamListener
{
	void onStreamOpen(String text);

	void onStanza(String text);

	void onStreamClose(String text);
}
