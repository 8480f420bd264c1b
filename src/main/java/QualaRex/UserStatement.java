/*
 * Parses user-administration statements into an operation name and a string argument array, which
 * callers read back through the getters. The constructor accepts only LOCK, COMMIT, ROLLBACK or
 * UNLOCK as the current token and does nothing further for them, so operation and arguments stay
 * null. Any other keyword throws. The private parse methods each set operation and fill arguments
 * from the following tokens, and they use parseUserSpec to split user and host.
 */
package QualaRex;

import java.util.ArrayList;

class UserStatement extends SelectStatement2
{
  private String operation;
  private String[] arguments;


  public UserStatement(SqlTokenizer tokenizer) throws Exception
  {
    Token2 token = tokenizer.getToken();
    if (token.equals("LOCK"))
    {
    }
    else if (token.equals("COMMIT"))
    {
    }
    else if (token.equals("ROLLBACK"))
    {
    }
    else if (token.equals("UNLOCK"))
    {
    }
    else
    {
      throw MessageCatalog.newException("Macro", "Unrecognized keyword: '{0}'.", new Object[]{token.value});
    }
  }

  private void parseSetPassword(SqlTokenizer tokenizer) throws Exception
  {
    operation = "SET PASSWORD";
    tokenizer.expectSymbol("FOR");

    // Skips the account token after FOR without storing it.
    tokenizer.nextToken();

    Token2 token = tokenizer.nextToken();

    arguments = new String[2];
    if (token.equals("PASSWORD"))
    {
      arguments[0] = "PASSWORD";
      tokenizer.expectSymbol("(");
      arguments[1] = tokenizer.nextToken().value;
      tokenizer.expectSymbol(")");
    }
    else if (token.equals("OLD_PASSWORD"))
    {
      arguments[0] = "OLD_PASSWORD";
      tokenizer.expectSymbol("(");
      arguments[1] = tokenizer.nextToken().value;
      tokenizer.expectSymbol(")");
    }
    else
    {
      // A bare value is stored with an empty function name, so arguments[0] tells the three forms
      // apart.
      arguments[0] = "";
      arguments[1] = token.value;
    }
  }

  private void parseRenameUser(SqlTokenizer tokenizer) throws Exception
  {
    operation = "RENAME USER";
    ArrayList specs = new ArrayList();
    while (!tokenizer.atEnd())
    {
      String[] spec = parseUserSpec(tokenizer);
      // Entries alternate between the old and the new account as user@host; an account a with no
      // host is stored as "a@%".
      specs.add(spec[0] + "@" + spec[1]);
      tokenizer.expectSymbol("TO");
      tokenizer.nextToken();
      String[] newSpec = parseUserSpec(tokenizer);
      specs.add(newSpec[0] + "@" + newSpec[1]);
    }
    arguments = (String[]) specs.toArray(new String[0]);
  }

  private void parseCreateUser(SqlTokenizer tokenizer) throws Exception
  {
    arguments = new String[4];

    operation = "CREATE USER";
    Token2 token = tokenizer.nextToken();

    String[] spec = parseUserSpec(tokenizer);
    arguments[0] = spec[0];
    arguments[1] = spec[1];
    token = tokenizer.nextToken();
    if (token.equals("IDENTIFIED"))
    {
      token = tokenizer.nextToken();
      if (!token.equals("BY"))
      {
        throw MessageCatalog.newException("parseCreateUser", "There is an error in the SQL syntax; check the manual that corresponds to your '{0}' for the right syntax for SQL '{1}'",
            new Object[]{ServerInfo.productName, tokenizer.currentText()});
      }
      token = tokenizer.nextToken();
      if (token.equals("PASSWORD"))
      {
        token = tokenizer.nextToken();
        // After IDENTIFIED BY PASSWORD the value goes to slot 3, otherwise it goes to slot 2. An
        // empty value is stored as null, and slots left unset stay null.
        arguments[3] = token.value.length() > 0 ? token.value : null;
      }
      else
      {
        arguments[2] = token.value.length() > 0 ? token.value : null;
      }
    }
  }

  private void parseGrant(SqlTokenizer tokenizer, boolean useTo) throws Exception
  {
    String tableName = null;
    String schemaName = null;
    String privileges = null;
    String tlsOptions = null;
    operation = "GRANT";
    StringBuilder privilegesBuf = new StringBuilder();
    while (!tokenizer.atEnd())
    {
      Token2 token = tokenizer.nextToken();
      if (token.equals("ON"))
      {
        break;
      }
      // Privilege tokens are joined with no separator up to ON, so SELECT , INSERT becomes
      // "SELECT,INSERT", which is upper-cased later.
      privilegesBuf.append(token.value);
    }
    privileges = privilegesBuf.toString();
    String nextToken = "";
    nextToken = useTo ? "TO" : "FALSE";
    tableName = tokenizer.nextToken().value;
    Token2 token = tokenizer.nextToken();
    // If the token after the object name is TO, which is matched only when useTo is set, the
    // object name moves to schemaName and tableName becomes "TABLE". When useTo is false, the
    // token is compared with "FALSE" instead.
    if (token.equals(nextToken))
    {
      schemaName = tableName;
      tableName = "TABLE";
    }
    else
    {
      schemaName = token.value;
    }
    StringBuilder tlsBuf = new StringBuilder();
    while (!tokenizer.atEnd())
    {
      Token2 tlsToken = tokenizer.nextToken();
      if (tlsToken.equals("REQUIRE"))
      {
        break;
      }
      tlsBuf.append(tlsToken.value);
    }
    tlsOptions = tlsBuf.toString();

    arguments = new String[4];
    arguments[0] = privileges == null ? "" : privileges.toUpperCase();
    arguments[1] = tableName;
    arguments[2] = schemaName;
    arguments[3] = tlsOptions;

    // Consumes the remaining tokens so the tokenizer ends at the end of the statement.
    while (!tokenizer.atEnd())
    {
      tokenizer.nextToken();
    }
  }

  private String[] parseUserSpec(SqlTokenizer tokenizer) throws Exception
  {
    String[] spec = new String[2];
    spec[0] = tokenizer.getToken().value;
    // An explicit "@" token makes the token after it the host. Otherwise the name is split on "@":
    // "bob@db" gives bob and db, "bob" gives bob and "%", and any other split leaves the host
    // null.
    if (tokenizer.peekToken().equals("@"))
    {
      tokenizer.nextToken();
      spec[1] = tokenizer.nextToken().value;
    }
    else if (spec[0] != null)
    {
      String[] ss = spec[0].split("@");
      if (ss.length == 2)
      {
        spec[0] = ss[0];
        spec[1] = ss[1];
      }
      else if (ss.length == 1)
      {
        spec[0] = ss[0];
        spec[1] = "%";
      }
    }
    return spec;
  }

  public String getOperation()
  {
    return operation;
  }

  public int getArgumentCount()
  {
    return arguments == null ? 0 : arguments.length;
  }

  /**
   * The index must be below getArgumentCount; when arguments is null there is no valid index.
   */
  public String getArgument(int index)
  {
    return arguments[index];
  }
}
