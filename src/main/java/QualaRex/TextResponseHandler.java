/*
 * Takes a document from a URL through get, post or put, or from a file or a string, and writes its
 * text into a TextBuffer2 cache that parses it and calls back into this handler. Every path goes
 * through emit, which clears or appends to the cache and then checks for the stop token. Parse and
 * connection callbacks are forwarded to the owner when it implements AliasListener and dropped
 * otherwise. accessProperty exposes cache and handler settings as named options that read when
 * given no value and write when given one.
 */
package QualaRex;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

public class TextResponseHandler extends BaseResponseHandler implements ResponseListener4
{
	private TextBuffer2 cache;
	private AliasListener listener;
	private static final byte[] utf8Bom = new byte[] { (byte)0xEF, (byte)0xBB, (byte)0xBF };
	
	private String stopToken;

	private boolean requireJsonContentType = false;
	private boolean supportStreamingInput = false;
	
	// owner  the parent of the handler.
	public TextResponseHandler(Object owner, Object config)
	{
		super(owner, config);
		if (owner instanceof AliasListener)
			listener = (AliasListener)owner;
		
		// The cache is created before initialize so that its clear call has a target; an error
		// from initialize is dropped, and the handler keeps whatever settings had been applied.
		cache = new TextBuffer2(this, syncObject);		
		try
		{		
			initialize();
		}
		catch (CodedException2 ex)
		{
		}
	}
	
	@Override
	public void closeControl(boolean all)
	{
		// The cache is released before the base close so the buffered text does not outlive the
		// control.
		if (cache != null)
			cache.release();
		
		super.closeControl(all);
	}

	public boolean isRequireJsonContentType()
	{
		return requireJsonContentType;
	}

	public void setRequireJsonContentType(boolean value)
	{
		requireJsonContentType = value;
	}

	@Override
	protected String accessProperty(ConfigEntry option) throws CodedException2
	{
		if (option.matchesName("CacheContent"))
		{
			if (option.isValueless())
				return (cache.isCacheContent() + "");
			
			cache.setCacheContent(option.getBoolean());
		}		
		else if (option.matchesName("RequireJSONContentType"))
		{
			if (option.isValueless())
				return (isRequireJsonContentType() + "");
			
			setRequireJsonContentType(option.getBoolean());
		}	
		else if (option.matchesName("ReturnRawString"))
		{
			if (option.isValueless())
				return (!cache.isConvertStrings() + "");
			
			cache.setConvertStrings(!option.getBoolean());
		}	
		else if (option.matchesName("AttachedFile"))
		{
			if (option.isValueless())
				return (getInputFile());
			
			setInputFile(option.getValue());
		}
		else if (option.matchesName("IgnoreExtraChars"))
		{
			if (option.isValueless())
				return (cache.isIgnoreExtraChars() + "");
			
			cache.setIgnoreExtraChars(option.getBoolean());
		}		
		else if (option.matchesName("SupportStreamingInput"))
		{
			if (option.isValueless())
				return (this.supportStreamingInput + "");
			
			this.supportStreamingInput = option.getBoolean();
		}		
		else if (option.matchesName("FireEventsOnBrackets"))
		{
			if (option.isValueless())
				return (cache.isFireEventsOnBrackets() + "");
			
			cache.setFireEventsOnBrackets(option.getBoolean());
		}		
		else if (option.matchesName("FireCharactersByXText"))
		{
			if (option.isValueless())
				return (cache.isFireCharactersByXText() + "");
			
			cache.setFireCharactersByXText(option.getBoolean());
		}			
		else
			return super.accessProperty(option);
		
		return "";
	}

	/**
	 * Restores defaults: no limit on the transferred data (-1), no stop token, no post data,
	 * action 4, accept type text/xml and an empty cache.
	 */
	public void initialize() throws CodedException2
	{
		setTransferLimit(-1L);		
		stopToken = "";
		
		setPostData(emptyBody);		
		super.doAction(4);
		setAccept("text/xml");
		
		this.cache.clear();
	}
	
	public void feed(String text) throws CodedException2
	{
		// With SupportStreamingInput off, each call replaces the cache; with it on, text is
		// appended, so a document can arrive in pieces.
		emit(text, !this.supportStreamingInput);
	}

	public void loadFile(String fileName) throws CodedException2
	{
		// Reads the whole file into memory in reads of up to 16384 bytes before parsing; any
		// IOException becomes CodedException2 305 naming the file.
		ByteArrayBuilder data = new ByteArrayBuilder();
		
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(fileName);
			
			byte[] buffer = new byte[4096 * 4];
			int read = 0;
			
			while ((read = fis.read(buffer, 0, buffer.length)) > 0)
				data.append(buffer, 0, read);
		}
		catch (IOException ex)
		{
			throw new CodedException2(305, "Can't read file \"" + fileName + "\".");
		}
		finally
		{
			if (fis != null)
				try
				{
					fis.close();
				}
				catch(IOException e)
				{
				}
		}
		
		byte[] buffer = data.toByteArray();

