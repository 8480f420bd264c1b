/*
 * Walks a filter tree and rejects any comparison whose operator does not suit its column's
 * declared type. Logical nodes are checked on both sides by recursion. Each comparison looks up
 * its column by name in the supplied table lookup and reads that column's SystemDataType.
 * Subclasses supply the column names and the column resolution.
 */
package QualaRex;

import java.util.List;

public abstract class QueryFilterValidator
{
	protected QueryFilterValidator()
	{
	}


	public abstract List<String> getColumnNames();


	public abstract String resolveColumn(String columnName,
		TableLookup columns) throws FunctionException;


	//*************************************************************
	// Checks that each comparison in the filter uses an operator
	// allowed for the type of its column.
	//*************************************************************
	public void validateFilter(Criteria node, TableLookup columns)
		throws FunctionException
	{
		// A null node passes with no check, so a logical node with one null side still has its
		// other side validated.
		if(node == null)
			return;

		if(node instanceof LogicalExpression)
		{
			LogicalExpression logicalExpr = (LogicalExpression)node;

			// The left side is checked before the right, and the first rejected comparison throws,
			// which stops the walk.
			validateFilter(logicalExpr.left, columns);
			validateFilter(logicalExpr.right, columns);
		}
		else if(node instanceof ComparisonCriteria)
		{
			List<ColumnMetadata> columnCollection = columns.columns;

			// Without column metadata there is nothing to look up, so comparisons pass unchecked.
			if(columnCollection == null)
				return;

			ComparisonCriteria predicateExpr = (ComparisonCriteria)node;

			String columnName = predicateExpr.leftOperand.value;
			String operator = predicateExpr.operator;

			// Stays "string" when no column matches, so a comparison on an unknown column accepts
			// only = and LIKE.
			String type = "string";

			for(ColumnMetadata column : columnCollection)
			{
				// Entries with no ColumnName are skipped. The first matching entry decides the
				// type, and the break ignores later duplicates.
				if(column.getParameter("ColumnName") != null &&
					StringCodec2.namesMatch(column.getParameter("ColumnName"), columnName))
				{
					type = column.getParameter("SystemDataType").toLowerCase();
					break;
				}
			}

			// The type decides which operators are allowed. For example, "xs:int" with "LIKE"
			// falls into the numeric branch, where LIKE is not listed, so it throws. A type such
			// as "boolean" matches neither branch, so any operator passes.
			if(type.equalsIgnoreCase("string"))
			{
				if(!operator.equalsIgnoreCase("=") &&
					!operator.equalsIgnoreCase("LIKE"))
				{
					throw ErrorFactory.create("rsb:query","The operator '{0}' cannot " +
						"be used on string columns. Column: [{1}].", new Object[] { operator, columnName });
				}
			}
			else if(type.equalsIgnoreCase("int") ||
				type.equalsIgnoreCase("xs:int") ||
				type.equalsIgnoreCase("integer") ||
				type.equalsIgnoreCase("xs:integer") ||
				type.equalsIgnoreCase("int32") ||
				type.equalsIgnoreCase("long") ||
				type.equalsIgnoreCase("xs:long") ||
				type.equalsIgnoreCase("decimal") ||
				type.equalsIgnoreCase("xs:decimal") ||
				type.equalsIgnoreCase("double") ||
				type.equalsIgnoreCase("xs:double") ||
				type.equalsIgnoreCase("time") ||
				type.equalsIgnoreCase("xs:time") ||
				type.equalsIgnoreCase("datetime") ||
				type.equalsIgnoreCase("xs:datetime") ||
				type.equalsIgnoreCase("date") ||
				type.equalsIgnoreCase("xs:date"))
			{
				if(!operator.equalsIgnoreCase("=") &&
					!operator.equalsIgnoreCase(">") &&
					!operator.equalsIgnoreCase("<") &&
					!operator.equalsIgnoreCase(">=") &&
					!operator.equalsIgnoreCase("<=") &&
					!operator.equalsIgnoreCase("!="))
				{
					throw ErrorFactory.create("rsb:query","The operator '{0}' cannot " +
						"be used on string columns. Column: [{1}].", new Object[] { operator, columnName });
				}
			}
		}
	}
}
