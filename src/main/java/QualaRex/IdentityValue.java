package QualaRex;

import java.util.List;

/**
 * A function call of a table's select list bound to the connection's function registry, so its
 * value can be read for each row (SCOPE_IDENTITY() and the other script functions).
 */
public class IdentityValue
{
	private FunctionCall function;
	private Expression2 expression;
	private FormulaRef formula;

	private IdentityValue(FunctionCall function, Expression2 expression, FormulaRef formula)
	{
		this.function = function;
		this.expression = expression;
		this.formula = formula;
	}

	/**
	 * A call of a function the registry does not know is refused. The table's columns are not
	 * needed to bind the call; its column arguments are read from each row.
	 */
	public static IdentityValue create(FunctionCall function, FunctionRegistry registry, String tableName, List<ColumnMetadata> tableColumns) throws FunctionException
	{
		Expression2 expression = registry.findFunction(function);
		if (expression == null)
			throw ErrorFactory.create("rsb:function", "Unknown function: {0}", new Object[] { function.name });
		return new IdentityValue(function, expression, FormulaRef.create(function, registry, tableName, null));
	}

	public FunctionCall getFunction()
	{
		return function;
	}

	public Expression2 getExpression()
	{
		return expression;
	}

	/**
	 * The value of the call on the row.
	 */
	public String getValue(ColumnMetadata row) throws FunctionException
	{
		try
		{
			return formula.resolve(row);
		}
		catch (FunctionException ex) { throw ex; }
		catch (Exception ex) { throw new FunctionException("IdentityValue", StringUtil.getErrorMessage(ex)); }
	}
}
