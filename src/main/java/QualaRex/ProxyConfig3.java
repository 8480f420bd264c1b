package QualaRex;

/**
 * Wraps a FrameDecoder and forwards its events to a listener.
 */
public class ProxyConfig3 implements FrameDecoderListener
{
	private FrameDecoder core = null;
	private ValueWriter3 listener = null;
	
	public ProxyConfig3()
	{
		this(null);
	}
	
	public ProxyConfig3(ValueWriter3 listener)
	{
		this.listener = listener;
		
		try
		{
			core = new FrameDecoder(this, this);
			// The defaults below are applied while the initializing flag is set. The flag is
			// cleared afterwards, even if a setter threw.
			core.initializing = true;
			
			// set default values
			core.setFlag(false);
			core.setCompressed(false);
			core.setVerbose(true);
			core.setCounter(0);
			core.setTag("");
			core.setLimit(0);
			core.setReady(false);
		}
		catch (EncodingException ex)
		{
		}
		
		// If the FrameDecoder constructor itself threw, core is still null here and this line
		// fails.
		core.initializing = false;
	}
	
	public void setListener(ValueWriter3 listener)
	{
		this.listener = listener;
	}
	
	public boolean isEnabled()
	{
		return core.isEnabled();
	}

	public void setEnabled(boolean value)
	{
		try
		{
			core.setEnabled(value);
		}
		catch (EncodingException ex)
		{
			throw new WrappedException(ex);
		}
	}
	
	public int getTimeout()
	{
		return core.getTimeout();
	}

	/**
	 * The value goes to core.writeByte rather than to a timeout setter.
	 */
	public void setTimeout(int value)
	{
		try
		{
			core.writeByte(value);
		}
		catch (EncodingException ex)
		{
			throw new WrappedException(ex);
		}
	}
	
	public boolean isStrict()
	{
		return core.isStrict();
	}

	public void setStrict(boolean value)
	{
		try
		{
			core.setStrict(value);
		}
		catch (EncodingException ex)
		{
			throw new WrappedException(ex);
		}
	}
	
	public void writeBytes(byte[] data) { try {
	
		// A copy of the array is passed, so later changes by the caller do not reach the decoder.
		// Null is passed through as null.
		core.writeBytes((data != null) ? (byte[])data.clone() : (byte[])null);
	
}
catch (EncodingException ex) { throw new WrappedException(ex); } }
	public void writeBytesRange(byte[] data, int pos, int length) { try {
	
		core.writeBytes((byte[])ByteCodec.copyRange(data, pos, length));
	
}
catch (EncodingException ex) { throw new WrappedException(ex); } }
	public void writeString(java.lang.String text) { try {
	
		// Converts the text with the platform default charset.
		core.writeBytes((byte[])text.getBytes());
	
}
catch (EncodingException ex) { throw new WrappedException(ex); } }
	
	public void setMaxLength(int value) { try {
	
		core.setMaxLength(value);
	
}
catch (EncodingException ex) { throw new WrappedException(ex); } }
	public void setBlockSize(int value) { try {
	
		// The value is passed to sendWont.
		core.sendWont(value);
	
}
catch (EncodingException ex) { throw new WrappedException(ex); } }
	
	public void sendBytes(byte[] data) { try {
	
		// Passes a copy of the array, as writeBytes does.
		core.sendBytes((data != null) ? (byte[])data.clone() : (byte[])null);
	
}
catch (EncodingException ex) { throw new WrappedException(ex); } }
	public void sendBytesRange(byte[] data, int pos, int length) { try {
	
		core.sendBytes((byte[])ByteCodec.copyRange(data, pos, length));
	
}
catch (EncodingException ex) { throw new WrappedException(ex); } }
	public void sendString(java.lang.String text) { try {
	
		core.sendBytes((byte[])text.getBytes());
	
}
catch (EncodingException ex) { throw new WrappedException(ex); } }
	
	public void attachDefaultHandler()
	{
		try
		{
			core.attachHandler(new FirewallSettings());
		}
		catch (EncodingException ex)
		{
			throw new WrappedException(ex);
		}
	}

	public int getProxyTypeCode()
	{
		return core.getProxySettings().getProxyType();
	}
	
