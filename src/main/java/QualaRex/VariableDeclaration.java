package QualaRex;

class VariableDeclaration extends SelectStatement2
{
  public String variableName = null;
  public String dataType = null;

  public VariableDeclaration(CommandSource queue) throws Exception
  {
    String tok = queue.nextToken().value;
    // Variable names must begin with '@'.
    if(tok.startsWith("@"))
    {
      this.variableName = tok;
      ConstantValue opt = queue.nextToken();
      if(opt.equals("as")) // optional
        opt = queue.nextToken();
      this.dataType = opt.value;
      if(this.dataType == null || this.dataType.length() <= 0)
        queue.syntaxError("Expected valid data type.");
    }
    else
      queue.syntaxError("Expected variable name.");
  }

}
