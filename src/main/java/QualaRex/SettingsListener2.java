package QualaRex;

/**
 * Receives the events of a ComponentSettings: the ResultHandler callbacks it passes on unchanged,
 * plus the server certificate check (accepted[0] tells whether to go on) and status messages.
 */
public interface SettingsListener2 extends ResultHandler {
   void fireBinary(byte[] serverCertificate, String status, String blocks, String vaultName, boolean[] accepted);

   void fireMessage(String message);
}
