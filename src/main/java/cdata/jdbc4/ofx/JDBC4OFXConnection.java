/*
 * Adapts an OfxConnection to the java.sql.Connection interface: the constructor hands the wrapped
 * connection to OFXConnection, and the methods here add JDBC 4 behaviour on top. Metadata is built
 * fresh on each call around this object, and liveness is read from the inherited
 * internalConnection. LOB, XML, array and struct creation, client-info writes and wrapper lookups
 * are refused with an exception rather than emulated.
 */
package cdata.jdbc4.ofx;

import QualaRex.SqlStateException;
import QualaRex.OfxConnection;
import QualaRex.OfxMetaDataImpl;
import QualaRex.ErrorFactory;

import cdata.jdbc.ofx.OFXConnection;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Struct;
import java.util.Properties;

public class JDBC4OFXConnection extends OFXConnection implements Connection {
    /**
     * Returned by reference from getClientInfo(); no method here puts entries in it, so it stays
     * empty unless a caller mutates the returned object.
     */
    private Properties clientInfo = new Properties();

    public JDBC4OFXConnection(OfxConnection internalConnection) {
        super(internalConnection);
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException 
    {
        // A new OfxMetaDataImpl bound to this connection is created on every call, so two calls
        // never return the same instance.
        return new OfxMetaDataImpl(this);
    }

    @Override
    public Clob createClob() throws SQLException 
    {
        throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public Blob createBlob() throws SQLException 
    {
        throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public NClob createNClob() throws SQLException 
    {
        throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public SQLXML createSQLXML() throws SQLException 
    {
        throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        // The null argument is the failed-properties map, so the exception carries no per-property
        // status.
        throw new SQLClientInfoException(ErrorFactory.localize("Feature is not supported."), null);
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        throw new SQLClientInfoException(ErrorFactory.localize("Feature is not supported."), null);
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        // Any name yields null, whatever the map returned by getClientInfo() holds.
        return null;
    }

    @Override
    public Properties getClientInfo() throws SQLException{
        return clientInfo;
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException 
    {
        throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException 
    {
        throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        // The timeout argument is not consulted; a null internalConnection counts as invalid,
        // otherwise the answer is whatever isConnected() reports.
        if (internalConnection != null)
            return internalConnection.isConnected();
        else
            return false;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException 
    {
        throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

    @Override
    public boolean isWrapperFor(Class iface) throws SQLException 
    {
        throw new SqlStateException(ErrorFactory.localize("Feature is not supported."));
    }

}
