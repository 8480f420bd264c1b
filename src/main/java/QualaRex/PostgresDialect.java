package QualaRex;

import java.sql.SQLException;

class PostgresDialect extends SqlDialect {

  public static final String DRIVER_CLASS_NAME = "org.postgresql.Driver";

  public PostgresDialect() {
    super.setProviderName("Npgsql.NpgsqlConnection,Npgsql");
  }
    
  @Override
  public String getDriverClass() {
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
  protected int getMaxIdentifierLength() {
    // Identifier length limit this dialect reports to the base class.
    return 31;
  }

  @Override
  public String getLongType() {
  return "bigint";
  }

  @Override
  public String getIntType() {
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
  public String getVarcharType(int len) {
    return "varchar(" + len + ")";
  }

  @Override
  public String getQuoteFormat() {
    // Identifiers are wrapped in double quotes, e.g. orders becomes "orders".
    return "\"%s\"";
  }

  @Override
  public String renameTableSql(String name, String newname) throws Exception {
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
  public Object convertValue(Object dbValue, int dbType) throws SQLException {
    if (dbValue == null) {
      return null;
    } else if (dbType == 16) {
      // Type 16 is treated as boolean: the value is true only when it equals the Integer 1, so a
      // Boolean true or a Long 1 gives false.
      return dbValue.equals(1);
    } else {
      return super.convertValue(dbValue, dbType);
    }
  }

  @Override
  public String buildSelectSql(ColumnInfo6 f) throws Exception {
    SelectStatement s = f.getSelect();
    IdentifierQuoter qp = getQuoter();
    // LIMIT and OFFSET are appended only when positive; a zero or negative value means no clause.
    if (s != null && (s.limit > 0 || s.offset > 0)) {
      StringBuilder buf = new StringBuilder();
      buf.append(f.toSql(qp));
      if (s.limit > 0) {
        buf.append(" LIMIT ").append(s.limit).append(" ");
      }
      if (s.offset > 0) {
        buf.append(" OFFSET ").append(s.offset).append(" ");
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
  public boolean supportsTopClause() {
      return false;
  }

  
}
