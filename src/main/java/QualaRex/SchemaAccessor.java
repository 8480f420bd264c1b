package QualaRex;

public interface SchemaAccessor {
  ResponseAccessor getRequest();

  ResponseAccessor getResponse();

  ResponseAccessor getHeaders();

  int getIntParameter(String paramName) throws FunctionException;

  String getParameter(String paramName) throws FunctionException;

  String getParameterAt(String paramName, int index) throws FunctionException;

  void setParameter(String paramName, String value) throws FunctionException;

  void setParameterAt(String paramName, String value, int index) throws FunctionException;

  void removeParameter(String paramName) throws FunctionException;

  ResponseAccessor getParameters();

  void flush() throws FunctionException;

  void setHeader(String name, String value) throws FunctionException;

  String getHeader(String value) throws FunctionException;

  void setName(String value) throws FunctionException;

  void setResultSet(String name, ResponseAccessor value) throws FunctionException;

  void execute(String sql, ResponseAccessor accessor, Handler2 handler2) throws FunctionException;

  void execute(String sql, ResponseAccessor accessor, Handler2 handler2, ResponseAccessor entries) throws FunctionException;

  void execute(String sql, ResponseAccessor accessor, Handler2 handler2, ResponseAccessor entries, ResponseAccessor entries2) throws FunctionException;

  ResponseAccessor[] getRows(String table, ResponseAccessor entries) throws FunctionException;

  Object getAttribute(String attributeName);

  ResponseAccessor[] query(String table, ResponseAccessor entries, ResponseAccessor entries2) throws FunctionException;

  void run(CompiledScript compiledScript) throws FunctionException;

  void run(CompiledScript compiledScript, ResponseAccessor accessor) throws FunctionException;

  void run(CompiledScript compiledScript, ResponseAccessor accessor, Handler2 handler2) throws FunctionException;

  void run(CompiledScript compiledScript, ResponseAccessor accessor, Handler2 handler2, ResponseAccessor entries) throws FunctionException;

  ResponseAccessor[] getScriptRows(CompiledScript compiledScript, ResponseAccessor accessor) throws FunctionException;

  ResponseAccessor[] runQuery(CompiledScript compiledScript, ResponseAccessor accessor, ResponseAccessor entries) throws FunctionException;
}
