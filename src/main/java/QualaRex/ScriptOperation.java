package QualaRex;

/**
 *  Calls a script based operation.
 */
public class ScriptOperation implements CompiledScript, Callback3
{ 
  private Callback3 owner = null;
  private RequestContext requestContext = null;
    
  private AttributeItem inputs = null;
  private AttributeItem outputs = null;
  private AttributeItem fields = null;
  private ResourceEntry page = null;
      
  /**
   * Constructs the ScriptOperation object.
   */
  public ScriptOperation()
  {
  }
  
  /**
   * Used to execute a script based operation.
   * @param referenceFile The Rsb file that contains the operation.
   * @param operationName The name of the operation to be executed. 
   * @throws FunctionException Is thrown when the operation could not be found.
   */
  public ScriptOperation(String referenceFile, String operationName) throws FunctionException
  {
    // Non-strict compile; only a connector root is searched for the operation.
    RsbCompiler compiler = new RsbCompiler(referenceFile); 
    compiler.strict = false;
    compiler.compile();
    
    if (compiler.root instanceof RsbConnectorElement)
    {
      // Check out the subelements to find out if there is an operation with that
      // name in there.
      //
      
      ResourceEntry op;
      
      for (int i=0;i<compiler.root.children.size();i++)
      {
        op = (ResourceEntry)compiler.root.children.elementAt(i);
          
        if (op.operation.equals(operationName))
        {
          OperationInfo pi = op.getPage();
          // Change the name of the operation to namespace.operationname
          // to ensure that it does not conflict with any local operation.
          String pageName = pi.name;
          // Replaces the last dotted segment with the operation name, for example "ns.page" with
          // operation "get" becomes "ns.get".
          int pos = pageName.lastIndexOf('.');
          if (pos!=-1) 
          {
            pageName = pageName.substring(0, pos);
          }
          pi.name = pageName + "." + op.operation;
          
          this.page = op;  
          break;
        }
      }
    }
    
    // Reached both when the root is not a connector and when no child has a matching name.
    if (this.page==null)
    {
      throw new FunctionException("rsb:script_operation_not_found", "Operation '"+operationName + 
        "' could not be found in " + referenceFile+".");
    }

  }
      
  /**
   * Script based operations can not be run this way.
   * @param requestContext The RequestContext object that contains 
   * the inputs and outputs for the operation.
   * @throws FunctionException Is thrown when an operation was loaded.
   */
  public void runOperation(SchemaAccessor requestContext) throws FunctionException
  {
    // Does nothing when no page is loaded and throws otherwise.
    if (this.page==null) return;
    throw new FunctionException("rsb:script_operation_execution", "Unable to execute a script based operation. Please report this to support@vendor.example.");
  }

  /**
   * Runs the operation in a child request context.
   * @param requestContext The RequestContext object that contains 
   * the inputs and outputs for the operation.
   * @param last Is not used.
   * @throws FunctionException Is thrown when the operation could not be executed.
   */
  public void invoke(RequestContext requestContext, boolean last) throws FunctionException
  {
    this.fields = requestContext.getFields();
    this.inputs = requestContext.getInputs();
    
    this.owner = requestContext.getCallback();
    this.outputs = requestContext.getOutputs();

    // Create a child request context that reports its outputs back to this operation.

    this.requestContext = requestContext;
    // The child reports its outputs back through this object's process method.
    RequestContext newRequestContext = this.requestContext.createChild(this, null, null);
    
    // Copy the request context properties.
    
    newRequestContext.info = this.requestContext.info;
    // Copies the profile and each outlet resource even when the value is null.
    newRequestContext.resources.put("_profile", this.requestContext.resources.get("_profile"));
    
    // Unconditionally copy outlet variables.
    
    for (int i=0;i<newRequestContext.info.outlets.size();i++)
    {
      String outlet = (String)newRequestContext.info.outlets.get(i);
      newRequestContext.resources.put(outlet, this.requestContext.resources.get(outlet));
    }
    
    if (this.page.operation!=null)
      newRequestContext.info.operation = this.page.operation;
      
    // Share the namespace list.
    newRequestContext.namespaces = this.requestContext.namespaces;
    // The child starts with the parent's current namespace frame on top of its own stack.
    newRequestContext.nsStack.push(this.requestContext.nsStack.peek());

    newRequestContext.getVariable("_input").assignFrom(this.inputs, false);

    // handle must run last because it relies on the inputs, namespaces and resources set up above.
    this.page.handle(newRequestContext);
  }

  /**
   * Called by the operation after process.
   * @param requestContext The request context object that contains the operation
   * execution context.
   * @param attributeItem The outputs of the operation.
   * @throws FunctionException Is thrown if the outputs could not be copied.
   */
  public void process(RequestContext requestContext, AttributeItem attributeItem) throws FunctionException
  {
    // Clears the caller's fields before copying the outputs, so values from earlier calls do not
    // remain.
    this.fields.resetAttribute((String)null);
    this.fields.assignFrom(attributeItem, false);
    this.owner.process(this.requestContext, this.fields);
  }
      
  /**
   * Returns a descriptor of the operation.
   * @return The descriptor in Xml.
   */
  public String getInfo()
  {     
    return (this.page==null) ? "" : this.page.getPage().toInfoXml();
  }
}