	/**
	 * Maps 0 to 3 to NONE, TUNNEL, SOCKS4 and SOCKS5. Any other code throws a WrappedException.
	 */
	public String getProxyTypeName()
	{
		try
		{
			int code = getProxyTypeCode();
			switch (code)
			{
				case 0: return "NONE";
				case 1: return "TUNNEL";
				case 2: return "SOCKS4";
				case 3: return "SOCKS5";
				default: throw new EncodingException("The Enum value '" + code + "' is invalid.");
			}
		}
		catch (EncodingException ex)
		{
			throw new WrappedException(ex);
		}
	}
	
	public void setProxyTypeCode(int value)
	{
		try
		{
			core.getProxySettings().setProxyType(value);
		}
		catch (EncodingException ex)
		{
			throw new WrappedException(ex);
		}
	}
	
	/**
	 * Matching ignores case. Null and unknown names throw a WrappedException and leave the proxy
	 * type unchanged.
	 */
	public void setProxyTypeName(String value)
	{
		try
		{
			if (value == null)
				throw new EncodingException("The Enum string value can't be null.");
				
			if (value.equalsIgnoreCase("NONE")) setProxyTypeCode(0);
			else if (value.equalsIgnoreCase("TUNNEL")) setProxyTypeCode(1);
			else if (value.equalsIgnoreCase("SOCKS4")) setProxyTypeCode(2);
			else if (value.equalsIgnoreCase("SOCKS5")) setProxyTypeCode(3);
			else throw new EncodingException("The Enum string value '" + value + "' is invalid.");
		}
		catch (EncodingException ex)
		{
			throw new WrappedException(ex);
		}
	}
	
	public String getProxyHost()
	{
		return core.getProxySettings().getHost();
	}

	public void setProxyHost(String value)
	{
		try
		{
			core.getProxySettings().setHost(value);
		}
		catch (EncodingException ex)
		{
			throw new WrappedException(ex);
		}
	}
	
	public String getProxyUser()
	{
		return core.getProxySettings().getUser();
	}

	public void setProxyUser(String value)
	{
		try
		{
			core.getProxySettings().setUser(value);
		}
		catch (EncodingException ex)
		{
			throw new WrappedException(ex);
		}
	}
	
	public int getProxyPort()
	{
		return core.getProxySettings().getPort();
	}

	public void setProxyPort(int value)
	{
		try
		{
			core.getProxySettings().setPort(value);
		}
		catch (EncodingException ex)
		{
			throw new WrappedException(ex);
		}
	}
	
	public String getProxyPassword()
	{
		return core.getProxySettings().getPassword();
	}

	public void setProxyPassword(String value)
	{
		try
		{
			core.getProxySettings().setPassword(value);
		}
		catch (EncodingException ex)
		{
			throw new WrappedException(ex);
		}
	}
	
	public boolean isCompressed()
	{
		return core.isCompressed();
	}

	public void setCompressed(boolean value)
	{
		try
		{
			core.setCompressed(value);
		}
		catch (EncodingException ex)
		{
			throw new WrappedException(ex);
		}
	}
	
	public boolean isVerbose()
	{
		return core.isVerbose();
	}

	public void setVerbose(boolean value)
	{
		try
		{
			core.setVerbose(value);
		}
		catch (EncodingException ex)
		{
			throw new WrappedException(ex);
		}
	}
	
	public String getLabel()
	{
		return core.getLabel();
	}

	public void setLabel(String value)
	{
		try
		{
			core.setLabel(value);
		}
		catch (EncodingException ex)
		{
			throw new WrappedException(ex);
		}
	}
	
	public int getCounter()
	{
		return core.getCounter();
	}

	public void setCounter(int value)
	{
		try
		{
			core.setCounter(value);
		}
		catch (EncodingException ex)
		{
			throw new WrappedException(ex);
		}
	}
	
	public String getTag()
	{
		return core.getTag();
	}

	public void setTag(String value)
	{
		try
		{
			core.setTag(value);
		}
		catch (EncodingException ex)
		{
			throw new WrappedException(ex);
		}
	}
	
	public int getPriority()
	{
		return core.getPriority();
	}

