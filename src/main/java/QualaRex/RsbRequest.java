/*
 * Gives scripts one object for reading their input, writing output fields and headers, and
 * invoking other operations through a RequestContext. Reads go to outputs, field writes go to
 * params and header calls go to extras. Call overloads that take an input item forward to a
 * version taking both an operation name and a script; that version supplies empty items for null
 * arguments and checks their kinds before calling the context. runRequest runs a FeedCache for the
 * current script and splits the resulting items between extras and the returned array.
 */
package QualaRex;

import java.util.Vector;

/**
 * Script-facing wrapper over a RequestContext: holds the host's params, output and extras items as
 * Arguments and forwards calls to the host.
 */
public class RsbRequest implements RequestWrapper {

  /**
   * Receives the params item in pushOutput; it comes from the context or from the five-argument
   * constructor.
   */
  private Callback3 saver = null;

  private RequestContext context = null;

  /**
   * Wraps the context's output item and serves the value reads (getInput, getOutputInt,
   * getIntParameter and the like); neither constructor marks it as output.
   */
  private Arguments outputs = null;
  /**
   * Header-style item marked as output: setHeader, getHeader and setName use it, and runRequest
   * adds the first feed item to it.
   */
  private Arguments extras = null;
  /**
   * Target of field writes, marked as output so it can also be passed as an output item to call;
   * pushOutput hands its item to saver.
   */
  private Arguments params = null;

  private final static String OPERATION_REQUIRED = "The operation must be specified.";

  // construct with context
  public RsbRequest (RequestContext c) {
    // Each item is wrapped only when the context supplies one; a missing item leaves its field
    // null, and a later method that uses that field throws NullPointerException.
    context = c;
    AttributeItem b = c.getParamsItem();
    if (b != null) {
      params = new Arguments(b);
      params.setOutput(true);
    }
    b = c.getOutputItem();
    if (b != null) {
      outputs = new Arguments(b);
    }
    b = c.getExtrasItem();
    if (b != null) {
      extras = new Arguments(b);
      extras.setOutput(true);
    }
    saver = c.getSaver();
  }

  // construct with provided items
  public RsbRequest (RequestContext c, Arguments output, Arguments p, 
      Arguments e, Callback3 s) {
    // p and e must be non-null because setOutput is called on both; output may be null only if no
    // read method is used afterwards.
    context = c;
    params = p;
    params.setOutput(true);
    outputs = output;
    extras = e;
    extras.setOutput(true);
    saver = s;
  }

  public void setValue (String input, String output) 
      throws FunctionException {
    params.setValue(input, output);
  }

  // synchronous call through context
  public void call (String op) throws FunctionException {
    // Runs the named operation with no input, callback or output items; unlike the overloads that
    // take an input item, no empty input is created.
    if (op == null) throw new FunctionException ("rsb:call", OPERATION_REQUIRED);
    context.call(op, null, null, null, null);
  }

  public void call (CompiledScript s) throws FunctionException {
    if (s == null) throw new FunctionException ("rsb:call", OPERATION_REQUIRED);
    context.call(s, null, null, null, null);
  }

  public void callAsync (String op)
      throws FunctionException {
    callAsync (op, (ColumnMetadata) null);
  }

  // name-less call
  public void call (CompiledScript p, ColumnMetadata i) throws FunctionException {
    call (null, p, i);
  }

  public void callAsync (String op, ColumnMetadata i)
      throws FunctionException {
    // A null input reaches context.callAsync as a null item; no empty item is substituted as in
    // the synchronous calls.
    if (op == null) throw new FunctionException ("rsb:callasync", OPERATION_REQUIRED);
    AttributeItem ii = null;
    if (i !=  null) {
      // The cast assumes every non-null ColumnMetadata is an Arguments; any other implementation
      // raises ClassCastException rather than a FunctionException.
      ii = ((Arguments) i).getItem();
    }
    context.callAsync(op, ii);
  }

  // synchronous calls through context
  public void call (String op, ColumnMetadata i) 
      throws FunctionException {
    call (op, (CompiledScript) null, i);
  }

