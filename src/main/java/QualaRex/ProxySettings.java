/*
 * Exposes proxy connection settings and actions by delegating them to a ProxyClient it owns, and
 * forwards status, message and error callbacks to an optional OfxLogger2. Proxy type, host, port,
 * user and password are held in the client's firewall object; the rest sit on the client. Setters
 * and actions turn the client's checked EncodingException into the unchecked WrappedException, so
 * callers need no throws clause, while getters call through directly. The proxy type is an int
 * code from 0 to 3, with the names NONE, TUNNEL, SOCKS4 and SOCKS5.
 */
package QualaRex;

public class ProxySettings implements ProxyConfig
{
    /**
     * Holds all state except the listener; each accessor below reads or writes this client or its
     * firewall.
     */
    private ProxyClient client = null;
    /**
     * Optional; while null, onMessage, onStatus and onError do nothing, and setListener can attach
     * one later.
     */
    private OfxLogger2 listener = null;

    public ProxySettings()
    {
        this(null);
    }

    public ProxySettings(OfxLogger2 listener)
    {
        this.listener = listener;

        try
        {
            client = new ProxyClient(this, this);
            // While initializing is true the defaults are applied: keep-alive off, empty server,
            // charset, label and tag, and 60 retries.
            client.initializing = true;
            client.setKeepAlive(false);
            client.setServer("");
            client.setCharset("");
            client.setLabel("");
            client.setTag("");
            client.setRetries(60);
        }
        catch(EncodingException e)
        {
        }

        // Cleared after the try, so a default setter that fails, whose EncodingException is
        // discarded, still leaves the client out of initializing mode.
        client.initializing = false;
    }

    public void setListener(OfxLogger2 listener)
    {
        this.listener = listener;
    }

    public String getServer()
    {
        return client.getServer();
    }

    public void setServer(String value)
    {
        try
        {
            client.setServer(value);
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void setBypassList(String value)
    {
        try
        {
            client.setBypassList(value);
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public boolean isEnabled()
    {
        return client.isEnabled();
    }

    public void setEnabled(boolean value)
    {
        try
        {
            client.setEnabled(value);
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    /**
     * Replaces the client's firewall object with a new FirewallSettings, so the proxy type, host,
     * port, user and password set so far are dropped and that object's defaults apply.
     */
    public void resetState()
    {
        try
        {
            client.setFirewall(new FirewallSettings());
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public int getProxyType()
    {
        // Each firewall accessor asks the client for its current firewall, so the values follow
        // any replacement made by resetState.
        return client.getFirewall().getType();
    }

    public String getProxyTypeName()
    {
        try
        {
            // Maps codes 0 to 3 to names; any other code throws WrappedException around an
            // EncodingException, so 7 gives "The Enum value '7' is invalid."
            int val = getProxyType();
            switch(val)
            {
                case 0: return "NONE";
                case 1: return "TUNNEL";
                case 2: return "SOCKS4";
                case 3: return "SOCKS5";
                default: throw new EncodingException("The Enum value '" + val + "' is invalid.");
            }
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void setProxyType(int value)
    {
        try
        {
            client.getFirewall().setType(value);
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void setProxyTypeByName(String name)
    {
        try
        {
            // Case-insensitive inverse of getProxyTypeName: "socks5" sets code 3, while null or an
            // unknown name throws WrappedException; setProxyType wraps its own failures the same
            // way.
            if(name == null)
                throw new EncodingException("The Enum string value can't be null.");
            if(name.equalsIgnoreCase("NONE"))
                setProxyType(0);
            else if(name.equalsIgnoreCase("TUNNEL"))
                setProxyType(1);
            else if(name.equalsIgnoreCase("SOCKS4"))
                setProxyType(2);
            else if(name.equalsIgnoreCase("SOCKS5"))
                setProxyType(3);
            else
                throw new EncodingException("The Enum string value '" + name + "' is invalid.");
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getProxyHost()
    {
        return client.getFirewall().getHost();
    }

    public void setProxyHost(String value)
    {
        try
        {
            client.getFirewall().setHost(value);
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getProxyUser()
    {
        return client.getFirewall().getUser();
    }

    public void setProxyUser(String value)
    {
        try
        {
            client.getFirewall().setUser(value);
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public int getProxyPort()
    {
        return client.getFirewall().getPort();
    }

    public void setProxyPort(int value)
    {
        try
        {
            client.getFirewall().setPort(value);
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getProxyPassword()
    {
        return client.getFirewall().getPassword();
    }

    public void setProxyPassword(String value)
    {
        try
        {
            client.getFirewall().setPassword(value);
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public boolean isAuthenticated()
    {
        return client.isAuthenticated();
    }

    public String getRealm()
    {
        // The realm is read-only here; unlike the domain, it has no setter.
        return client.getRealm();
    }

    public String getDomain()
    {
        return client.getDomain();
    }

    public void setDomain(String value)
    {
        try
        {
            client.setDomain(value);
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getCharset()
    {
        return client.getCharset();
    }

    public void setCharset(String value)
    {
        try
        {
            client.setCharset(value);
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getLabel()
    {
        return client.getLabel();
    }

    public void setLabel(String value)
    {
        try
        {
            client.setLabel(value);
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getTag()
    {
        return client.getTag();
    }

    public void setTag(String value)
    {
        try
        {
            client.setTag(value);
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public int getTimeout()
    {
        return client.getTimeout();
    }

    public void setTimeout(int value)
    {
        try
        {
            client.setTimeout(value);
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public int getRetries()
    {
        // Starts at 60, set in the constructor, until setRetries changes it.
        return client.getRetries();
    }

    public void setRetries(int value)
    {
        try
        {
            client.setRetries(value);
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String resolveAddress(String value)
    {
        try
        {
            return client.resolveAddress(value);
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void openConnection()
    {
        try
        {
            client.openConnection();
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void closeConnection()
    {
        try
        {
            client.closeConnection();
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void reconnect()
    {
        try
        {
            client.reconnect();
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void authenticate()
    {
        try
        {
            client.authenticate();
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void negotiate()
    {
        try
        {
            client.negotiate();
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void abort()
    {
        try
        {
            client.abort();
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void dispose()
    {
        try
        {
            // The null check lets dispose run even when the client was never created.
            if(client != null)
                client.dispose();
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void onMessage(String server, int category, String description)
    {
        // onMessage forwards to logWithLevel, onStatus to logMessage and onError to logError, each
        // only when a listener is set.
        if(listener != null)
            listener.logWithLevel(server, category, description);
    }

    @Override
    public void onStatus(int type, String message)
    {
        if(listener != null)
            listener.logMessage(type, message);
    }

    @Override
    public void onError(int category, String description)
    {
        if(listener != null)
            listener.logError(category, description);
    }
}