	public void setPriority(int value)
	{
		try
		{
			core.setPriority(value);
		}
		catch (EncodingException ex)
		{
			throw new WrappedException(ex);
		}
	}
	
	public int getLimit()
	{
		return core.getLimit();
	}

	public void setLimit(int value)
	{
		try
		{
			core.setLimit(value);
		}
		catch (EncodingException ex)
		{
			throw new WrappedException(ex);
		}
	}
	
	public boolean isReady()
	{
		return core.isReady();
	}

	public void setReady(boolean value)
	{
		try
		{
			core.setReady(value);
		}
		catch (EncodingException ex)
		{
			throw new WrappedException(ex);
		}
	}
	
	public void writeRaw(byte[] data) { try {
	
		// The array is copied before passing it, so the caller keeps ownership of the original.
		core.writeRaw((data != null) ? (byte[])data.clone() : (byte[])null);
	
}
catch (EncodingException ex) { throw new WrappedException(ex); } }
	public void writeRawRange(byte[] data, int pos, int length) { try {
	
		core.writeRaw((byte[])ByteCodec.copyRange(data, pos, length));
	
}
catch (EncodingException ex) { throw new WrappedException(ex); } }
	public void writeRawString(java.lang.String text) { try {
	
		core.writeRaw((byte[])text.getBytes());
	
}
catch (EncodingException ex) { throw new WrappedException(ex); } }
	
	public void setOption(int value) { try {
	
		core.setOption(value);
	
}
catch (EncodingException ex) { throw new WrappedException(ex); } }
	public void setMode(int value) { try {
	
		core.setMode(value);
	
}
catch (EncodingException ex) { throw new WrappedException(ex); } }
	public String translateText(String text) { try {
	
		return core.translateText(text);
	
}
catch (EncodingException ex) { throw new WrappedException(ex); } }
	
	public void setCharset(String value) { try {
	
		core.setCharset(value);
	
}
catch (EncodingException ex) { throw new WrappedException(ex); } }
	public void flush() { try {
	
		core.flush();
	
}
catch (EncodingException ex) { throw new WrappedException(ex); } }
	
	public void reset()
	{
		try
		{
			core.reset();
		}
		catch (EncodingException ex)
		{
			throw new WrappedException(ex);
		}
	}

	public void appendBytes(byte[] data) { try {
	
		// Unlike the write and send methods, this passes the caller's array itself without copying
		// it.
		core.appendBytes(data);
	
}
catch (EncodingException ex) { throw new WrappedException(ex); } }
	
	public void close()
	{
		try
		{
			// Close is safe to call even if the decoder was never created.
			if (core != null)
				core.close();
		}
		catch (EncodingException ex)
		{
			throw new WrappedException(ex);
		}
	}
	
	/**
	 * Every notify method does nothing when no listener is set.
	 */
	public void notifyCode(int code)
	{
		if (this.listener != null)
			listener.onCode(code);
	}

	public void notifyMessage(int code, java.lang.String line)
	{
		if (this.listener != null)
			listener.onMessage(code, line);
	}

	public void notifyNamedMessage(java.lang.String name, int code, java.lang.String line)
	{
		if (this.listener != null)
			listener.onNamedMessage(name, code, line);
	}

	public void notifyBytes(byte[] data)
	{
		if (this.listener != null)
			listener.onBytes(data);
	}

	public void notifyWarning(int code, java.lang.String line)
	{
		if (this.listener != null)
			listener.onWarning(code, line);
	}

	public void notifyCount(int total)
	{
		if (this.listener != null)
			listener.onCount(total);
	}

	public void notifyProgress(int delta)
	{
		if (this.listener != null)
			listener.onProgress(delta);
	}

	public void notifyError(int code, java.lang.String line)
	{
		if (this.listener != null)
			listener.onError(code, line);
	}

	public void notifyEnd()
	{
		if (this.listener != null)
			listener.onEnd();
	}

	public void notifyData(byte[] data)
	{
		if (this.listener != null)
			listener.onData(data);
	}

	public void notifyStatus(int code)
	{
		if (this.listener != null)
			listener.onStatus(code);
	}

	public void notifyPort(int port)
	{
		if (this.listener != null)
			listener.onPort(port);
	}
}
