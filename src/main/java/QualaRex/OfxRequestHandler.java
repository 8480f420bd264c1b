/*
 * Executes statements for a session against one TdsContext. execute dispatches on the statement
 * type to declare a typed parameter, assign a variable from an expression, set a server option and
 * send its status back, or return a one-row rowset of variable values. Any other statement type
 * raises a ProtocolException3 with code 16.
 */
package QualaRex;

import java.util.Vector;

class OfxRequestHandler extends ControlOperation
{
	/**
	 * Shared connection state holding the parameter table, server options, session table and
	 * capabilities that the handler methods read or change.
	 */
	private TdsContext connection;

	  public OfxRequestHandler(TdsContext connection)
	  {
	    this.connection = connection;
	  }

	  @Override
	  public void execute(SessionHandler session, Request request, Object[] param)
	    throws ProtocolException
	  {
	    SelectStatement2 statement = request.getStatement();
	    if (statement instanceof VariableDeclaration)
	      sendDeclaration(session, (VariableDeclaration)statement);
	    else if (statement instanceof SetOption)
	    {
	      SetOption option = (SetOption)statement;
	      if (option.isVariable())
	        assignVariable(session, option);
	      else
	        sendConstant(session, option);
	    }
	    else if ((statement instanceof SimpleSelect))
	    {
	      sendRowset(session, (SimpleSelect)statement);
	    }
	    else
	    {
	      throw new ProtocolException3(16, ErrorMessages.statementNotSupported(request.getText()));
	    }
	  }

	  private void sendDeclaration(SessionHandler session, VariableDeclaration declaration)
	    throws ProtocolException
	  {
	    // A declaration only registers the parameter under its name and parsed type; nothing is
	    // sent back to the session.
	    ColumnType type = ColumnType.parseName(declaration.dataType);
	    this.connection.parameters.addParameter(declaration.variableName, type);
	  }

	  private void sendConstant(SessionHandler session, SetOption option)
	    throws ProtocolException
	  {
	    // The status returned by setOption is written as the long value of the reply packet.
	    short status = this.connection.options.setOption(option.name, option.value);
	    DataWriter writer = new DataWriter();
	    TdsProtocol.writeLongValue(writer, this.connection.capabilities, (short)0, status, 0L);
	    session.sendPacket((short)4, writer.toByteArray(), 3);
	  }

	  private void assignVariable(SessionHandler session, SetOption option)
	    throws ProtocolException
	  {
	    // The expression is cast to FunctionCall and evaluated through ColumnResolver, and the
	    // result replaces the parameter's value.
	    Object value = new ColumnResolver((FunctionCall)option.expression).getValue();
	    this.connection.parameters.setParameter(option.variable, value);
	  }

	  private void sendRowset(SessionHandler session, SimpleSelect select)
	    throws ProtocolException
	  {
	    // Only raw selects produce a reply; each column reference must resolve through findAny,
	    // and the first unresolved name aborts the whole rowset with code 16.
	    if (select.raw)
	    {
	      ColumnInfo[] columns = new ColumnInfo[select.columns.size()];
	      Vector rows = new Vector();
	      Vector row = new Vector();
	      int count = 0;
	      for (ColumnRef ref : select.columns)
	      {
	        QualaRex.ServerOption variable = findAny(ref.name);
	        if (variable != null)
	        {
	          ColumnType type = variable.getType();
	          // Column metadata takes the alias as its name plus the variable's type code, size,
	          // precision and scale; count fills the array in column order.
	          columns[(count++)] = SchemaColumns.newColumn(ref.alias, type.typeCode, (int)type.size, type.precision, type.scale, false, false, false);
	          row.add(variable.getValue());
	        }
	        else
	        {
	          throw new ProtocolException3(16, ErrorMessages.variableNotFound(ref.name));
	        }
	      }
	      rows.add(row);
	      // The single row is complete once every column has resolved, and
	      // SchemaColumns.selectColumns then shapes the column list against the select before
	      // sending.
	      Vector selected = SchemaColumns.selectColumns(columns, select);
	      sendResult(session, new RowsetImpl(selected, rows), (short)193, false);
	    }
	  }

	  private QualaRex.ServerOption findLocal(String name)
	  {
	    if (name == null)
	      return null;
	    else
	      return this.connection.options.findOption(name);
	  }

	  // "@@" names are global variables, "@" names local ones, anything else a server option
	  private QualaRex.ServerOption findAny(String name)
	  {
	    if (name == null)
	      return null;
	    if (name.startsWith("@@"))
	      return this.connection.sessionTable.findParameter(name);
	    if (name.startsWith("@"))
	      return this.connection.parameters.findParameter(name);
	    else
	      return this.connection.options.findOption(name);
	  }
}
