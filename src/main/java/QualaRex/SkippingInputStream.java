package QualaRex;

import java.io.IOException;
import java.io.InputStream;

class SkippingInputStream extends InputStream
{
private InputStream underlying=null;
private long remaining=0;
private IOException skipError=null;
private boolean closeUnderlying=true;

/**
 * The skip happens at construction; any shortfall or error is kept and thrown on the first read.
 */
SkippingInputStream(InputStream is,long skipBytes,long remaining,boolean closeUnderlying)
{underlying=is;
 try
 {long counter=is.skip(skipBytes);
  // skip() may legally return fewer bytes, which is treated as an error here.
  if ( counter!=skipBytes ) skipError=new IOException();
 }
 catch ( IOException exc )
 {skipError=exc;
 }
 this.remaining=remaining;
 this.closeUnderlying=closeUnderlying;
}

@Override
public int read() throws IOException
{//read next byte
 if ( skipError!=null ) throw(skipError); //throw skip error
 // A remaining of -1 means no limit; otherwise at most that many bytes are returned.
 if ( remaining==-1 ) return(underlying.read()); //no limit
 else //limit present
 {if ( remaining>0 )
  {remaining--;
   return(underlying.read()); //read next byte
  }
  else return(-1); //end of stream
 }
}

@Override
public void close() throws IOException
{//close input stream
 // With closeUnderlying false, the wrapped stream stays open for the caller.
 if ( this.closeUnderlying ) underlying.close();
}

}
