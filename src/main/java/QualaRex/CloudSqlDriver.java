package QualaRex;

/**
* Creates a gateway for the Google Cloud SQL database.
*/
class CloudSqlDriver extends BaseDriver
{
  /**
  * The driver class name for Google Cloud SQL.
  */
  public static final String DRIVER_CLASS = "com.google.cloud.sql.Driver";

  /**
  * Returns the driver class name for Google Cloud SQL.
  * @return 'com.google.cloud.sql.Driver'.
  */
  @Override
  public String getDriverClassName()
  {
    return DRIVER_CLASS;
  }

  /**
   * Each call returns a new, separate driver instance.
   */
  @Override
  protected SqlDialect newDialect()
  {
    // The result is also a BaseDriver, so it reports the same driver class name.
    return new CloudSqlDriver();
  }

}
