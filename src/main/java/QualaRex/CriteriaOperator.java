/*
 * Operators for criteria trees; fromName throws on any name not declared here.
 */
package QualaRex;

public enum CriteriaOperator
{
  Unknown, Not, And, Or, OpenParens, CloseParens;
  
  public static final CriteriaOperator[] copyValues()
  {
    // The clone is a fresh array the caller may change.
    return values().clone();
  }
  
  public static CriteriaOperator fromName(String name) { return Enum.valueOf(CriteriaOperator.class, name); }
}
