package QualaRex;

import java.util.Vector;

/**
 * Performs an operation for a request/response.  The operation can be an inline script or it can be a call to a named operation.
 * 
 */
public class RsbOperation implements ResponseHandler2 {
  /**
   * Null for an operation given by name until it is looked up in a RequestContext.
   */
  private CompiledScript source;
  private String operationId;
  private String operationName;
  private String sourceText = "";
  private String prefix = "";
  /**
   * Arguments parsed from the query string; writeResponse replaces this object on every call.
   */
  private AttributeItem context = new AttributeItem();
  private OperationInfo result = null;

  //----------------------------------------------------------------------
  /**
    Operation given by name.
  */
  public RsbOperation(String sourceText) throws FunctionException {
    super();
    this.sourceText = sourceText;
    String[] op = new String[1];
    // op[0] receives the operation name parsed out of sourceText.
    FileUtil2.parseQueryString(sourceText, context, op);
    operationId = op[0];
    operationName = operationId;
  }

  //----------------------------------------------------------------------
  /**
    Inline script operation
  */
  public RsbOperation(CompiledScript comp) throws FunctionException {
    this.source = comp;
    operationId = FileUtil2.getClassName(comp);
    operationName = "RSBOperation";
  }

  //----------------------------------------------------------------------
  public OperationInfo readResponse(RequestContext scb) throws FunctionException {
    if (source == null) {
      // Looked up once; later calls reuse the cached script.
      source = scb.findOperation(operationId);
    }
    // The formatter is built once and cached, so later calls ignore any change to the script body.
    if (result == null) {
      result = new OperationInfo(operationName);
      String body = source.getBody();
      if (body != null) {
        result.parseString(body);
      }
    }
    return result;
  }

  //----------------------------------------------------------------------
  public void setLocation(String src) {
    prefix = src;
  }

  //----------------------------------------------------------------------
  public void writeResponse(RequestContext context, boolean async) throws FunctionException {
    this.context = new AttributeItem();
    if (source == null) {
      source = context.findOperation(operationId);
    }
    // Query arguments of an operation given by name are parsed again on every call, with the
    // location prefix appended to the text.
    if (!FileUtil2.isEmpty(sourceText)) {
      FileUtil2.parseQueryString(sourceText + prefix, this.context, (String[]) null);
    }
    executeOperation(source, context);
  }

  //----------------------------------------------------------------------
  private void executeWith(CompiledScript operation, RsbRequest request) throws FunctionException {
    int index = Connection3.indexOfKey(operation);
    // a registered operation replays each of its stored entries
    if (index != -1) {
      // Each stored entry is copied into the params and saved in order, so one response is
      // produced per entry.
      Connection3.setResult(new Arguments(((Arguments) request.getOutputs()).getItem().select("*", true)), index);
      ColumnMetadata[] cascade = Connection3.getArrays(index);
      for (int i=0; i<cascade.length; i++) {
        request.getParams().copyFrom(cascade[i]);
        request.pushOutput();
      }

    } else {
      operation.execute(request);
      
    }
    
  }

  //----------------------------------------------------------------------
  public void executeOperation(CompiledScript code, RequestContext scb) throws FunctionException {
    if (result == null) {
      result = new OperationInfo(operationName);
      String body = code.getBody();
      if (body != null) {
        result.parseString(body);
      }
    }
    // In "info" mode the formatter describes itself and nothing is executed.
    if (scb.options.mode != null && scb.options.mode.equals("info")) {
      result.writeResponse(scb);
    } else {
      AttributeItem localCtx;
      context.addAll(scb.getInput());
      localCtx = result.buildResultItem(context, scb);

      String path;
      // In non-strict mode the full input context is merged into the result item, not only the
      // declared fields.
      if (!result.strict) {
        localCtx.addAll(context);
      }
      
      Arguments res = new Arguments(localCtx);
      Arguments args = new Arguments(scb.getArguments());
      Arguments props = new Arguments(scb.getProperties());
      AttributeItem headers = scb.getProperties();

      // if some base object to mount
      path = result.getRootPrefix();
      if (!FileUtil2.isEmpty(path)) {
        args.mount(path);
      }
      
      try {
        // "_path" is set only for the call below and is removed in finally, even when the call
        // throws.
        headers.setValueRaw("_path", ((String) scb.pathStack.peek()));
        executeWith(code, new RsbRequest(scb, res, args, props, scb.getCallback()));

      } catch (Exception e) {
        if (e instanceof SourceLocatedException) {
          throw (SourceLocatedException) e;
        } else if (e instanceof ReadOnlyItemException) {
          throw (ReadOnlyItemException) e;
        } else if (e instanceof FunctionException) {
          // A FunctionException that already names a function is passed on as is. Otherwise it is
          // renamed after this operation, in colon form.
          if (((FunctionException) e).getFunctionName() != null && ((FunctionException) e).getFunctionName().length() != 0) {
            throw (FunctionException) e;
          } else {
            throw new FunctionException(FileUtil2.toColonName(operationId), ((FunctionException) e).getMessage(), ((FunctionException) e).getDetail());
          }
        } else {
          throw new FunctionException(FileUtil2.toColonName(operationId), e.getMessage(), FileUtil2.getStackTraceString(e));
        }
      } finally {
        headers.putValues("_path", (Vector) null);
      }
    }
    
  }
  
}
