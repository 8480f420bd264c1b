/*
 * Abstract node that copies itself, reports constancy, evaluates against a ClaimReader, and
 * appends its text.
 */
package QualaRex;

public abstract class Node
   {
   public abstract Node copy();
   public abstract boolean isConstant();
   public abstract Object evaluate(ClaimReader r) throws Exception;
   public abstract void appendTo(StringBuilder out, IdentifierQuoter f);
   }
