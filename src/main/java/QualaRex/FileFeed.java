package QualaRex;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileFeed implements ResponseHandler2
{
	private String prefix = "";
	private FeedParser parser = null;
	private String basePath = "";

	public FileFeed(String path)
	{
		basePath = path;
	}

	public FileFeed(String path, boolean dummy)
	{
		basePath = path;
	}
	

	@Override
    public void setLocation(String prefix)
	{
		this.prefix = prefix;
	}

	@Override
    public void writeResponse(RequestContext callInfo, boolean stripFeed) throws FunctionException
	{
		String finalPath = basePath + prefix;
		InputStream input = null;

		try
		{
			byte [] buffer = new byte[2048];
			int readCount;
			String filePath = finalPath;

			if (finalPath.startsWith("file://"))
			{
				filePath = finalPath.substring(7);
			}
			
			//get the path to the context
			filePath = FileUtil2.resolveContextPath(callInfo, filePath);

			input = new FileInputStream(filePath);
			// Each call replaces the parser field with one bound to this call's context.
			parser = new FeedParser(callInfo);


			while(true)
			{
				readCount = input.read(buffer);
				if (readCount != -1)
				{
					String data = StringCodec2.bytesToString(buffer, 0, readCount);
					parser.parse(data);
				}
				else
				{
					break;
				}
			}

			// Parse errors are only checked after the whole file has been read, and they surface
			// as an FunctionException with the parser's own code.
			if (parser.getErrorCode() != null)
			{
				throw new FunctionException(parser.getErrorCode(), parser.getErrorMessage());
			}
		}
		catch(IOException uriEx)
		{
			// Any read failure, including a missing file, is reported under rsb:call with
			// finalPath, which is the path before the scheme was stripped and the context path
			// applied.
			throw new FunctionException("rsb:call", "The feed file " + finalPath + " could not be read because of the following error. " + ExceptionText.describe(uriEx));
		}
		finally
		{
			try
			{
				if (input != null)
				{
					input.close();
				}
			}
			catch(IOException ex)
			{
			}
		}
	}

	@Override
    public OperationInfo readResponse(RequestContext callInfo) throws FunctionException
	{
		throw new FunctionException("info_not_available", "Info is not available for file calls.");
	}

}
