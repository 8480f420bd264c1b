package QualaRex;

import java.io.IOException;

/**
This interface is implemented by an object that receives response data.
*/
public interface ResponseSink2 {
	public void setAttribute( String name, String value );

	public void setNamespace( String prefix, String uri );

	public void flush();

	public void setCode( int code, String reason );

	/** The status code of the response. */
	public int getCode();

	/**
	 * Tells whether the sink still accepts output.
	 */
	public boolean isOpen();

	public void setLevel( int level );

	public int getLevel();
	
	public void writeText( String content );

	/**
	 * Writes content without escaping it.
	 */
	public void writeRaw( String content ) throws IOException;

	public void writeComment( String content ) throws IOException;
  
  public void setEnabled( boolean enabled );

  public String getText();
}
