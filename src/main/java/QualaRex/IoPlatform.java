package QualaRex;

/**
 * The platform-specific socket and IO functions (buffer sizes, datagram sockets, traffic class
 * ...); IoHelper gives them for the standard Java platform.
 */
public interface IoPlatform
{
}