  public void call (String op, CompiledScript s, ColumnMetadata i) 
      throws FunctionException {
    // Either an operation name or a compiled script is enough; when both are given, the name is
    // used below.
    if (op == null && s == null) throw new FunctionException ("rsb:call", OPERATION_REQUIRED);
    // A null input becomes a fresh empty item, so the context gets an empty item instead of null.
    if (i == null) {
      i = new Arguments(new AttributeItem());
    }
    // Only an Arguments carries the AttributeItem the context needs; any other ColumnMetadata is
    // rejected with a FunctionException.
    if (i instanceof Arguments) {
      Arguments a = (Arguments) i;
      if (op != null) {
        context.call(op, a.getItem(), null, null, null);
      } else {
        context.call(s, a.getItem(), null, null, null);
      }
    } else {
      throw new FunctionException ("rsb:call", "The input item used with the call is not a valid Feedline item.");
    }
  }

  // not implemented
  public void callAsyncUnsupported (String op, ColumnMetadata i, Handler2 cb) 
    throws FunctionException {
    // Always throws; the function name in this error is empty, unlike the rsb:call errors.
    throw new FunctionException ("", "Not implemented.");
  }

  public void call (String op, ColumnMetadata i, Handler2 cb) 
      throws FunctionException {
    call (op, null, i, cb);
  }

  public void call (CompiledScript p, ColumnMetadata i, Handler2 cb) 
      throws FunctionException {
    call (null, p, i, cb);
  }

  public void call (String op, CompiledScript s, ColumnMetadata i, Handler2 cb) 
      throws FunctionException {
    Arguments a = null;
    Arguments output = null;

    if (op == null && s == null) throw new FunctionException ("rsb:call", OPERATION_REQUIRED);
    if (i == null) {
      i = new Arguments(new AttributeItem());
    }
    if (i instanceof Arguments) {
      a = (Arguments) i;
      // The handler is wrapped even when cb is null, and the wrapper, not cb itself, is passed to
      // the context.
      CallbackWrapper cbw = new CallbackWrapper(cb);
      if (op != null) {
        context.call(op, a.getItem(), cbw, null, null);
      } else {
        context.call(s, a.getItem(), cbw, null, null);
      }
    } else {
      throw new FunctionException("rsb:call", "The input item used with the call is not a valid Feedline item.");
    }
  }

  // not implemented
  public void callAsyncUnsupported (String op, ColumnMetadata i, Handler2 cb, ColumnMetadata o) 
    throws FunctionException {
    throw new FunctionException ("", "Not implemented.");
  }

  public void call (String op, ColumnMetadata i, Handler2 cb, ColumnMetadata o)
      throws FunctionException {
    call (op, null, i, cb, o);
  }

  public void call (CompiledScript s, ColumnMetadata i, Handler2 cb, ColumnMetadata o)
      throws FunctionException {
    call (null, s, i, cb, o);
  }

  public void call (String op, CompiledScript s, ColumnMetadata i, Handler2 cb, ColumnMetadata o)
      throws FunctionException {
    Arguments a = null;
    Arguments output = null;

    if (op == null && s == null) throw new FunctionException ("rsb:call", OPERATION_REQUIRED);
    if (i == null) {
      i = new Arguments(new AttributeItem());
    }
    // A missing output item is created already marked as output, so it passes the isOutput check
    // below.
    if (o == null) {
      o = new Arguments(new AttributeItem());
      ((Arguments) o).setOutput(true);
    }
    if (i instanceof Arguments) {
      a = (Arguments) i;
      if (o instanceof Arguments) {
        output = (Arguments) o;
        // An Arguments whose isOutput is false cannot receive results; items from newItem or
        // newEmptyItem, and the params item, are marked as output and pass.
        if (!output.isOutput()) {
          throw new FunctionException("rsb:call", "Input item cannot be used as an output item for another operation.");
        }
        Vector v = null;
        CallbackWrapper cbw = new CallbackWrapper(cb);
        if (op != null) {
          context.call(op, a.getItem(), cbw, output.getItem(), null);
        } else {
          context.call(s, a.getItem(), cbw, output.getItem(), null);
        }
      } else {
        throw new FunctionException("rsb:call", "The input item used with the call is not a valid Feedline item.");
      }
    } else {
      throw new FunctionException("rsb:call", "The input item used with the call is not a valid Feedline item.");
    }
  }


  // not implemented
  public void callAsyncUnsupported (String op, ColumnMetadata i, Handler2 cb, ColumnMetadata o, ColumnMetadata p) 
    throws FunctionException {
    throw new FunctionException ("", "Not implemented.");
  }

