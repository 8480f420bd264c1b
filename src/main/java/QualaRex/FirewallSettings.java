package QualaRex;

   /**
   Represents firewall settings information.
   */
public class FirewallSettings extends ObjectBase
{
    /**
     * While true, every setter except setExtra and setConnected refuses to change a value and
     * throws error 211.
     */
    private boolean connected = false;

    /**
     * Every string field starts as empty and its setter turns null into empty, so the getters
     * never return null, except getExtra.
     */
    private String authorization = "";
    private String host = "";
    private String password = "";
    private int port = 0;
    private int type = 0;
    private String user = "";
    private boolean autoDetect = false;
    private String extra = "";

    /**
    The encoded authorization of the User:Password credentials.
    */
    public String getAuthorization()
    {
        return authorization;
    }

    /**
    The host or IP address of the firewall server.
    */
    public String getHost()
    {
        return host;
    }

    /**
    The password associated with firewall credentials.
    */
    public String getPassword()
    {
        return password;
    }

    /**
    The port address of the firewall host server.
    */
    public int getPort()
    {
        return port;
    }

    /**
    Gets the firewall type value for http or socks based firewalls.
    */
    public int getType()
    {
        return type;
    }

    /**
    The user name for firewall connections.
    */
    public String getUser()
    {
        return user;
    }

    /**
    Gets a value that indicates whether a connection to a firewall server has already been established.
    */
    public boolean isConnected()
    {
        return connected;
    }

    /**
    Returns a flag indicating whether firewall address settings should be automatically detected.
    */
    public boolean isAutoDetect()
    {
        return autoDetect;
    }

    /**
    The extra firewall setting.
    */
    public String getExtra()
    {
        return extra;
    }

    /**
    The encoded authorization of the User:Password credentials.
    @param value A <CODE>String</CODE> representing the <CODE>Authorization</CODE>.
    */
    public void setAuthorization( String value ) throws ProtocolException2
    {
        if ( connected )
        {
            throw new ProtocolException2( 211, "Cannot change Firewall Authorization while connected." );
        }
        // Setting a value directly is overwritten the next time setUser or setPassword recomputes
        // it from the credentials.
        authorization = ( value != null) ? value : "";
    }

    /**
    The host or IP address of the firewall server.
    @param value A <CODE>String</CODE> representing the firewall <CODE>Host</CODE>.
    */
    public void setHost( String value )
    {
        if ( connected )
        {
            throw new ProtocolException2( 211, "Cannot change Firewall Host while connected." );
        }
        host = ( value != null) ? value : "";
    }

    /**
    The password associated with firewall credentials.
    @param value A <CODE>String</CODE> representing the firewall <CODE>Password</CODE>.
    */
    public void setPassword( String value )
    {
        if ( connected )
        {
            throw new ProtocolException2( 211, "Cannot change Firewall Password while connected." );
        }
        password = ( value != null) ? value : "";

        updateAuthorization();
    }

    /**
    The port address of the firewall host server.
    @param value An <CODE>int</CODE> representing the firewall <CODE>Port</CODE>.
    */
    public void setPort( int value )
    {
        if ( connected )
        {
            throw new ProtocolException2( 211, "Cannot change Firewall Port while connected." );
        }
        port = value;
    }

    /**
    Sets the firewall type value for http or socks based firewalls.
    @param value An <CODE>int</CODE> representing the firewall type
    */
    public void setType( int value )
    {
        if ( connected )
        {
            throw new ProtocolException2( 211, "Cannot change Firewall Type while connected." );
        }
        type = value;

        // type 1 defaults to port 80, all others to 1080
        if ( port == 0 )
        {
            // A default port is filled in only while the port is still 0, so an explicit port is
            // never overridden; for example, type 1 with no port gives 80, and any other type
            // gives 1080.
            port = ( type == 1 ? 80 : 1080 );
        }
    }

    /**
    The user name required to establish firewall connections.
    @param value A <CODE>String</CODE> representing the firewall <CODE>User</CODE>
    */
    public void setUser( String value )
    {
        if ( connected )
        {
            throw new ProtocolException2( 211, "Cannot change Firewall User while connected." );
        }
        user = ( value != null) ? value : "";

        updateAuthorization();
    }

    /**
     * Automatic firewall detection functionality is not available in Java
     * @param value An <CODE>boolean</CODE> indicating the firewall detection is on or off.
     */
    public void setAutoDetect( boolean value )
    {
        if ( value )
        {
            // Enabling detection always fails, even while disconnected; only false is ever stored.
            throw new ProtocolException2( 702, "Automatic firewall detection functionality is not available in Java." );
        }
        if ( connected )
        {
            throw new ProtocolException2( 211, "Cannot change Firewall AutoDetect while connected." );
        }
        autoDetect = value;
    }

    /**
    The extra firewall setting.
    @param value A <CODE>String</CODE> representing the firewall <CODE>Extra</CODE> value.
    */
    public void setExtra( String value )
    {
        // Unlike the other setters, this neither checks the connection state nor replaces null
        // with an empty string.
        extra = value;
    }

    private void updateAuthorization()
    {
        // Clears the authorization only when both parts are empty; a user with no password still
        // gives "user:" encoded.
        if ( user.length() == 0 && password.length() == 0 )
        {
            authorization = "";
        }
        else
        {

            UrlEncoder bc = new UrlEncoder( null, new Object() );
            bc.format = 1;

            bc.setInput( StringCodec2.toBytes( user + ":" + password ) );

            try
            {
                // A failure while finishing is ignored, so the authorization becomes whatever
                // output was produced before the failure.
                bc.encode( 2 );
            }
            catch( CodedException e ) { }

            authorization = StringCodec2.toText( bc.getOutput() );
        }
    }

    public void setConnected( boolean value )
    {
        connected = value;
    }
}
