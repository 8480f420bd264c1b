/*
 * Supplies PostgreSQL-specific SQL to the SqlDialect base: column type names, double-quote
 * identifier quoting, a maximum name length of 31, table renames, boolean parameter conversion and
 * LIMIT/OFFSET paging.
 */
package QualaRex;

import java.sql.SQLException;

class PostgresDialect extends SqlDialect {

  public static final String DRIVER_CLASS_NAME = "org.postgresql.Driver";

  public PostgresDialect() {
    // The base class receives a separate driver name string here, while getDriverClassName reports
    // DRIVER_CLASS_NAME; the two values are independent.
    super.setDriverName("Npgsql.NpgsqlConnection,Npgsql");
  }
    
  @Override
  public String getDriverClassName() {
    return DRIVER_CLASS_NAME;
  }

  @Override
  public String getParameterPrefix() {
    return "@";
  }

  @Override
  public String getTimestampType() {
    return "timestamp";
  }

  @Override
  public String getTimeType() {
    return "time";
  }

  @Override
  public String getFloatType() {
    return "real";
  }

  @Override
  protected int getMaxNameLength() {
    return 31;
  }

  @Override
  public String getLongType() {
  return "bigint";
  }

  @Override
  public String getIntegerType() {
    return "integer";
  }

  @Override
  public String getShortType() {
    return "smallint";
  }

  @Override
  public String getBooleanType() {
    return "boolean";
  }

  @Override
  public String getStringType(int len) {
    return "varchar(" + len + ")";
  }

  @Override
  public String getQuotePattern() {
    return "\"%s\"";
  }

  /**
   * Builds a rename statement: with names a and b it yields ALTER TABLE, then a quoted, then
   * RENAME TO, then b quoted, each name passing through the dialect's IdentifierQuoter.
   */
  @Override
  public String convertValue(String name, String newname) throws Exception {
    StringBuilder buf = new StringBuilder();
    IdentifierQuoter qp = getQuoter();
    buf.append("ALTER TABLE ");
    buf.append(qp.quote(name));
    buf.append(" RENAME TO ");
    buf.append(qp.quote(newname));
    return buf.toString();
  }

  @Override
  public boolean supportsBatch() {
    return true;
  }

  @Override
  protected SqlDialect newDialect() {
    return new PostgresDialect();
  }

  @Override
  public Object convertParameter(Object dbValue, int dbType) throws SQLException {
    if (dbValue == null) {
      return null;
    } else if (dbType == 16) {
      // Type 16 is treated as boolean: a Boolean is kept as is, and a number is true when it equals 1.
      if (dbValue instanceof Boolean) {
        return dbValue;
      }
      // A Number is compared after truncation by longValue, so 1.9 counts as true while 2 or 0
      // count as false.
      if (dbValue instanceof Number) {
        return ((Number) dbValue).longValue() == 1;
      }
      return dbValue.equals(1);
    } else {
      return super.convertParameter(dbValue, dbType);
    }
  }

  /**
   * Paging is appended only for positive values: limit 10 with offset 5 gives the base SQL
   * followed by LIMIT 10 and OFFSET 5. With both values at zero, or with no SelectStatement, toSql
   * is returned unchanged.
   */
  @Override
  public String format(ColumnInfo6 f) throws Exception {
    SelectStatement s = f.getSelect();
    IdentifierQuoter qp = getQuoter();
    if (s != null && (s.limitRows > 0 || s.offsetRows > 0)) {
      StringBuilder buf = new StringBuilder();
      buf.append(f.toSql(qp));
      if (s.limitRows > 0) {
        buf.append(" LIMIT ").append(s.limitRows).append(" ");
      }
      if (s.offsetRows > 0) {
        buf.append(" OFFSET ").append(s.offsetRows).append(" ");
      }
      return buf.toString();
    } else {
      return f.toSql(qp);
    }
  }

  @Override
  public boolean supportsSubqueries() {
      return false;
  }

  @Override
  public boolean supportsOuterJoin() {
      return false;
  }

  @Override
  public boolean supportsSchemas() {
      return false;
  }

  
}
