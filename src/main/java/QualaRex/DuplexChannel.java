/*
 * Interface that combines ChannelCallback and ConnectionListener without declaring any methods of
 * its own.
 */
package QualaRex;

public interface DuplexChannel extends ChannelCallback, ConnectionListener {}