  public void call (String op, ColumnMetadata i, Handler2 cb, ColumnMetadata o, ColumnMetadata p)
      throws FunctionException {
    call (op, null, i, cb, o, p);
  }

  public void call (CompiledScript s, ColumnMetadata i, Handler2 cb, ColumnMetadata o, ColumnMetadata p)
      throws FunctionException {
    call (null, s, i, cb, o, p);
  }


  public void call (String op, CompiledScript s, ColumnMetadata i, Handler2 cb, ColumnMetadata o, ColumnMetadata p) 
      throws FunctionException {
    Arguments a = null;
    Arguments output = null;
    Arguments output2 = null;

    if (op == null && s == null) {
      throw new FunctionException ("rsb:call", OPERATION_REQUIRED);
    }
    if (i == null) {
      i = new Arguments(new AttributeItem());
    }
    if (o == null) {
      o = new Arguments(new AttributeItem());
      ((Arguments) o).setOutput(true);
    }
    if (p == null) {
      p = new Arguments(new AttributeItem());
      ((Arguments) p).setOutput(true);
    }
    // The same rules apply as in the four-argument version, now to both o and p; the kinds of all
    // three items are checked before either isOutput flag, so a wrong type is reported ahead of a
    // wrong role.
    if (!(i instanceof Arguments)) {
      throw new FunctionException ("rsb:call", "The input item used with the call is not a valid Feedline item.");
    }
    a = (Arguments) i;
    if (!(o instanceof Arguments)) {
      throw new FunctionException ("rsb:call", "The input item used with the call is not a valid Feedline item.");
    }
    output = (Arguments) o;
    if (!(p instanceof Arguments)) {
      throw new FunctionException ("rsb:call", "The input item used with the call is not a valid Feedline item.");
    }
    output2 = (Arguments) p;
    if (!output.isOutput()) {
      throw new FunctionException ("rsb:call", "Input item cannot be used as an output item for another operation.");
    }
    if (!output2.isOutput()) {
      throw new FunctionException ("rsb:call", "Input item cannot be used as an output item for another operation.");
    }

    Vector v = null;
    CallbackWrapper cbw = new CallbackWrapper(cb);
    if (op != null) {
      context.call(op, a.getItem(), cbw, output.getItem(), output2.getItem());
    } else {
      context.call(s, a.getItem(), cbw, output.getItem(), output2.getItem());
    }

  }

  /**
   * Removes the named field from params; pushOutput passes "*" here after every save attempt.
   */
  public void closeOutput (String output) throws FunctionException {
    params.remove(output);
  }

  /**
   * A fresh item marked as output, usable as the o or p argument of the call overloads.
   */
  public ColumnMetadata newEmptyItem ()  {
    AttributeItem i = new AttributeItem();
    Arguments r = new Arguments(i);
    r.setOutput(true);
    return r;
  }

  public ColumnMetadata mergeItems(ColumnMetadata[] i_list) throws FunctionException {
    AttributeItem item = new AttributeItem();
    if (i_list != null) {
      Vector vec = new Vector();
      for (int i = 0; i < i_list.length; i++) {
        if (i_list[i] != null) {
          vec.add(i_list[i]);
        }
      }
    }
    Arguments r = new Arguments(item);
    r.setOutput(true);
    return r;
  }

  public RequestContext getContext() {
    return context;
  }

  /**
   * Runs the named operation as a FeedCache under the script name on top of context.scriptNames,
   * without an output item; runRequest decides how the results are split.
   */
  public ColumnMetadata[] invokeWithInput(String op, ColumnMetadata input) throws FunctionException {
    return runRequest(new FeedCache(context, (String) context.scriptNames.peek(), op), input, null);
  }

  public ColumnMetadata[] invokeWithIO(String op, ColumnMetadata input, ColumnMetadata output) throws FunctionException {
    return runRequest(new FeedCache(context, (String) context.scriptNames.peek(), op), input, output);
  }

  public String getInput (String s) throws FunctionException {
    return outputs.getValue(s);
  }

  public String getInputAt (String item, int position) throws FunctionException {
    return outputs.getValue(item, position);
  }

  public int getOutputInt (String s) throws FunctionException {
    return outputs.getInt(s);
  }

