package QualaRex;

//----------------------------------------------------------------------
public interface SettingsListener extends FileEventSink, ConnectionListener {
  

}
