/*
 * Runs one data connection for an FtpClient, either connecting out or accepting a single socket as
 * a listener, and moves file or listing bytes between that connection and the client. setMode
 * picks the job before the connection starts: modes 1 to 3 take raw bytes, and modes 4 to 6 take
 * CRLF lines for writeLines. Mode 2 sends the input stream from fireConnected, mode 3 writes
 * received data to the output stream, and mode 1 hands it to onDataBlock. fireDisconnected ends
 * the transfer and resets the mode to 0.
 */
package QualaRex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class LocalFileSession extends ListenerBase
{
	private FtpClient client = null;
	private long bytesTransferred = 0;
	
	private int mode = 0;
	private InputStream input = null;
	private OutputStream output = null;
	
	/**
	 * While true, fireConnected keeps pumping events instead of starting the transfer; start and a
	 * changed setListening set it, and stop clears it.
	 */
	private boolean finished = false;
	
	private LineSplitter splitter = null;
	private String pendingLine = null;
	
	private boolean keepOpen = false;
	/**
	 * Counts seconds, not bytes: in mode 2 with keepOpen, it is how long the sender waits for more
	 * input after the last block.
	 */
	private int bufferSize = 1;
	
	public LocalFileSession(FtpClient parent, Object owner)
	{
		super(owner);
		client = parent;
		setSingleLineMode(true);
		
		setMaxLineLength(65536); 
	}
	
	public void start()
	{
		setLocalHost(client.getLocalHost());
		if (!StringCodec2.isEmpty(client.localHost))
			setLocalPort(client.localPort);
		
		setFlushOnWrite(false);
		// finished set to true makes fireConnected wait until the connection drops or stop is called.
		finished = true;
		doConnect(true, false);	
	}
	
	@Override
	public void setListening(boolean changed) throws CodedException2
	{
		setLocalHost(client.getLocalHost());
		setLocalPort(client.localPort);
		
		setFlushOnWrite(false);
		if (changed)
			finished = true;
		
		super.setListening(changed);
	}
	
	public void stop()
	{
		finished = false;
	}

	@Override
	public void setSocketTimeout(int value)
	{
		super.setSocketTimeout(value);
	}

	public void setInputStream(InputStream value)
	{
		input = value;
	}

	public void setOutputStream(OutputStream value)
	{
		output = value;
	}

	public void setBytesTransferred(long value)
	{
		bytesTransferred = value;
	}
	
	@Override
	public void reportError(EncodingException ex)
	{
		if (ex != null)
			client.setException(ex);
	}
	
	public int getMode()
	{
		return mode;
	}
	
	public void setMode(int value)
	{
		mode = value;
		switch (value)
		{
			case 1:
			case 2:
			case 3:
			{
				setSingleLineMode(false);
				setDelimiter(EMPTY_BYTES);
				break;
			}
			
			case 4:
			case 5:
			case 6:
			{
				setDelimiter(CRLF_BYTES);
				setSingleLineMode(true);
				break;
			}
			
			default:
				break;
		}
	}

	public void setSplitting(boolean value, int offset)
	{
		if (value)
		{
			splitter = new LineSplitter();
			// The offset is scaled by 6/9 and truncated, so 90 initialises the splitter with 60,
			// and 10 gives 6.
			splitter.init((int)(offset / 9.0 * 6));
		
			setSingleLineMode(false);
			setDelimiter(EMPTY_BYTES);
			pendingLine = null;
		}
		else if (splitter != null)
		{
			splitter.close();
			splitter = null;
		}
	}
	
	public boolean isKeepOpen()
	{
		return keepOpen;
	}
	
	public void setKeepOpen(boolean value)
	{
		keepOpen = value;
	}
	
	public int getBufferSize()
	{
		return bufferSize;
	}
	
	public void setBufferSize(int value)
	{
		bufferSize = value;
	}


	/**
	 * Decodes a chunk with the client's charset and passes each complete line to parseListLine,
	 * with the mode as flag. With a splitter, a trailing piece without CRLF waits in pendingLine
	 * and is prefixed to the first piece of the next chunk: "ab\r\ncd" followed by "ef\r\n" parses
	 * "ab" and then "cdef".
	 */
	private void writeLines(byte[] data, int flag)
	{
		String content = client.charsetConfig.decodeBytes(data);
		if (splitter != null)
		{
			String[] lines = StringCodec2.split(content, "\r\n");
			for (int index = 0; index < lines.length; index++)
			{
				// the last line is incomplete, cache it
				if (index == lines.length - 1 && (!content.endsWith("\r\n")))
				{
					pendingLine = lines[index];
				}
				else
				{
					if (index == 0)
					{
						if (pendingLine != null)
						{
							lines[index] = pendingLine + lines[index];
							pendingLine = null;
						}
					}
					
					client.parseListLine(lines[index], flag);
				}
			}
		}
		else
			client.parseListLine(content, flag);
	}

	@Override
	protected boolean hasConnectionSlot()
	{
		// Accepts a socket only while no connection is open, so the listener serves one data
		// connection at a time.
		return !isConnected();
	}

	@Override
	protected boolean handleSocket(Socket socket)
	{
		setRemoteHost(HashtableUtil.getRemoteHostAddress(socket));
		setRemotePort(HashtableUtil.getRemotePort(socket));
		setClientMode(false);
		connectWithSocket(socket);
		
		doConnect(true, false);
		
		return true;
	}
	
	@Override
	public void fireConnected(int code, String data)
	{
		// wait while the session is still running
		while (finished && isConnected())
			processEvents();
		
		if (!isConnected())
		{
			if (code != 0)
				mode = 0;
			
			return;
		}
		else if (activeAuthMode == 2 && secureState == 0)
		{
			// secureState is set before the handshake so that a later fireConnected skips this
			// branch instead of starting it again.
			secureState = 2;
			startSslWithTimeout(0);
			return;
		}
			
		if (client != null)
		{
			switch (mode)
			{
				case 2:
				{
					try
					{
						client.onStateChanged(0);
						
						// Uses the maximum line length, 65536 from the constructor unless changed;
						// a value of 0 also falls back to 65536.
						int blockSize = getMaxLineLength();
						if (blockSize == 0)
							blockSize = 65536;
						
						byte[] buffer = new byte[blockSize];
						
						DateHelper future = new DateHelper().addSeconds(bufferSize);	
						
						while (true)
						{
							int size;
							if ((size = input.read(buffer, 0, buffer.length)) > 0 && isConnected())
							{
								if (splitter != null)
								{
									byte[] encoded = splitter.encode(buffer, 0, size);
									sendChunkAt(encoded, 0, encoded.length, 3);
								}
								else
									sendChunkAt(buffer, 0, size, 3);
								
								bytesTransferred += size;
								// With keepOpen, the client gets -1 in place of the running total.
								client.onDataBlock(0, keepOpen ? -1 : bytesTransferred, EMPTY_BYTES);
								
								future = new DateHelper().addSeconds(bufferSize);
								continue;
							}
							
							// keep the channel open and wait for more data until the timeout passes
							boolean waiting = keepOpen && size <= 0 && future.compareWith(DateHelper.now()) > 0;
							if (waiting)
								client.processEvents();
							
							if (!waiting)
								break;
						}
					}
					catch(IOException ex)
					{
						String msg = ("Could not read LocalFile: " + CodedException2.messageOf(ex));
						client.setException((Exception) new CodedException2(303, msg));
					}
					catch(Exception ex)
					{
						client.setException(ex);
					}
					finally
					{
						client.onTransferEnded(0);
						// Closes the connection whenever sending stops, whether by end of input,
						// timeout or error; fireDisconnected skips onTransferEnded for mode 2
						// because it was already called here.
						doConnect(false, false);
					}
					
					break;
				}
				
				default:
				{
					// Any mode other than 2 shifts channel 1 and starts reading. fireDisconnected undoes this
					// shift for every mode except 2.
					client.onStateChanged(1);
					
					setFlushOnWrite(true);
					break;
				}
			}
		}		
	}

	@Override
	public void fireDisconnected(int code, String data)
	{
		switch (mode)
		{
			case 2:
				break;
			
			default:
			{
				client.onTransferEnded(1);
				break;
			}
		}
	
		if (splitter != null)
		{
			splitter.close();
			splitter = null;
		}
		
		mode = 0;
	}
	
	@Override
	public void notifyData(byte[] data, boolean alias)
	{
		if (splitter != null)
			data = splitter.decode(data, 0, data.length);
		
		// Counts bytes after splitter decoding; modes 0 and 2 only count incoming data without
		// using it.
		bytesTransferred += data.length;
		
		switch (mode)
		{
			case 1:
				client.onDataBlock(1, bytesTransferred, data);
				break;
				
			case 3:
			{
				try
				{
					output.write(data, 0, data.length);
					
					client.onDataBlock(1, bytesTransferred, EMPTY_BYTES);
				}
				catch(IOException ex)
				{
					String msg = "Can't write to LocalFile: " + CodedException2.messageOf(ex);
					// In mode 3 a write failure is thrown out of notifyData as CodedException2
					// 304, instead of being stored on the client as mode 2 does.
					throw new CodedException2(304, msg);
				}
				
				break;		
			}
			
			case 4:
			case 5:
			case 6:
			{
				writeLines(data, mode);
				break;		
			}			
		}

	}
	
	@Override
	public void onStatus(int code, String data)
	{	
		client.onStatus(code, "[DI] " + data);
	}	
	
	@Override
	void onBytesTransferred(int count)
	{
		client.onActivity(count);
		super.onBytesTransferred(count);
	}
	
	@Override
	public void dispatchMessage(String data)
	{
		client.dispatchMessage("[DI] " + data);
	}
	
}