  public ColumnMetadata getOutputs () {
    return outputs;
  }

  public ColumnMetadata getExtras () {
    return extras;
  }

  public ColumnMetadata getParams () {
    return params;
  }

  /**
   * Null passes through as null; other values are resolved relative to the context by FileUtil2.
   */
  public String resolveValue (String s) throws FunctionException {
    if (s == null) {
      return null;
    } else {
      return FileUtil2.resolveContextPath(context, s);
    }
  }

  /**
   * When cloneOnSave is set, saver receives the item returned by AttributeItem.cloneItem instead
   * of the params item itself. The finally block calls closeOutput("*") whether or not saving
   * succeeds.
   */
  public void pushOutput () throws FunctionException {
    try {
      AttributeItem i = params.getItem();
      if (context.settings.cloneOnSave) {
        i = AttributeItem.cloneItem(i, true);
      }
      saver.process(context, i);
    } finally {
      closeOutput("*");
    }
  }

  /**
   * The title and description are written to params right before the save, so they travel with the
   * item that pushOutput hands to saver.
   */
  public void publishFeed(String title, String description) throws FunctionException {
    params.setField("rss:title", title);
    params.setField("rss:description", description);
    pushOutput();
  }

  public void setOutput(String n, String v) throws FunctionException {
    params.setField(n, v);
  }

  public void setIndexedField(String field, String value, int index) throws FunctionException {
    params.setIndexedField(field, value, index);
  }

  public Object getVariable (String name) {
    return context.getVariable(name);
  }

  public ColumnMetadata[] invokeItem(CompiledScript run, ColumnMetadata input) throws FunctionException {
    return runRequest(new FeedCache(context, (String) context.scriptNames.peek(), run), input, null);
  }


  public ColumnMetadata[] invokeItemIO(CompiledScript run, ColumnMetadata input, ColumnMetadata output) throws FunctionException {
    return runRequest(new FeedCache(context, (String) context.scriptNames.peek(), run), input, output);
  }

  /**
   * Runs the request in write mode. A given input is pushed onto the context and popped in
   * finally, which keeps the input stack balanced even when the request fails. Without an output
   * item the cache updates itself and the first resulting item goes to extras; with one, results
   * load into that item and extras is left alone. Only items after the first are returned: with
   * three items the array holds items 1 and 2, and with one or none it is empty. A non-Arguments
   * input or output makes the cast throw ClassCastException.
   */
  private ColumnMetadata[] runRequest(FeedCache request, ColumnMetadata input, ColumnMetadata output) throws FunctionException {

    ColumnMetadata[] response = new ColumnMetadata[0];
    request.updateMode = FeedCache.MODE_WRITE;

    try {
      if (input != null) {
        request.appendQuery = true;
        context.pushInput(((Arguments) input).getItem());
      } else {
        request.appendQuery = false;
      }

      if (output == null) {
        request.update(context);
      } else {
        request.loadFeed(context, ((Arguments) output).getItem());
      }

      // copy the feed to the extras...
      Vector r = request.getItems();
      if (r != null && r.size() > 1) {
        if (output == null) {
          extras.addItem(new Arguments((AttributeItem) r.get(0)));
        }
        response = new ColumnMetadata[r.size() - 1];
        for (int i = 1; i < r.size(); i++) {
          response[i - 1] = new Arguments((AttributeItem) r.elementAt(i));
        }
      }
    } finally {
      if (input != null) context.popInput();
    }
    return response;
  }

  // SchemaAccessor: the input, output and extras items under their accessor names

  public ColumnMetadata getRequest() {
    // The accessor names map onto the fields crosswise: getRequest returns outputs, getResponse
    // and getParameters both return params, and getHeaders returns extras.
    return outputs;
  }

  public ColumnMetadata getResponse() {
    return params;
  }

  public ColumnMetadata getHeaders() {
    return extras;
  }

  public ColumnMetadata getParameters() {
    return params;
  }

  /**
   * Reads from outputs, whereas setParameterAt and removeParameter write to params.
   */
  public int getIntParameter(String name) throws FunctionException {
    return outputs.getInt(name);
  }

  public void setParameterAt(String name, String value, int index) throws FunctionException {
    setIndexedField(name, value, index);
  }

