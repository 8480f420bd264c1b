package QualaRex;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Caches one connected OfxConnection per database name, shared by all callers.
 */
class ConnectionPool {
  /**
   * Keys are upper-cased database names, so "Sales" and "SALES" share one connection. Only
   * connections that connected successfully are stored.
   */
  private Hashtable<String, OfxConnection> connections = new Hashtable<>();
  /**
   * This lock is static, so every pool instance waits on the same lock even though each has its
   * own table.
   */
  private static Object lock = new Object();

  /**
   * Rejects a null or empty database name or connection string. It returns the cached connection
   * for the name if one exists, and the connection string is then ignored. Otherwise it sets each
   * name/value pair from the string as a property, connects, and caches the result. Any failure is
   * rethrown as a FunctionException, and nothing is cached.
   */
  public OfxConnection getConnection(String database, String connectionString) throws FunctionException {
    if (StringUtil.isNullOrEmpty(database)) {
      throw new FunctionException("MySqlInternalConnection", "The database can't be empty.");
    } else if (StringUtil.isNullOrEmpty(connectionString)) {
      throw new FunctionException("MySqlInternalConnection", "The connection can't be empty.");
    } else {
      synchronized(lock) {
        String key = database.toUpperCase();
        OfxConnection connection = null;
        if (this.connections.containsKey(key)) {
          connection = this.connections.get(key);
          return connection;
        } else {
          try {
            ConnectionStringParser parser = new ConnectionStringParser(connectionString);
            connection = new OfxConnection();
            NameValuePair6 pair = null;

            while((pair = parser.nextPair()) != null) {
              connection.setProperty(pair.name, pair.value);
            }

            connection.connect();
            this.connections.put(key, connection);
          } catch (Exception e) {
            throw new FunctionException("MySqlInternalConnection", ErrorUtil.getMessage(e));
          }

          return connection;
        }
      }
    }
  }

  /**
   * Closes every cached connection and ignores close errors, so one failure does not stop the
   * rest. It then empties the table, and later calls connect again from scratch.
   */
  public void closeAll() {
    synchronized(lock) {
      Enumeration keys = this.connections.keys();

      String key;
      while(keys.hasMoreElements()) {
        key = (String)keys.nextElement();
        OfxConnection connection = this.connections.get(key);
        if (connection != null) {
          try {
            connection.closeConnection();
          } catch (Exception e) {
          }
        }
      }

      this.connections.clear();
    }

  }
}
