/*
 * Server context whose handler factory wraps each given socket and protocol name in a new
 * SchemaMetaData session.
 */
package QualaRex;

import java.net.Socket;

class SocketHandlerFactory extends ServerContext
{
	public SocketHandlerFactory( Object parent, Object attrs )
	{
		super( parent, attrs );
	}
	
	@Override
	ProtocolSession createHandler( Socket socket , String protocol)
	{
		return new SchemaMetaData( this, socket, protocol );
	}
}
