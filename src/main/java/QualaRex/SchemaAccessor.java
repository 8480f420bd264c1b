/*
 * Defines what a running script can do with its host: read the request, response and headers, read
 * inputs and write output values, push output rows, run SQL or compiled scripts through a handler,
 * and reach files and registered services. Every default method forwards to another member of this
 * interface, mostly an abstract one, or otherwise through getInputCount. An implementation
 * therefore supplies the abstract members and gets every alias with matching behaviour. Overriding
 * an alias changes only that name, not the member it forwards to.
 */
package QualaRex;

public interface SchemaAccessor {
  ColumnMetadata getRequest();

  ColumnMetadata getResponse();

  ColumnMetadata getHeaders();

  int getIntParameter(String paramName) throws FunctionException;

  String getInput(String paramName) throws FunctionException;

  /**
   * The index aliases further down, getIndexedInput, getIndexedValue, getValueAt, getValue with an
   * int and getIndexedConfig, all end here.
   */
  String getInputAt(String paramName, int index) throws FunctionException;

  void setOutput(String paramName, String value) throws FunctionException;

  void setParameterAt(String paramName, String value, int index) throws FunctionException;

  void removeParameter(String paramName) throws FunctionException;

  ColumnMetadata getParameters();

  /**
   * pushOutput is the single target of seven row aliases below, including flush and commit, so
   * those two push a row rather than only flushing or committing.
   */
  void pushOutput() throws FunctionException;

  void setHeader(String name, String value) throws FunctionException;

  String getHeader(String value) throws FunctionException;

  void setName(String value) throws FunctionException;

  void setResultSet(String name, ColumnMetadata value) throws FunctionException;

  /**
   * The three execute overloads differ only in how many extra ColumnMetadata arguments follow the
   * handler, and none of them has a default body.
   */
  void execute(String sql, ColumnMetadata accessor, Handler2 handler) throws FunctionException;

  void execute(String sql, ColumnMetadata accessor, Handler2 handler, ColumnMetadata entries) throws FunctionException;

  void execute(String sql, ColumnMetadata accessor, Handler2 handler, ColumnMetadata entries, ColumnMetadata entries2) throws FunctionException;

  ColumnMetadata[] getRows(String table, ColumnMetadata entries) throws FunctionException;

  Object getAttribute(String attributeName);

  ColumnMetadata[] query(String table, ColumnMetadata entries, ColumnMetadata entries2) throws FunctionException;

  /**
   * Likewise, the four run overloads add an accessor, a handler and then entries, one argument at
   * a time.
   */
  void run(CompiledScript compiledScript) throws FunctionException;

  void run(CompiledScript compiledScript, ColumnMetadata accessor) throws FunctionException;

  void run(CompiledScript compiledScript, ColumnMetadata accessor, Handler2 handler) throws FunctionException;

  void run(CompiledScript compiledScript, ColumnMetadata accessor, Handler2 handler, ColumnMetadata entries) throws FunctionException;

  ColumnMetadata[] getScriptRows(CompiledScript compiledScript, ColumnMetadata accessor) throws FunctionException;

  ColumnMetadata[] runQuery(CompiledScript compiledScript, ColumnMetadata accessor, ColumnMetadata entries) throws FunctionException;

  ColumnMetadata newItem();

  /** The info document of the script being run. */
  String getScriptInfo() throws FunctionException;

  /** The input item of the operation (the attributes getInput reads). */
  AttributeItem getInputs();

  /** The output item (the attributes setOutput writes, pushOutput hands on as a row). */
  AttributeItem getCurrentItem();

  ColumnMetadata getParams();

  /** A service the host registered for the request (file.service, http.service ...), or null. */
  Object getService(String name);

  /** The path of the file, resolved against the folder of the script being run. */
  String resolvePath(String path) throws FunctionException;

  /** The text of the file at the (resolved) path. */
  String readFileContent(String path) throws FunctionException;

  /** The bytes of the file at the (resolved) path. */
  byte[] readFileBytes(String path) throws FunctionException;

  /** Output names without a prefix are also read under this prefix. */
  void setPrefix(String prefix) throws FunctionException;

