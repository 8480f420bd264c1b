package QualaRex;

/**
 * Callbacks raised while certificates and keys are listed, loaded or stored.
 */
interface CertificateEvents
{
  void onEntryAddedInt(byte[] data, String refName, String entryName, String keyAlias, int extension, int error);

  void onEntryAddedBool(byte[] data, String refName, String entryName, String keyAlias, boolean extension);

  void onIntStringEvent(int error, String message);

  void onStringIntEvent(String message, int error, String param3, int param4);

  void onStringEvent(String message);
}
