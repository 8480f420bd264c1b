package QualaRex;

public interface TlsStack extends ProtocolHandler, ConnectionListener
{

}
