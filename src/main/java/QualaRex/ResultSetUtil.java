/*
 * Static helpers read a column's value, name, type and display size, and the column count, from a
 * JDBC ResultSet using 1-based ordinals; another helper tests whether a column is among a table's
 * key columns.
 */
package QualaRex;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

class ResultSetUtil {

  public static Object getColumnValue(ResultSet resultSet, int ordinal)
        throws SQLException
    {
        return resultSet.getObject(ordinal);
    }

    public static String getColumnName(ResultSet resultSet, int ordinal)
        throws SQLException
    {
        return resultSet.getMetaData().getColumnName(ordinal);
    }

    public static int getColumnCount(ResultSet resultSet)
        throws SQLException
    {
        return resultSet.getMetaData().getColumnCount();
    }

    /**
     * The key list comes from tableMetadata.getColumnNames for its own table name. A null list
     * throws SqlStateException; otherwise the name of the result column at ordinal is looked up
     * with ListUtil.containsName.
     */
    public static boolean isPrimaryKeyColumn(TableMetadata tableMetadata,
                                      ResultSet resultSet, int ordinal)
        throws SQLException
    {
        List primaryKeys =
            tableMetadata.getColumnNames(tableMetadata.getTableName());

        if (primaryKeys == null)
        {
            throw new SqlStateException(
                ErrorFactory.getMessage(
                    "Internal Error: Primary keys were not available."));
        }
        else
        {
            return
                ListUtil.containsName(
                    resultSet.getMetaData().getColumnName(ordinal),
                    primaryKeys);
        }
    }

    public static int getColumnType(ResultSet resultSet, int ordinal)
        throws SQLException
    {
        return resultSet.getMetaData().getColumnType(ordinal);
    }

    public static int getColumnDisplaySize(ResultSet resultSet, int ordinal)
        throws SQLException
    {
        return resultSet.getMetaData().getColumnDisplaySize(ordinal);
    }

}
