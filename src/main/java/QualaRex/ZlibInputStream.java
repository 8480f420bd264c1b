/*
 * Reads zlib-wrapped deflate data: checks the two-byte header, inflates through the base stream,
 * feeds every decompressed chunk into an Adler-32 checksum, and compares that checksum with the
 * four trailer bytes when verifyTrailer runs. The header is read in the constructor unless
 * addHeader is false; otherwise it is read on the first read call.
 */
package QualaRex;

import java.io.IOException;
import java.io.InputStream;

public class ZlibInputStream
	extends InflaterStream
{
	private static int checksumLength=4;
	private boolean headerRead=false;
	private Adler32Checksum adler=new Adler32Checksum();

	public ZlibInputStream(InputStream input) throws IOException
	{
		this(input,true);
	}

	public ZlibInputStream(InputStream input,boolean addHeader) throws IOException
	{
		super(input,new InflaterEngine(),4096);
		if (addHeader)
		{
			this.readZlibHeader();
		}
	}

	private void readZlibHeader() throws IOException
	{
		int cmf=this.input.read();
		if (cmf==-1)
		{
			throw new IOException("The ZLIB header is invalid.");
		}
		int flg=this.input.read();
		if (flg==-1)
		{
			throw new IOException("The ZLIB header is invalid.");
		}
		// The low four bits of CMF must be 8 (deflate); a CMF above 127 means a window larger than
		// 32 KB.
		if ((cmf&15)!=8)
		{
			throw new IOException("Unsupported compression algorithm, or stream is not in zlib format.");
		}
		if (cmf>127)
		{
			throw new IOException("Unsupported LZ77 window size.");
		}
		if ((flg&32)==32)
		{
			throw new IOException("Dictionaries are not supported.");
		}
		// Header check from the zlib format: 0x78 0x9C gives 30876, which is 31 × 996.
		if ((((cmf<<8)+flg)%31)!=0)
		{
			throw new IOException("FCHECK value is incorrect.");
		}
		// The two header bytes are counted in bytesRead.
		bytesRead+=2;
		headerRead=true;
	}

	@Override
	public int read(byte[] buffer,int offset,int length) throws IOException
	{
		if (!headerRead)
		{
			readZlibHeader();
		}
		int n=super.read(buffer,offset,length);
		adler.write(buffer,offset,n);
		return n;
	}

	@Override
	protected void verifyTrailer() throws IOException
	{
		// The trailer's four bytes are compared in order with the checksum's own bytes.
		byte[] file=this.readBytes(checksumLength);
		byte[] calculated=adler.readBytes();
		for (int i=0;i<file.length;i++)
		{
			if (file[i]!=calculated[i])
			{
				throw new ErrorUtil(127,"The Adler-32 checksum is incorrect.");
			}
		}
	}
}
