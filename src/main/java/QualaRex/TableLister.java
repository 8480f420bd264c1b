package QualaRex;

/**
 * Class TableLister retrieves the tables and views of a database.
 */
public class TableLister
{
  /**
   * Enumerates the tables and views of a database.
   *
   * @param listener Receives the connection opened from the connection string.
   * @param fields   The inputs and outputs of the call.
   *                 <ul>
   *                 <li><b>tableorview:</b> TABLES, VIEWS or ALL.</li>
   *                 </ul>
   * @param scope    An optional connection string; when it is empty the connection is taken from the fields.
   * @throws FunctionException Thrown if the enumeration fails or the connection cannot be closed.
   */
  public static void listTables(ResponseListener2 listener, SchemaAccessor fields, String scope) throws FunctionException
  {
    OfxConnection connection = null;
    boolean isConnected = false;

    Exception exception = null;
    try
    {
      // Without a scope, the connection comes from the fields; it is not connected, passed to the
      // listener or closed here. With a scope, the listener receives it before connect and it is
      // closed in finally.
      if (scope == null || scope.length() <= 0)
      {
        connection = ConnectionFactory.fromParameters(fields);
      }
      else
      {
        connection = ConnectionFactory.fromConnectionString(scope);
        listener.handleEvent(connection);
        connection.connect();
        isConnected = true;
      }

      String tableView = fields.getParameter("tableorview");

      // tableorview is compared case-sensitively. Any value other than TABLES, VIEWS or ALL lists
      // nothing.
      if (tableView.equals("TABLES") || tableView.equals("ALL"))
      {
        java.util.List<ColumnMetadata> results = connection.getTableSchema(ObjectType.ST_TABLE, null, false, true);

        for (ColumnMetadata entries : results)
        {
          // Each row is tagged before it is written, and fields.flush pushes it as an output row.
          entries.setParameter("type", "table");

          ConnectionFactory.writeRow(entries, fields.getResponse());
          fields.flush();
        }
      }
      if (tableView.equals("VIEWS") || tableView.equals("ALL"))
      {
        java.util.List<ColumnMetadata> results = connection.getTableSchema(ObjectType.ST_VIEW, null, false, true);

        for (ColumnMetadata entries : results)
        {
          entries.setParameter("type", "view");

          ConnectionFactory.writeRow(entries, fields.getResponse());
          fields.flush();
        }
      }
    }
    catch (Exception exc)
    {
      // Any failure is rethrown with only its message; the cause is not kept.
      throw new FunctionException("gettables", exc.getMessage());
    }
    finally
    {
      try
      {
        if (isConnected)
        {
          if (connection != null)
          {
            connection.closeConnection();
          }
        }
      }
      catch (Exception exc)
      {
        // A close failure is thrown only when listing succeeded. Otherwise the listing error from
        // the catch propagates first.
        exception = exc;
      }
    }

    if (exception != null)
    {
      throw new FunctionException("gettables", exception.getMessage());
    }
  }
}
