/*
 * A TextSink that writes straight into a RandomAccessFile and keeps named file positions.
 * writeLine records the current pointer under a name. isAccepted saves the pointer, then seeks to
 * the newest position recorded under that name, and reset returns to the saved pointer. close cuts
 * the file at the current pointer.
 */
package QualaRex;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

class RandomAccessSink implements TextSink
{
	private RandomAccessFile file;
	
	/**
	 * The flag decides whether close also closes the file.
	 */
	public void setAutoFlush(boolean newFlush) {this.ownsFile=newFlush;};
	private boolean ownsFile = false;
	
	public RandomAccessSink(RandomAccessFile file) {this.file=file;}

	public void writeBytes(byte[] data,int off,int len)throws IOException{file.write(data,off,len);}
    public void writeByte(int c)throws IOException{file.write(c);}
    /**
     * Has nothing to push, since each write goes straight to the file.
     */
    public void flush()throws IOException{}
    /**
     * Truncating drops any bytes beyond the pointer, such as leftovers after a seek back. The
     * finally block still closes an owned file when setLength fails.
     */
    public void close() throws IOException {try{file.setLength(file.getFilePointer());}finally{if (ownsFile) file.close();}}

    long markPosition = 0;
    Vector markNames = new Vector();
    Vector markOffsets = new Vector();

    // records the current file position under the given name
    public void writeLine(String tx) throws IOException
    {
		markNames.add(tx);
		markOffsets.add(new Long(file.getFilePointer()));
    }
    
    // seeks back to the latest position recorded under the given name
    public boolean isAccepted(String tx) throws IOException
    {
    	// Saved even when no name matches, so a later reset returns here either way.
    	markPosition = file.getFilePointer();
    	// Searches from the end, so the latest of several marks with the same name wins.
    	for (int i=markNames.size()-1; i>=0; i--)
    	{
    		if (((String)(markNames.get(i))).equals(tx))
    		{
    			file.seek(((Long)(markOffsets.get(i))).longValue());
    			return true;
    		}
    	}
    	return false;
    }
    
    public void truncate() throws IOException
	{
		file.setLength(file.getFilePointer());
	}  
    public void reset() throws IOException {file.seek(markPosition);}
    public boolean isClosed() {return false;}
}
