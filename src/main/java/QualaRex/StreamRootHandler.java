/*
 * Splits an XMPP XML stream into events for an XmppStreamListener. It tracks element depth and
 * buffers each character, then passes the buffered text on when the root opens, when each direct
 * child closes, and when the root closes. Without a listener, nothing is buffered or counted.
 */
package QualaRex;

class StreamRootHandler extends HtmlParser
{
	private XmppStreamListener listener = null;
	private int depth = 0;
	private StringBuffer textBuffer = null;

	public StreamRootHandler(XmppStreamListener listener, Object source)
	{
		super(null, source);

		setStrict(false);
		this.listener = listener;
		if (listener != null)
			this.textBuffer = new StringBuffer();
	}

	@Override
	protected void processChar(char param)
			throws EncodingException
	{
		if (this.textBuffer != null)
			this.textBuffer.append(param);
		super.processChar(param);
	}

	@Override
	public void reset()
	{
		// Clears depth and buffered text so a new stream starts again at the root check.
		this.depth = 0;
		if (this.textBuffer != null)
			this.textBuffer.setLength(0);
		super.reset();
	}

	private String takeText()
	{
		String str = this.textBuffer.toString();
		this.textBuffer.setLength(0);
		return str;
	}

	@Override
	public void startElement(String uri, String localName, String qName, boolean firstParent)
	{
		if (this.listener != null)
		{
			// At depth 0 the element must be "stream" in the streams namespace. A mismatch is
			// reported, but onStreamOpen is still called.
			if (this.depth == 0)
			{
				if ((!localName.equalsIgnoreCase("stream")) ||
						(!uri.equalsIgnoreCase("http://etherx.jabber.org/streams")))
				{
					String str = "XML data is invalid: expected \"stream\" open tag but found \"" + localName + "\".";
					reportError(new EncodingException(603, str));
				}

				this.listener.onStreamOpen(takeText());
			}
			this.depth += 1;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName, boolean firstParent)
	{
		if (this.listener != null)
		{
			// Depth is lowered first, so 0 means the root closed and 1 means a whole child closed.
			// Deeper ends keep buffering, so a stanza includes its nested elements.
			this.depth -= 1;
			if (this.depth == 0)
			{
				if ((!localName.equalsIgnoreCase("stream")) ||
						(!uri.equalsIgnoreCase("http://etherx.jabber.org/streams")))
				{
					String str = "XML data is invalid: expected \"stream\" close tag but found \"" + localName + "\".";
					reportError(new EncodingException(603, str));
				}

				this.listener.onStreamClose(takeText());
			}
			else if (this.depth == 1)
			{// a child of the stream element is complete
				this.listener.onStanza(takeText());
			}
		}
	}
}
