/*
 * Parses a variable declaration from the token queue: a name starting with "@", an optional "as",
 * then a non-empty data type. A syntax error is raised if the name or the type is missing.
 */
package QualaRex;

class VariableDeclaration extends SelectStatement2
{
  public String variableName = null;
  public String dataType = null;

  public VariableDeclaration(SqlTokenizer queue) throws Exception
  {
    String tok = queue.nextToken().value;
    if(tok.startsWith("@"))
    {
      this.variableName = tok;
      Token2 opt = queue.nextToken();
      if(opt.equals("as")) // optional
        opt = queue.nextToken();
      this.dataType = opt.value;
      if(this.dataType == null || this.dataType.length() <= 0)
        throw queue.syntaxError("Expected valid data type.");
    }
    else
      throw queue.syntaxError("Expected variable name.");
  }

}
