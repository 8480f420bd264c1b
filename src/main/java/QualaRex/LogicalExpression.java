/*
 * Binary AND/OR node of a criteria tree that renders itself as parenthesised text and can be
 * partially evaluated. evaluate short-circuits on boolean results. When neither side decides the
 * outcome, it returns a new LogicalExpression over the partly evaluated sides.
 */
package QualaRex;

public class LogicalExpression extends Criteria
{
  public CriteriaOperator operator;
  public Criteria left;
  public Criteria right;
  
  public LogicalExpression()
  {
  }
  
  public LogicalExpression(CriteriaOperator operator, Criteria left, Criteria right)
  {
    this.operator = operator;
    this.left = left;
    this.right = right;
  }
  
  @Override
  public boolean isConstant()
  {
    return false;
  }
  
  @Override
  public Criteria copy()
  {
    // Both sides are copied deeply through their own copy methods; the operator enum constant is
    // shared.
    return new LogicalExpression(operator, left.copy(), right.copy());
  }
  
  @Override
  public void appendTo(StringBuilder sb, IdentifierQuoter context)
  {
    sb.append("(");
    left.appendTo(sb, context);
    sb.append(" ");
    // Only And and Or add a keyword; any other operator renders as "(left right)".
    switch (operator) {
    case And: 
      sb.append("AND ");
      break;
    case Or: 
      sb.append("OR ");
    }
    
    right.appendTo(sb, context);
    sb.append(")");
  }
  
  @Override
  public Object evaluate(ClaimReader claimReader)
    throws Exception
  {
    Object lresult = left.evaluate(claimReader);
    Object rresult = null;
    
    switch (operator)
    {
    // Results may be booleans or residual criteria. For example, a residual left with a true right
    // returns the residual left alone, and a false on either side returns false.
    case And: 
      if (lresult.equals(false)) {
        return false;
      }
      // When left is true, the right result is returned as is, whatever its type.
      if (lresult.equals(true))
        return right.evaluate(claimReader);
      rresult = right.evaluate(claimReader);
      if (rresult.equals(false))
        return false;
      if (rresult.equals(true)) {
        return lresult;
      }
      break;
    
    case Or: 
      if (lresult.equals(true)) {
        return true;
      }
      if (lresult.equals(false))
        return right.evaluate(claimReader);
      rresult = right.evaluate(claimReader);
      if (rresult.equals(true))
        return true;
      if (rresult.equals(false)) {
        return lresult;
      }
      break;
    
    // Other operators never short-circuit; both sides are evaluated and rebuilt.
    default:
      rresult = right.evaluate(claimReader);
    }
    
    // Non-boolean results are cast to Criteria here, so each side must yield either a boolean or a
    // Criteria.
    return new LogicalExpression(operator, (Criteria)lresult, (Criteria)rresult);
  }
}
