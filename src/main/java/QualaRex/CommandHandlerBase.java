package QualaRex;

/**
 * What every MySQL wire handler shares: the names of the authentication plugins a client may ask
 * for in the handshake, and the packet size used when the client names none.
 */
abstract class CommandHandlerBase
{
    protected static final String authPluginNative = "mysql_native_password";
    protected static final String authPluginClear = "mysql_clear_password";
    protected static final String authPluginOldPassword = "mysql_old_password";
    protected static final String authPluginWindows = "authentication_windows_client";
    protected static final String authPluginTest = "auth_test_plugin";

    /** 16 MB, the largest payload one packet can carry. */
    protected long maxPacketSize = 16777215L;
}
