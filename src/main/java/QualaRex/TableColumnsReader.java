/*
 * Lists a table's columns and writes one output row per visible column through a SchemaAccessor.
 * getTableColumns either opens its own connection from the given string or builds one from the
 * accessor. It then fetches pseudo-columns or ordinary column metadata, depending on the
 * listpseudocolumns property, and passes each column to addColumnInfo, which copies the fixed
 * fields and any other:* values and ends the row. Only a connection opened here is closed, and
 * failures leave as FunctionException.
 */
package QualaRex;

import java.util.List;

public class TableColumnsReader
{
    public static void getTableColumns(ResponseListener2 handler, SchemaAccessor accessor,
            String dsnOrConnectionString) throws FunctionException
    {
        OfxConnection cnn = null;
        boolean opened = false;
        // Holds a close failure; it is thrown only when the main work succeeded, because an
        // earlier FunctionException is already propagating past the check.
        Exception exception = null;
        try
        {
            if (dsnOrConnectionString != null && dsnOrConnectionString.length() > 0) // open our own connection; it is closed below
            {
                cnn = ConnectionFactory.create(dsnOrConnectionString);
                // The handler receives the connection before connect() runs.
                handler.handleEvent(cnn);
                cnn.connect();
                opened = true;
            }
            else
            {
                cnn = ConnectionFactory.create(accessor);
            }

            List<ColumnMetadata> columns;
            boolean listPseudocolumns = BooleanParser.parse(accessor.getProperty("listpseudocolumns"));

            if (listPseudocolumns)
                columns = cnn.getPseudoColumnsFor(accessor.getProperty("table"));
            else
                columns = cnn.queryColumns(accessor.getProperty("table"), MetadataExecutor.SchemaKind.ADO_NET_SCHEMA, true, true);

            for (ColumnMetadata column : columns)
                addColumnInfo(accessor, column);
        }
        catch (Exception ex)
        {
            throw new FunctionException("gettablecolumns", ex.getMessage());
        }
        finally
        {
            try
            {
                if (opened && cnn != null)
                    cnn.closeConnection();
            }
            catch (Exception ex)
            {
                exception = ex;
            }
        }
        if (exception != null)
            throw new FunctionException("gettablecolumns", exception.getMessage());
    }

    private static void addColumnInfo(SchemaAccessor accessor, ColumnMetadata row) throws FunctionException
    {
        // skip hidden columns
        boolean isHidden = row.getParameter("IsHidden").toString().toLowerCase().equals("true");
        if (isHidden)
            return;
        accessor.setProperty("type", row.getParameter("type"));
        accessor.setProperty("columnname", row.getParameter("COLUMN_NAME").toString());
        accessor.setProperty("datatype", row.getParameter("TYPE_NAME").toString());
        accessor.setProperty("ordinal", row.getParameter("ORDINAL_POSITION").toString());
        accessor.setProperty("iskey", row.getParameter("IsKey".toUpperCase()).toString());
        accessor.setProperty("tablename", row.getParameter("TABLE_NAME").toString());
        accessor.setProperty("columnsize", row.getParameter("COLUMN_SIZE").toString());
        // Only exactly "YES" becomes "true"; "yes" or any other value becomes "false".
        accessor.setProperty("isnullable", row.getParameter("IS_NULLABLE").toString().equals("YES") ? "true" : "false");
        accessor.setProperty("isreadonly", row.getParameter("IsReadOnly").toString());
        accessor.setProperty("description", row.getParameter("REMARKS").toString());
        accessor.setProperty("scale", row.getParameter("NumericScale").toString());
        accessor.setProperty("precision", row.getParameter("NumericPrecision").toString());
        accessor.setProperty("info:required", row.getParameter("info:required"));
        String[] pKeys = row.getValues("other:*");
        for (int i = 0; i < pKeys.length; i++)
            accessor.setProperty(pKeys[i], row.getParameter(pKeys[i]));
        // Called once per visible column, so hidden columns produce no row.
        accessor.endRow();
    }
}