		// skip a leading UTF-8 byte order mark
		if (ByteArrayBuilder.startsWith(buffer, utf8Bom))
		{
			String text = StringCodec2.decode(buffer, utf8Bom.length, (buffer.length - utf8Bom.length), charsetConverter.getTargetCharset());
			emit(text, true);
		}
		else
		{
			String text = StringCodec2.decode(buffer, charsetConverter.getTargetCharset());				
			emit(text, true);
		}
	}

	@Override
	public void get(String xpath) throws CodedException2
	{
		handleEvent(1, xpath);
	}
	
	@Override
	public void post(String xpath) throws CodedException2
	{
		handleEvent(2, xpath);
	}

	@Override
	public void put(String xpath) throws CodedException2
	{
		handleEvent(5, xpath);
	}
	
	public boolean matchesKeyword(String word)
	{
		return cache.contains(word);
	}
	
	/**
	 * Sets the URL, runs the request with the action code (1 for get, 2 for post, 5 for put), then
	 * parses the converted response body into a cleared cache. With RequireJSONContentType on, a
	 * content type without a lowercase "json", such as "text/html", raises CodedException2 10232
	 * before anything is parsed.
	 */
	private void handleEvent(int action, String xpath)
	{
		setUrl(xpath);
		doAction(action);
		if (isRequireJsonContentType() && getReturnedContentType().indexOf("json") < 0)
		{
			String msg = "Server returned unexpected content type \"" + getReturnedContentType() + "\".";
			throw new CodedException2(10232, msg);
		}		
		
		emit(charsetConverter.convert(getTransferredData()), true);
	}

	/**
	 * An empty stop token turns the check off. When the buffered text contains the token, the
	 * cache selects it, and a CodedException2 with code 0 carries the cache's error text out of
	 * the call.
	 */
	private void emit(String text, boolean clear)
	{
		if (clear)
			this.cache.clear();
		
		this.cache.write(text);
		if (stopToken.length() > 0)
		{
			if (this.cache.contains(stopToken))
			{
				cache.select(stopToken);
				throw new CodedException2(0, cache.getErrorText());
			}
		}
	}
	
	public boolean isRawMode()
	{
		return cache.isRawMode();
	}

	public void setRawMode(boolean value)
	{
		cache.setRawMode(value);
	}
	
	public Vector getValues()
	{
		return cache.getValues();
	}

	public String getCurrentText()
	{
		return cache.getCurrentText();
	}
	
	public String getXPath()
	{
		return (cache.getXPath());
	}

	public String getElementName()
	{
		return cache.getElementName();
	}
	
	public void setDelimiter(String value) throws CodedException2
	{
		// Hands value to the cache's select, the same call emit makes for the stop token.
		cache.select(value);
	}
	
	public String getAttributeValue()
	{
		return (cache.getAttributeValue());
	}

	public String getErrorText()
	{
		return cache.getErrorText();
	}	

	public String getStopToken()
	{
		return stopToken;
	}
	
	public void setStopToken(String value)
	{
		stopToken = value;
	}
	
	@Override
	public void fireDisconnected(int code, String data)
	{
		// Connection callbacks map onto differently named listener methods: disconnect to
		// onErrorCode, connect to onFatalCode and status to onGenericCode.
		if (listener != null)
			listener.onErrorCode(code, data);
	}

	@Override
	public void fireConnectionStatus(String namespace, int slp, String name, String value)
	{
		// Only namespace, slp and name reach the listener; value is dropped.
		if (listener != null)
			listener.onValueEntry(namespace, slp, name);
	}
	
	@Override
	public void fireConnected(int code, String data)
	{
		if (listener != null)
			listener.onFatalCode(code, data);
	}
	
	@Override
	public void onStatus(int code, String data)
	{
		if (listener != null)
			listener.onGenericCode(code, data);
	}

	@Override
	public void notifyHeaderLine(String name, String type)
	{
		if (listener != null)
		{
			// Header and cookie callbacks are suppressed while an error is pending; the
			// other callbacks still reach the listener.
			if (pendingException == null)
				listener.onKeyValue(name, type);
		}
	}
	
	@Override
	public void notifyRequest(String name, boolean[] values)
	{
		if (listener != null)
			listener.onFlagList(name, values);
	}
	
	@Override
	public void notifyCookie(String name, String namespace, String local, String value, String type, boolean end)
	{
		if (listener != null)
		{
			if (pendingException == null)
				listener.onFullEntry(name, namespace, local, value, type, end);
		}
	}

	@Override
	public void notifyRedirect(String namespace, int slp, String name)
	{
		if (listener != null)
			listener.onIndexedEntry(namespace, slp, name);
	}
	
	/**
	 * These parse callbacks are forwarded one to one, and each does nothing when the owner does
	 * not implement AliasListener.
	 */
	public void onBinary(byte[] data)
	{
		if (listener != null)
			listener.onRawBytes(data);
	}
	
	public void onComment(String value)
	{
		if (listener != null)
			listener.onAliasStart(value);
	}

	public void onProcessingInstruction(String value)
	{
		if (listener != null)
			listener.onAliasEnd(value);
	}	
	
	public void onDocumentType(String value)
	{
		if (listener != null)
			listener.onAliasChange(value);
	}	
}
