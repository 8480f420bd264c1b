/*
 * Extends QueryPropertyResolver with two pseudo-columns, OFXStartDate and OFXEndDate, whose values
 * come from the query's WHERE clause: the start date from a dateposted or dateplaced comparison
 * using > or >=, the end date from < or <=. resolveColumn tries this lookup first and hands any
 * empty result, including every other column name, to the inherited resolver.
 */
package QualaRex;

import java.util.List;

public class OfxDateParameterResolver extends QueryPropertyResolver
{
  private static String OFX_START_DATE_FIELD = "OFXStartDate";
  private static String OFX_END_DATE_FIELD = "OFXEndDate";

  @Override
  public List<String> getColumnNames()
  {
    List<String> ret = super.getColumnNames();

    ret.add(OFX_START_DATE_FIELD);
    ret.add(OFX_END_DATE_FIELD);
    return ret;
  }

  @Override
  public String resolveColumn(String member, TableLookup context)
      throws FunctionException
  {
    String ret = "";
    // Validation errors reach the caller unless the schema has enhanced SQL, in which case ret
    // stays empty.
    try
    {
      ret = this.resolveValue(member, context);
    }
    catch (FunctionException e)
    {
      // With SupportEnhancedSQL the driver applies the WHERE itself; the server is then sent no
      // dates.
      if (context.schema == null || !context.schema.isEnhancedSql())
        throw e;
    }

    // No table, select or WHERE, or no matching comparison, also leaves the value empty here.
    if (ret == null || ret.length() <= 0)
    {
      ret = super.resolveColumn(member, context);
    }

    return ret;
  }

  private String resolveValue(String member, TableLookup parameters)
      throws FunctionException
  {
    List params = parameters.columns;

    if (member.equalsIgnoreCase(OFX_START_DATE_FIELD))
    {
      StringBuilder sb = new StringBuilder();

      if (parameters.table != null
          && parameters.table.getSelect() != null
          && parameters.table.getSelect().whereCriteria != null)
      {
        appendDateCondition(parameters.table.getSelect().whereCriteria, sb,
            parameters.orderings, 0, ">");
      }
      return sb.toString();
    }
    else if (member.equalsIgnoreCase(OFX_END_DATE_FIELD))
    {
      StringBuilder sb = new StringBuilder();

      if (parameters.table != null
          && parameters.table.getSelect() != null
          && parameters.table.getSelect().whereCriteria != null)
      {
        appendDateCondition(parameters.table.getSelect().whereCriteria, sb,
            parameters.orderings, 0, "<");
      }
      return sb.toString();
    }
    else
    {
      return "";
    }
  }

  private static void appendDateCondition(Criteria where, StringBuilder sb,
      List<ColumnValue2> parameters,
      int depth, String value) throws FunctionException
  {
    // Depth starts at 0 and grows by one per nested logical level; for (a AND b) AND (c AND d) the
    // comparisons sit at depth 2, but one more level reaches 3 and throws.
    if (depth > 2)
    {
      throw new FunctionException("OFXQueryValidation",
          "Complex WHERE clauses are not supported in OFX.");
    }

    // Logical criteria (left and right operands):
    if (where instanceof LogicalExpression)
    {
      LogicalExpression lc = (LogicalExpression) where;
      appendDateCondition(lc.left, sb, parameters, depth + 1, value);
      appendDateCondition(lc.right, sb, parameters, depth + 1, value);
    }
    else
    {
      ComparisonCriteria cc = (ComparisonCriteria) where;
      if (StringCodec2.equalsIgnoreCase(cc.leftOperand.value, "dateposted")
          || StringCodec2.equalsIgnoreCase(cc.leftOperand.value, "dateplaced"))
      {
        // Matching the operator alone or with "=" lets ">" accept > and >=, and "<" accept < and
        // <=; each match appends with no separator, so two matches join into one string.
        if (cc.operator.equals(value) || cc.operator.equals(value + "="))
        {
          Token2 cv = cc.rightOperand;

          // A variable is looked up by name in the orderings list; if absent or null, the token's
          // own text is appended.
          if (cc.rightOperand.isVariable() && parameters != null)
          {
            // Resolves the parameter's value, e.g. dateposted > @parameter.
            ColumnValue2 qp = ListUtil.findByName(parameters, cc.rightOperand.value);
            if (qp != null && qp.value != null)
            {
              TokenType type = TokenType.Str;
              cv = new Token2(qp.value.toString(), type);
            }

          }
          sb.append(cv.value);
        }
      }
      else if (StringCodec2.equalsIgnoreCase(cc.leftOperand.value, "OFXReadFile")
          || StringCodec2.equalsIgnoreCase(cc.leftOperand.value, "OFXWriteFile"))
      {
        // This is supported.
      }
      else
      {
        // Any other left operand rejects the query; OFXReadFile and OFXWriteFile pass without
        // adding text.
        throw new FunctionException("OFXQueryValidation",
            cc.leftOperand.value + " is not supported within the WHERE clause for OFX.");
      }
    }
  }
}