  public void removeParameter(String name) throws FunctionException {
    params.remove(name);
  }

  public void setHeader(String name, String value) throws FunctionException {
    extras.setField(name, value);
  }

  public String getHeader(String name) throws FunctionException {
    return extras.getValue(name);
  }

  /**
   * Writes rss:title into extras; publishFeed writes the same field into params instead.
   */
  public void setName(String value) throws FunctionException {
    extras.setField("rss:title", value);
  }

  public void setResultSet(String name, ColumnMetadata value) throws FunctionException {
    // value must be an Arguments, or the cast below throws ClassCastException; the named context
    // item is reset before the copy into it.
    AttributeItem item = context.getItem(name);
    item.resetAttribute(null);
    item.assignFrom(((Arguments) value).getItem(), false);
  }

  /**
   * execute, run, getRows, query, getScriptRows and runQuery are aliases that forward directly to
   * the matching call or invoke methods.
   */
  public void execute(String op, ColumnMetadata input, Handler2 cb) throws FunctionException {
    call(op, input, cb);
  }

  public void execute(String op, ColumnMetadata input, Handler2 cb, ColumnMetadata output) throws FunctionException {
    call(op, input, cb, output);
  }

  public void execute(String op, ColumnMetadata input, Handler2 cb, ColumnMetadata output, ColumnMetadata extra) throws FunctionException {
    call(op, input, cb, output, extra);
  }

  public ColumnMetadata[] getRows(String op, ColumnMetadata input) throws FunctionException {
    return invokeWithInput(op, input);
  }

  public ColumnMetadata[] query(String op, ColumnMetadata input, ColumnMetadata output) throws FunctionException {
    return invokeWithIO(op, input, output);
  }

  public Object getAttribute(String name) {
    // Looks the name up in context.resources, not in the context variables that getVariable reads.
    return context.resources.get(name);
  }

  public void run(CompiledScript script) throws FunctionException {
    call(script);
  }

  public void run(CompiledScript script, ColumnMetadata input) throws FunctionException {
    call(script, input);
  }

  public void run(CompiledScript script, ColumnMetadata input, Handler2 cb) throws FunctionException {
    call(script, input, cb);
  }

  public void run(CompiledScript script, ColumnMetadata input, Handler2 cb, ColumnMetadata output) throws FunctionException {
    call(script, input, cb, output);
  }

  public ColumnMetadata[] getScriptRows(CompiledScript script, ColumnMetadata input) throws FunctionException {
    return invokeItem(script, input);
  }

  public ColumnMetadata[] runQuery(CompiledScript script, ColumnMetadata input, ColumnMetadata output) throws FunctionException {
    return invokeItemIO(script, input, output);
  }

  // RequestWrapper

  public void runScript(String path) throws FunctionException {
    // The script runs against this request's context. A bare file name has no parent, so
    // File.getParent returns null, and that null is passed as the directory.
    Rsb script = new Rsb(null);
    java.io.File file = new java.io.File(path);
    script.setSource(file.getParent(), file.getName(), null, null, null);
    script.run(context);
  }


  public ColumnMetadata newItem() {
    return newEmptyItem();
  }

  public String getScriptInfo() throws FunctionException {
    // Returns an empty string when there is no current script or when the script reports no usage
    // information.
    OperationInfo info = (context.script == null) ? null : context.script.getUsage();
    return (info == null) ? "" : info.toInfoXml();
  }

  public AttributeItem getInputs() {
    return outputs.getItem();
  }

  public AttributeItem getCurrentItem() {
    return params.getItem();
  }

  public Object getService(String name) {
    return context.getService(name);
  }

  public String resolvePath(String path) throws FunctionException {
    return resolveValue(path);
  }

  public String readFileContent(String path) throws FunctionException {
    return StringUtil.readTextFile(resolvePath(path));
  }

  public byte[] readFileBytes(String path) throws FunctionException {
    try {
      return StringUtil.readAllBytes(new java.io.FileInputStream(resolvePath(path)));
    } catch (java.io.IOException e) {
      // Read failures become a FunctionException that names the path as given, before resolution.
      throw new FunctionException("rsb:call", "Could not read the file " + path + ": " + e.getMessage());
    }
  }

  public void setPrefix(String prefix) throws FunctionException {
    params.mount(prefix);
  }
}
