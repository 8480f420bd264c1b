package QualaRex;

public interface SchemaAccessor {
  ColumnMetadata getRequest();

  ColumnMetadata getResponse();

  ColumnMetadata getHeaders();

  int getIntParameter(String paramName) throws FunctionException;

  String getInput(String paramName) throws FunctionException;

  String getInputAt(String paramName, int index) throws FunctionException;

  void setOutput(String paramName, String value) throws FunctionException;

  void setParameterAt(String paramName, String value, int index) throws FunctionException;

  void removeParameter(String paramName) throws FunctionException;

  ColumnMetadata getParameters();

  void pushOutput() throws FunctionException;

  void setHeader(String name, String value) throws FunctionException;

  String getHeader(String value) throws FunctionException;

  void setName(String value) throws FunctionException;

  void setResultSet(String name, ColumnMetadata value) throws FunctionException;

  void execute(String sql, ColumnMetadata accessor, Handler2 handler2) throws FunctionException;

  void execute(String sql, ColumnMetadata accessor, Handler2 handler2, ColumnMetadata entries) throws FunctionException;

  void execute(String sql, ColumnMetadata accessor, Handler2 handler2, ColumnMetadata entries, ColumnMetadata entries2) throws FunctionException;

  ColumnMetadata[] getRows(String table, ColumnMetadata entries) throws FunctionException;

  Object getAttribute(String attributeName);

  ColumnMetadata[] query(String table, ColumnMetadata entries, ColumnMetadata entries2) throws FunctionException;

  void run(CompiledScript compiledScript) throws FunctionException;

  void run(CompiledScript compiledScript, ColumnMetadata accessor) throws FunctionException;

  void run(CompiledScript compiledScript, ColumnMetadata accessor, Handler2 handler2) throws FunctionException;

  void run(CompiledScript compiledScript, ColumnMetadata accessor, Handler2 handler2, ColumnMetadata entries) throws FunctionException;

  ColumnMetadata[] getScriptRows(CompiledScript compiledScript, ColumnMetadata accessor) throws FunctionException;

  ColumnMetadata[] runQuery(CompiledScript compiledScript, ColumnMetadata accessor, ColumnMetadata entries) throws FunctionException;

  ColumnMetadata newItem();

  /** The info document of the script being run. */
  String getScriptInfo() throws FunctionException;
}