  /** Sets the title and description of the output item and pushes it. */
  void publishFeed(String title, String description) throws FunctionException;

  // The callers name the same accessors in other words too; these forward to the members above.

  default String getParameter(String paramName) throws FunctionException { return getInput(paramName); }

  /**
   * getParameter, getParam, getValue, get, getProperty and getConfig with a String all return
   * getInput's result unchanged and share its exceptions.
   */
  default String getParam(String paramName) throws FunctionException { return getInput(paramName); }

  default String getValue(String paramName) throws FunctionException { return getInput(paramName); }

  default String get(String paramName) throws FunctionException { return getInput(paramName); }

  default String getProperty(String paramName) throws FunctionException { return getInput(paramName); }

  default String getConfig(String paramName) throws FunctionException { return getInput(paramName); }

  default String getIndexedInput(String paramName, int index) throws FunctionException { return getInputAt(paramName, index); }

  default String getIndexedValue(String paramName, int index) throws FunctionException { return getInputAt(paramName, index); }

  default String getValueAt(String paramName, int index) throws FunctionException { return getInputAt(paramName, index); }

  /**
   * This getValue overload differs from the one-argument getValue only by the int, which switches
   * it to the indexed read.
   */
  default String getValue(String paramName, int index) throws FunctionException { return getInputAt(paramName, index); }

  default String getIndexedConfig(String paramName, int index) throws FunctionException { return getInputAt(paramName, index); }

  default AttributeItem getItems() { return getInputs(); }

  /**
   * The no-argument getConfig returns the whole input item, while getConfig(String) returns one
   * input value.
   */
  default AttributeItem getConfig() { return getInputs(); }

  default AttributeItem getSchema() { return getInputs(); }

  /**
   * getFilter gives the output item, not the input item that getItems, getConfig and getSchema
   * return.
   */
  default AttributeItem getFilter() { return getCurrentItem(); }

  /**
   * Counts come from the input item's countValues. The four count aliases below all call this
   * default, so overriding it changes them too.
   */
  default int getInputCount(String paramName) throws FunctionException { return getInputs().countValues(paramName); }

  default int inputCount(String paramName) throws FunctionException { return getInputCount(paramName); }

  default int getValueCount(String paramName) throws FunctionException { return getInputCount(paramName); }

  default int countParam(String paramName) throws FunctionException { return getInputCount(paramName); }

  default int countValues(String paramName) throws FunctionException { return getInputCount(paramName); }

  default void setValue(String paramName, String value) throws FunctionException { setOutput(paramName, value); }

  default void putValue(String paramName, String value) throws FunctionException { setOutput(paramName, value); }

  default void storeValue(String paramName, String value) throws FunctionException { setOutput(paramName, value); }

  default void put(String paramName, String value) throws FunctionException { setOutput(paramName, value); }

  default void setProperty(String paramName, String value) throws FunctionException { setOutput(paramName, value); }

  /**
   * setAttribute writes an output value, exactly as setValue, putValue, storeValue, put and
   * setProperty do.
   */
  default void setAttribute(String paramName, String value) throws FunctionException { setOutput(paramName, value); }

  /**
   * The argument order matches setParameterAt: name, then value, then index.
   */
  default void setIndexedOutput(String paramName, String value, int index) throws FunctionException { setParameterAt(paramName, value, index); }

  default void pushRow() throws FunctionException { pushOutput(); }

  default void nextRow() throws FunctionException { pushOutput(); }

  default void writeRow() throws FunctionException { pushOutput(); }

  default void emitRow() throws FunctionException { pushOutput(); }

  default void endRow() throws FunctionException { pushOutput(); }

  default void flush() throws FunctionException { pushOutput(); }

  default void commit() throws FunctionException { pushOutput(); }

  /**
   * Example: pushItem("t", "d") behaves as publishFeed("t", "d").
   */
  default void pushItem(String title, String description) throws FunctionException { publishFeed(title, description); }

  /**
   * resolveFile forwards to resolvePath and readFile forwards to readFileContent; no alias
   * forwards to readFileBytes.
   */
  default String resolveFile(String path) throws FunctionException { return resolvePath(path); }

  default String readFile(String path) throws FunctionException { return readFileContent(path); }
}
