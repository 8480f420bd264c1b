/*
 * Implements a JDBC prepared statement by collecting bound values in the executor's parameter list
 * and passing the stored SQL text to the inherited statement methods. Each supported setter goes
 * through bindParameter, which logs the value, drops any earlier entry for the same index and
 * appends a new entry named by the index. execute and executeQuery first run isStrict, which
 * requires SQL text, parses it once while isSelectOnly holds, and range-checks every bound index;
 * they then run either the parsed statement or the raw text. Stream, LOB, array, ref, row id and
 * XML setters always throw.
 */
package QualaRex;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class SqlPreparedStatement extends JdbcStatement implements PreparedStatement {
   /**
    * SQL text as given to the constructor; isStrict treats null or empty text as not ready.
    */
   String sql;
   /**
    * Procedure schema for the statement's target, filled by isStrict when it parses the SQL.
    */
   protected List<ColumnMetadata> compiledParts;
   /**
    * Parse result cached by isStrict: it is built once and reused by later executions while it is
    * non-null, and clearParameters does not reset it.
    */
   ColumnInfo6 parsedStatement;
   /**
    * Every index bound since the last clearParameters; clearBinding uses it to decide whether a
    * search is needed, and isStrict range-checks it.
    */
   private HashSet<Integer> boundIndexes = new HashSet<>();
   /**
    * The connection passed to the constructor, which getConnection returns.
    */
   private BaseConnection2 connection;
   /**
    * Entries are appended in binding order, not index order: setInt(2, a) followed by setInt(1, b)
    * leaves the entry named 2 before the one named 1. The type name comes from the value's runtime
    * class, or from the primitive class for the numeric and boolean setters.
    */
   protected void bindParameter(int index, Object value, Class type) {
      this.logBinding(index, value);
      this.clearBinding(index);
      ColumnValue2 cd = new ColumnValue2(index + "", value);
      cd.typeName = ProviderUtils.toSqlTypeName(type);
      this.executor.getParameters().add(cd);
   }

   // Drops an earlier binding for the same index before it is bound again.
   protected void clearBinding(int index) {
      // The linear search runs only for an index already bound and removes the first entry named
      // by that index, so rebinding an index replaces its entry instead of adding a second one.
      if(this.boundIndexes.contains(index)) {
         for(int i = 0; i < this.executor.getParameters().size(); ++i) {
            ColumnValue2 cd = this.executor.getParameters().get(i);
            if(cd.name.equals(index + "")) {
               this.executor.getParameters().remove(i);
               break;
            }
         }
      }

      this.boundIndexes.add(Integer.valueOf(index));
   }

   protected void logBinding(Object index, Object value) {
      // Logs only when a log file is configured and verbosity is at least 5; a null value is
      // written as NULL.
      if(this.conn.getLogFile().length() > 0 && this.conn.getVerbosity() >= 5) {
         String message = "Set Parameter: [" + index + ":" + (value == null?"NULL":value.toString()) + "]";
         this.conn.logMessage(message, this.conn.getVerbosity());
      }
   }

   public SqlPreparedStatement(String sql, BaseConnection2 connection) throws SQLException {
      super(connection);
      this.sql = sql;
      this.connection = connection;
   }

   @Override
   public Connection getConnection() throws SQLException {
      return this.connection;
   }

   /**
    * The no-argument form always throws and queues nothing.
    */
   public void addBatch() throws SQLException {
      throw new SqlStateException("Add batch requires a string parameter.");
   }

   @Override
   public void clearParameters() throws SQLException {
      super.clearParameters();
      this.executor.getParameters().clear();
      this.boundIndexes.clear();
   }

   public boolean execute() throws SQLException {
      // Logs the SQL before validating, so a statement that then fails isStrict still shows up in
      // the log.
      if(this.conn.getLogFile().length() > 0 && this.conn.getVerbosity() >= 5) {
         String message = "Execute Prepared Statement: [" + this.sql + "]";
         this.conn.logMessage(message, 5);
      }

      this.isStrict();

      try {
         // Every exception, SQLException included, is rethrown as SqlStateException carrying only
         // the message. For a parsed statement, the result is true whenever executeParsed returns
         // a non-null result.
         return this.isSelectOnly()?super.executeParsed(this.parsedStatement) != null:super.execute(this.sql);
      } catch (Exception e) {
         throw new SqlStateException(e.getMessage());
      }
   }

   /**
    * Validates and also prepares. Without SQL text it throws, and the parse step runs only while
    * isSelectOnly holds and no parse result is cached.
    */
   protected void isStrict() throws SQLException {
      if(this.sql != null && this.sql.length() > 0) {
         // ParseSql defaults to true; when it is false, even braced text goes through the plain
         // parser.
         boolean parseStrict = AppSettings.settings.getBooleanOrDefault("ParseSql", true);
         if(this.isSelectOnly() && this.parsedStatement == null) {
            try {
               String target = null;
               // A statement wrapped in braces is parsed as a call escape.
               if(parseStrict && this.sql != null && this.sql.length() > 2 && this.sql.trim().startsWith("{") && this.sql.endsWith("}")) {
                  // Only the text between the outer braces reaches parseCall, and the target is
                  // the procedure call's table name when one is found.
                  this.parsedStatement = ColumnInfo6.parseCall(this.sql.substring(1, this.sql.length() - 1));
                  if(this.parsedStatement.getProcedureCall() != null) {
                     target = this.parsedStatement.getProcedureCall().tableName;
                  }
               } else {
                  this.parsedStatement = ColumnInfo6.parse(this.sql);
                  target = this.parsedStatement.getCommandName();
               }

               // A statement with no determinable target is rejected before the schema lookup;
               // this error, like any parse failure, is rethrown below as SqlStateException with
               // its message.
               if(target == null) {
                  throw ErrorFactory.createException("StatementException", "Invalid statement.", new Object[0]);
               }

               // compiledParts is replaced with the target's schema on each fresh parse.
               this.compiledParts = this.conn.getProcedureSchema(target);
            } catch (Exception e) {
               throw new SqlStateException(e.getMessage());
            }
         }

         // Indexes are checked against the number of entries, not against the placeholders in the
         // SQL. Binding 1 and 3 gives two entries, so index 3 fails as out of range, while binding
         // 1 and 2 passes even if the SQL has three placeholders.
         int parameterCount = this.executor.getParameters().size();
         Iterator iterator = this.boundIndexes.iterator();

         while(iterator.hasNext()) {
            Integer index = (Integer)iterator.next();
            if(index.intValue() <= 0 || index.intValue() > parameterCount) {
               throw new SqlStateException(ErrorFactory.format("Invalid parameter index: {0}. Index must be greater than 0 and no more than the number of parameters specified in the query.", new Object[]{index}));
            }
         }

      } else {
         throw new SqlStateException("Statement is not ready.");
      }
   }

   public ResultSet executeQuery() throws SQLException {
      if(this.conn.getLogFile().length() > 0 && this.conn.getVerbosity() >= 5) {
         String message = "Execute Prepared Query: [" + this.sql + "]";
         this.conn.logMessage(message, 5);
      }

      // Unlike execute, this does not wrap exceptions from the query run.
      this.isStrict();
      return this.isSelectOnly()?super.executeParsed(this.parsedStatement):super.executeQuery(this.sql);
   }

   /**
    * Skips isStrict, so neither the SQL check nor the index range check runs before an update.
    */
   public int executeUpdate() throws SQLException {
      return super.executeUpdate(this.sql);
   }

   public ResultSetMetaData getMetaData() throws SQLException {
      // Returns null until an execution has produced a current result.
      return this.currentResult != null?this.currentResult.getMetaData():null;
   }

   public ParameterMetaData getParameterMetaData() throws SQLException {
      // Counts distinct bound indexes, so it reflects what has been set rather than the
      // placeholders in the SQL.
      return new SimpleParameterMetaData(this.boundIndexes.size());
   }

   /**
    * This and the other unsupported setters always throw; a BigDecimal can still be bound through
    * setObject, which takes its runtime class.
    */
   public void setArray(int parameterIndex, Array x) throws SQLException {
      throw new SqlStateException(ErrorFactory.format("Array type parameters are not currently supported"));
   }

   public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
      throw new SqlStateException(ErrorFactory.format("ASCII stream parameters are not currently supported"));
   }

   public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
      throw new SqlStateException(ErrorFactory.format("Big Decimal type parameters are not currently supported"));
   }

   public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
      throw new SqlStateException(ErrorFactory.format("Binary stream parameters are not currently supported"));
   }

   public void setBlob(int parameterIndex, Blob x) throws SQLException {
      throw new SqlStateException(ErrorFactory.format("Blob type parameters are not currently supported"));
   }

   public void setBoolean(int parameterIndex, boolean x) throws SQLException {
      this.bindParameter(parameterIndex, Boolean.valueOf(x), Boolean.TYPE);
   }

   public void setByte(int parameterIndex, byte x) throws SQLException {
      this.bindParameter(parameterIndex, Byte.valueOf(x), Byte.TYPE);
   }

   public void setBytes(int parameterIndex, byte[] x) throws SQLException {
      // A null array is bound with a null type, and the other object setters treat null the same
      // way.
      this.bindParameter(parameterIndex, x, x == null?null:x.getClass());
   }

   public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
      throw new SqlStateException(ErrorFactory.format("Character stream parameters are not currently supported"));
   }

   public void setClob(int parameterIndex, Clob x) throws SQLException {
      throw new SqlStateException(ErrorFactory.format("Clob type parameters are not currently supported"));
   }

   public void setDate(int parameterIndex, Date x) throws SQLException {
      this.bindParameter(parameterIndex, x, x == null?null:x.getClass());
   }

   /**
    * The calendar conversion applies only when both the date and the calendar are non-null;
    * otherwise the value is bound as given.
    */
   public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
      if(cal != null && x != null) {
         x = DateFormatter.toSqlDate(x, cal);
      }

      this.bindParameter(parameterIndex, x, x == null?null:x.getClass());
   }

   public void setDouble(int parameterIndex, double x) throws SQLException {
      this.bindParameter(parameterIndex, Double.valueOf(x), Double.TYPE);
   }

   public void setFloat(int parameterIndex, float x) throws SQLException {
      this.bindParameter(parameterIndex, Float.valueOf(x), Float.TYPE);
   }

   public void setInt(int parameterIndex, int x) throws SQLException {
      this.bindParameter(parameterIndex, Integer.valueOf(x), Integer.TYPE);
   }

   public void setLong(int parameterIndex, long x) throws SQLException {
      this.bindParameter(parameterIndex, Long.valueOf(x), Long.TYPE);
   }

   /**
    * Bound as an ordinary string through setString.
    */
   public void setNString(int parameterIndex, String value) throws SQLException {
      this.setString(parameterIndex, value);
   }

   public void setNull(int parameterIndex, int sqlType) throws SQLException {
      // sqlType is ignored, and the entry carries a null value with a null type; the
      // three-argument overload below also drops typeName.
      this.bindParameter(parameterIndex, (Object)null, (Class)null);
   }

   public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
      this.setNull(parameterIndex, sqlType);
   }

   public void setObject(int parameterIndex, Object x) throws SQLException {
      this.bindParameter(parameterIndex, x, x == null?null:x.getClass());
   }

   /**
    * targetSqlType, and scale in the next overload, are ignored; the type comes from x's runtime
    * class.
    */
   public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
      this.setObject(parameterIndex, x);
   }

   public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
      this.setObject(parameterIndex, x);
   }

   public void setRef(int parameterIndex, Ref x) throws SQLException {
      throw new SqlStateException(ErrorFactory.format("Ref type parameters are not currently supported."));
   }

   public void setShort(int parameterIndex, short x) throws SQLException {
      this.bindParameter(parameterIndex, Short.valueOf(x), Short.TYPE);
   }

   public void setString(int parameterIndex, String x) throws SQLException {
      this.bindParameter(parameterIndex, x, x == null?null:x.getClass());
   }

   public void setTime(int parameterIndex, Time x) throws SQLException {
      this.bindParameter(parameterIndex, x, x == null?null:x.getClass());
   }

   public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
      // As for a timestamp, the time read in the calendar's zone is bound in the default zone; the
      // caller's Time object is left as it is.
      if(x != null && cal != null) {
         x = new Time(DateFormatter.toSqlTimestamp(new Timestamp(x.getTime()), cal).getTime());
      }
      this.bindParameter(parameterIndex, x, x == null?null:x.getClass());
   }

   public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
      this.bindParameter(parameterIndex, x, x == null?null:x.getClass());
   }

   public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
      // Converted through DateFormatter only when both arguments are non-null; a null timestamp is
      // bound as a null value.
      if(x != null && cal != null) {
         x = DateFormatter.toSqlTimestamp(x, cal);
      }

      this.bindParameter(parameterIndex, x, x == null?null:x.getClass());
   }

   public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
      throw new SqlStateException(ErrorFactory.format("Unicode stream parameters are not currently supported"));
   }

   public void setURL(int parameterIndex, URL x) throws SQLException {
      this.bindParameter(parameterIndex, x, x == null?null:x.getClass());
   }

   // JDBC 4 members: this statement supports none of them.

   public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
   {
      // Each of these throws before touching the parameter list, so an earlier binding at the same
      // index stays in place.
      throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
   }

   public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
   {
      throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
   }

   public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
   {
      throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
   }

   public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
   {
      throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
   }

   public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException
   {
      throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
   }

   public void setBlob(int parameterIndex, InputStream x) throws SQLException
   {
      throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
   }

   public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
   {
      throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
   }

   public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
   {
      throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
   }

   public void setClob(int parameterIndex, Reader reader, long length) throws SQLException
   {
      throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
   }

   public void setClob(int parameterIndex, Reader reader) throws SQLException
   {
      throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
   }

   public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
   {
      throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
   }

   public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException
   {
      throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
   }

   public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
   {
      throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
   }

   public void setNClob(int parameterIndex, Reader reader) throws SQLException
   {
      throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
   }

   public void setNClob(int parameterIndex, NClob x) throws SQLException
   {
      throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
   }

   public void setRowId(int parameterIndex, RowId x) throws SQLException
   {
      throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
   }

   public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException
   {
      throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
   }
}
