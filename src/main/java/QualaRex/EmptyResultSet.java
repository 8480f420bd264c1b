/*
 * A result set with no rows and no columns that can still carry an affected-record count.
 */
package QualaRex;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class EmptyResultSet
    extends OfxResultSet
{
    public EmptyResultSet()
    {
    }

    public EmptyResultSet(int type)
    {
        // The argument is stored as the affected-record count.
        this.recordsAffected = type;
    }

    @Override
    public boolean next() throws SQLException
    {
        // The cursor never lands on a row.
        return false;
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException
    {
        return JdbcFactory.createGeneralDescription(new String[0], new ColumnInfo4[0], this.statement).getMetaData();
    }
}
