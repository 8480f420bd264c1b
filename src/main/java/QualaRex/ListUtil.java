package QualaRex;

import java.math.BigDecimal;
import java.util.List;

/**
 * Lookups in the lists the query code passes around: parameters by name, names in a name list,
 * restrictions in a WHERE clause, and the Java type a declared column type stands for.
 */
class ListUtil
{
	/**
	 * The parameter whose name equals name, ignoring case and a leading '@' on either side, or
	 * null. A null list holds no parameter.
	 */
	static ColumnValue2 findByName(List<ColumnValue2> params, String name)
	{
		if (params == null || name == null)
			return null;
		String wanted = stripAt(name);
		for (ColumnValue2 p : params)
		{
			if (p != null && p.name != null && stripAt(p.name).equalsIgnoreCase(wanted))
				return p;
		}
		return null;
	}

	static ColumnValue2 findParameter(List<ColumnValue2> params, String name)
	{
		return findByName(params, name);
	}

	private static String stripAt(String name)
	{
		return name.startsWith("@") ? name.substring(1) : name;
	}

	/**
	 * True when names holds name, ignoring case.
	 */
	static boolean containsName(String name, List names)
	{
		for (Object n : names)
		{
			if (n != null && n.toString().equalsIgnoreCase(name))
				return true;
		}
		return false;
	}

	/**
	 * The operand compared with the column name in the WHERE clause (left or right side of an AND
	 * or OR, searched left first), or null when no comparison names the column.
	 */
	static Token2 findCondition(Criteria where, String name)
	{
		if (where instanceof LogicalExpression)
		{
			LogicalExpression le = (LogicalExpression) where;
			Token2 found = findCondition(le.left, name);
			return found != null ? found : findCondition(le.right, name);
		}
		if (where instanceof ComparisonCriteria)
		{
			ComparisonCriteria cc = (ComparisonCriteria) where;
			if (cc.leftOperand != null && name.equalsIgnoreCase(cc.leftOperand.value))
				return cc.rightOperand;
		}
		return null;
	}

	static boolean isNumber(Object value)
	{
		return value instanceof Number;
	}

	/**
	 * The Java type that stands for a declared column type name; unknown names are text.
	 */
	static Class toJavaType(String typeName)
	{
		String t = typeName.trim().toLowerCase();
		switch (t)
		{
			case "byte": case "tinyint":
				return Byte.class;
			case "bool": case "boolean": case "bit":
				return Boolean.TYPE;
			case "int": case "integer": case "short": case "smallint":
				return Integer.TYPE;
			case "long": case "bigint":
				return Long.TYPE;
			case "double": case "float": case "real":
				return Double.TYPE;
			case "decimal": case "numeric": case "money":
				return BigDecimal.class;
			case "date":
				return java.sql.Date.class;
			case "datetime": case "timestamp":
				return java.sql.Timestamp.class;
			case "time":
				return java.sql.Time.class;
			default:
				return String.class;
		}
	}
}
