/*
 * Lets one object receive both connection events and FTP events.
 */
package QualaRex;

public interface CombinedEventListener extends ConnectionListener, FtpListener  {

}
