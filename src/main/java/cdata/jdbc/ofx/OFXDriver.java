package cdata.jdbc.ofx;

import QualaRex.JdbcFactory;
import QualaRex.OfxConnection;
import QualaRex.ProviderUtils;
import QualaRex.SqlStateException;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver for jdbc:ofx: URLs. The URL after the prefix is a connection string of
 * name=value pairs separated by semicolons; the Properties given to connect are added to them.
 */
public class OFXDriver implements Driver {

    public static final String URL_PREFIX = "jdbc:ofx:";
    static final int MAJOR_VERSION = 1;
    static final int MINOR_VERSION = 0;

    static {
        try {
            DriverManager.registerDriver(new OFXDriver());
        }
        catch (SQLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    public boolean acceptsURL(String url) throws SQLException {
        return url != null && url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length());
    }

    /**
     * Returns null for a URL of another driver, as DriverManager expects.
     */
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        OfxConnection conn = new OfxConnection();
        try {
            Hashtable properties = ProviderUtils.parseProperties(url.substring(URL_PREFIX.length()));
            Enumeration names = properties.keys();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                conn.putProperty(name, (String) properties.get(name));
            }
            if (info != null) {
                for (String name : info.stringPropertyNames()) conn.putProperty(name, info.getProperty(name));
            }
            conn.initialize();
        }
        catch (SQLException ex) { throw ex; }
        catch (Exception ex) { throw new SqlStateException(ex.getMessage()); }
        return JdbcFactory.createConnection(conn);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return MAJOR_VERSION;
    }

    public int getMinorVersion() {
        return MINOR_VERSION;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("java.util.logging is not used by this driver.");
    }
}
