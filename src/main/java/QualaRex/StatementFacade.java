package QualaRex;

/**
 * Facade over a statement session exposing its fields and tags.
 */
public class StatementFacade implements TypeMarker
{
    /**
     * Storage for the underlying session.
     */
    private StatementSession session = null;

    /**
     * Storage for the handler set by the consumer.
     */
    private MessageHandler listener = null;


    /**
     * Creates a facade without a handler.
     */
    public StatementFacade()
    {
        // Same as passing a null handler; the facade still creates its own session.
        this(null);
    }


    /**
     * Creates a facade with the handler specified.
     *
     * @param handler the handler to be used, or {@code null}
     */
    public StatementFacade(MessageHandler handler)
    {
        // The handler is stored before the session is created because the session receives this
        // object as a callback target.
        listener = handler;

        // The initializing flag is raised around the setup calls so the session can tell them
        // apart from user changes.
        try {
            // This object is passed in two roles, one for each constructor parameter.
            session = new StatementSession(this, this);
            session.initializing = true;
            session.setValidating(false);
            session.setName("");
            session.setCurrency("");
        }
        catch (CodedException e) {}
        // The flag is cleared after the catch so it is reset even when setup failed; if the
        // constructor itself threw, session is null and this line throws NullPointerException.
        session.initializing = false;
    }


    /**
     * Sets a new handler.
     *
     * @param value the handler to be used, or {@code null}
     */
    public void setListener(MessageHandler value)
    {
        // Replacing the handler does not recreate the session.
        listener = value;
    }


    /**
     * Returns the name.
     *
     * @return the name
     */
    public String getName()
    {
        return session.getName();
    }


    /**
     * Sets the name.
     *
     * @param value the new name
     */
    public void setName(String value)
    {
        // Checked session errors are rethrown unchecked so the public setters don't declare
        // CodedException.
        try { session.setName(value); }
        catch(CodedException e) { throw new RsbRuntimeException(e); }
    }


    /**
     * Returns the number of fields handled by this object.
     *
     * @return the number of fields handled by this object
     */
    public int getFieldCount()
    {
        return session.getFields().size();
    }


    /**
     * Returns the name of a field based on its index.
     *
     * @param index the numeric index of the field for which
     *              its name is returned
     *
     * @return the name of the field being queried
     */
    public String getFieldName(int index)
    {
        // Throws ArrayIndexOutOfBoundsException for an index outside 0 to getFieldCount() - 1.
        return ((NameValuePair5)session.getFields().elementAt(index)).getName();
    }


    /**
     * Updates the name of a field based on its index.
     *
     * @param index the numeric index of the field which
     *              will have its name modified
     * @param value the new name of the field
     */
    public void setFieldName(int index, String value)
    {
        try { ((NameValuePair5)session.getFields().elementAt(index)).setName(value); }
        catch(CodedException e) { throw new RsbRuntimeException(e); }
    }


    /**
     * Returns the value of the field located at the specified index.
     *
     * @param index the numeric position of the field being consulted
     *
     * @return the value of the field located at the specified index
     */
    public String getFieldValue(int index)
    {
        return ((NameValuePair5)session.getFields().elementAt(index)).getValue();
    }


    /**
     * Sets the value of the field located at the specified index.
     *
     * @param index the numeric position of the field for which a
     *              new value will be set
     * @param value the new value of this field
     */
    public void setFieldValue(int index, String value)
    {
        try { ((NameValuePair5)session.getFields().elementAt(index)).setValue(value); }
        catch(CodedException e) { throw new RsbRuntimeException(e); }
    }


    /**
     * Number of tags currently held by the session; valid tag indexes run from 0 to this value
     * minus 1.
     */
    public int getTagCount()
    {
        return session.getTags().size();
    }


    public String getTagName(int index)
    {
        // The tag name is the node's local name, without a prefix.
        return ((XPathNode)session.getTags().elementAt(index)).getLocalName();
    }


    public String getTagValue(int index)
    {
        // Despite the method name, this returns the node's namespace URI.
        return ((XPathNode)session.getTags().elementAt(index)).getNamespaceUri();
    }


    public String getTagAttribute(int index)
    {
        // Despite the method name, this returns the node's prefix.
        return ((XPathNode)session.getTags().elementAt(index)).getPrefix();
    }


    public String getTagText(int index)
    {
        return ((XPathNode)session.getTags().elementAt(index)).getText();
    }


    /**
     * Returns the unique ID of this statement.
     *
     * @return the unique ID of this statement
     */
    public String getFitId()
    {
        return session.getFitId();
    }


    /**
     * Returns the account identifier for this statement.
     *
     * @return the account identifier for this statement
     */
    public String getAccountId()
    {
        return session.getAccountId();
    }


    public String getAccountType()
    {
        return session.getAccountType();
    }


    /**
     * Returns the currency code of the content of this statement.
     *
     * @return the currency code of the content of this statement
     */
    public String getCurrency()
    {
        return session.getCurrency();
    }


    /**
     * Sets a new currency code of the content of this statement.
     *
     * @param currency - a new currency code of the content of this statement
     */
    public void setCurrency(String currency)
    {
        try { session.setCurrency(currency); }
        catch (CodedException e) { throw new RsbRuntimeException(e); }
    }


    public String getLanguage()
    {
        return session.getLanguage();
    }


    /**
     * Returns the status.
     *
     * @return the status
     */
    public String getStatus()
    {
        return session.getStatus();
    }


    /**
     * Returns the encoded form of the value specified.
     *
     * @param value the value to be encoded
     *
     * @return the encoded value
     */
    public String getEncoded(String value)
    {
        // Session errors surface as RsbRuntimeException.
        try {
            return session.encode(value);
        }
        catch(CodedException e) {
            throw new RsbRuntimeException(e);
        }
    }


    /**
     * Tells whether the session enables the version given; session errors surface unchecked.
     */
    public boolean isEnabled(String version)
    {
        try {
            return session.isEnabled(version);
        }
        catch(CodedException e) {
            throw new RsbRuntimeException(e);
        }
    }


    /**
     * Closes the underlying session, if any.
     */
    public void close()
    {
        try {
            // The null check covers a facade whose session creation failed.
            if (session != null)
                session.close();
        }
        catch(CodedException e) {
            throw new RsbRuntimeException(e);
        }
    }
}
