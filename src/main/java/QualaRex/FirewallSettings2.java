/*
 * Holds firewall connection settings (host, port, type, user, password, authorization, label),
 * with most string fields turning null into an empty string. Every setter except setLabel and
 * setConnected refuses changes with code 211 while the connected flag is set, so the flag must be
 * cleared through setConnected(false) before reconfiguring. Setting the user or password rebuilds
 * the authorization string from both, and setType fills in a default port when none is set.
 */
package QualaRex;

//防火墙配置细节
public class FirewallSettings2 extends AbstractCryptoObject {
    /**
     * This flag changes only through setConnected; while it is true, the guarded setters throw
     * instead of changing settings.
     */
    private boolean isConnected = false;
    /**
     * This value is either set directly or rebuilt from user and password, so a later setUser or
     * setPassword overwrites a value given to setAuthorization.
     */
    private String authorization = "";
    private String host = "";
    private String password = "";
    private int port = 0;
    private int type = 0;
    private String user = "";
    private boolean autoDetect = false;
    private String label = "";

    public String getAuthorization() {
        return authorization;
    }

    public String getHost() {
        return host;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public int getType() {
        return type;
    }

    public String getUser() {
        return user;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isAutoDetect() {
        return autoDetect;
    }

    public String getLabel() {
        return label;
    }

    public void setAuthorization(String authorization) throws CodedException {
        if (isConnected) {
            throw new CodedException( 211, "Cannot change Firewall Authorization while connected." );
        }
        // Null becomes an empty string here.
        this.authorization = authorization != null ? authorization : "";
    }

    public void setHost(String host) {
        if (isConnected) {
            throw new CodedException( 211, "Cannot change Firewall Host while connected." );
        }
        this.host = host != null ? host : "";
    }

    public void setPassword(String password) {
        if (isConnected) {
            throw new CodedException( 211, "Cannot change Firewall Password while connected." );
        }
        this.password = password != null ? password : "";
        // The field is stored first so that updateAuthorization sees the new password together
        // with the current user.
        updateAuthorization();
    }

    public void setPort(int port) {
        if (isConnected) {
            throw new CodedException( 211, "Cannot change Firewall Port while connected." );
        }
        this.port = port;
    }

    public void setType(int type) {
        if (isConnected) {
            throw new CodedException( 211, "Cannot change Firewall Type while connected." );
        }
        this.type = type;

        // Default port when none has been set: 80 for type 1, 1080 otherwise
        if (this.port == 0)
            this.port = type == 1 ? 80 : 1080;

    }

    public void setUser(String user) {
        if (isConnected) {
            throw new CodedException( 211, "Cannot change Firewall User while connected." );
        }
        this.user = user != null ? user : "";
        updateAuthorization();
    }

    public void setAutoDetect(boolean autoDetect) {
        // AutoDetect can only be set to false. A value of true is rejected with code 702 even when
        // not connected, because this check comes before the connected check.
        if (autoDetect) {
            throw new CodedException( 702, "Automatic firewall detection functionality is not available in Java." );
        }
        if (isConnected) {
            throw new CodedException( 211, "Cannot change Firewall AutoDetect while connected." );
        }
        this.autoDetect = autoDetect;
    }

    public void setLabel(String label){
        // Unlike the other setters, this one works while connected and keeps null as null.
        this.label = label;
    }

    // Rebuilds the authorization from "user:password"
    private void updateAuthorization() {
        // Authorization is cleared only when both parts are empty. If just one is set, credentials
        // are still built; for example, user "a" with an empty password gives "a:".
        if (user.length() == 0 && password.length() == 0)
            authorization = "";
        else {
            UrlEncoder encoder = new UrlEncoder(null, new Object());
            encoder.format = 0x01;
            String credentials = user + ":" + password;
            encoder.setInput(StringCodec2.toBytes( credentials));
            try {
                // An encoding failure is swallowed, so authorization is then taken from whatever
                // output the encoder holds.
                encoder.encode(2);
            }
           catch (CodedException ignored) {
            }
            authorization = StringCodec2.toText(encoder.getOutput());
        }
    }

    /**
     * This is the only place the connected flag changes, and it does no validation.
     */
    public void setConnected(boolean value){
        isConnected = value;
    }
}
