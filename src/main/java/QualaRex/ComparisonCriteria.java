package QualaRex;

/** Criteria that compares two operands with a relational operator.
 */
public class ComparisonCriteria extends Criteria {

  public
  Token2 leftOperand;
  public
  String operator;
  public
  Token2 rightOperand;
  public
  FunctionCall leftNode;
  public
  FunctionCall rightNode;

  private static final Object UNSET = new Object();

  public
  ComparisonCriteria() {
    // The left operand is never null after construction, so appendLeft and evaluate can read its
    // kind without a null check.
    leftOperand = new Token2("", TokenType.Identifier);
  }

  public
  ComparisonCriteria(Token2 left, String op, FunctionCall right) {
    // An empty identifier placeholder keeps rightOperand non-null; it is later overwritten in
    // place if the function call gets resolved during evaluate.
    this(left, op, new Token2("", TokenType.Identifier));
    this.rightNode = right;
  }

  public
  ComparisonCriteria(
    Token2 left, String op, Token2 right
  ) {
    this.leftOperand = left;
    this.operator = op;
    this.rightOperand = right;
  }

  public
  ComparisonCriteria(FunctionCall left, String op, FunctionCall right) {
    // The left placeholder stays an identifier, so evaluate returns this criteria rather than a
    // result until the left side is substituted elsewhere.
    this(new Token2("", TokenType.Identifier), op, right);
    this.leftNode = left;
  }

  public
  ComparisonCriteria(FunctionCall left, String op, Token2 right) {
    this(new Token2("", TokenType.Identifier), op, right);
    this.leftNode = left;
  }

  @Override
  public
  boolean isConstant() {
    // Always true, even when either side is a function call.
    return true;
  }

  @Override
  public
  Criteria copy() {
    // The operand objects are shared, not duplicated, so evaluate changing rightOperand's value
    // and kind on one criteria also changes it on the copy.
    ComparisonCriteria na = new ComparisonCriteria(
      leftOperand, operator, rightOperand
    );
    na.rightNode = rightNode;
    na.leftNode = leftNode;
    return na;
  }

  /**
   * Append the normalized text for a predicate to the given string builder
   */
  @Override
  public
  void appendTo(StringBuilder buffer, IdentifierQuoter context) {
    buffer.append("(");
    appendLeft(buffer, context);
    // With no operator only the left side is written, e.g. "(x)" instead of "(x = 1)".
    if ( operator != null && operator.length() > 0 ) {
      buffer.append(" ").append(operator.toUpperCase()).append(" ");
      // The right node is still checked inside appendRight, so a function call wins over the
      // operand passed here.
      appendRight(buffer, this.rightOperand, context);
    }
    buffer.append(")");
  }

  private
  void appendLeft(StringBuilder buffer, IdentifierQuoter context) {
    if ( this.leftNode != null ) {
      buffer.append(leftNode.toFormulaString());
    } else {
      if ( leftOperand.isVariable() ) {
        buffer.append(leftOperand.render(context));
      } else {
        buffer.append(SqlTokenizer.toSql(leftOperand, context));
      }
    }
  }

  private
  void appendRight(
    StringBuilder buffer, Token2 operand, IdentifierQuoter context
  ) {
    if (
      this.rightNode != null
    ) {
      buffer.append(rightNode.toFormulaString());
    } else {
      if ( operand.isVariable() ) {
        buffer.append(operand.render(context));
      } else {
        buffer.append(SqlTokenizer.toSql(operand, context));
      }
    }
  }

  /**
   *
   * @param reader  ClaimReader to substitute values
   * @return  True if the predicate is true, false if it is false, or this
   * criteria if it could not be evaluated.
   */
  @Override
  public
  Object evaluate(ClaimReader reader) throws Exception {
    // Only formula columns are substituted; other function calls leave rightNode set and the
    // operand stays an identifier, which makes the criteria non-comparable below.
    if (
      reader != null
      && this.rightNode != null && this.rightNode.kind == ItemKind.Formula
    ) {
      // Returning this means the predicate stays unresolved until the reader can supply the value.
      if ( !reader.hasValue(rightNode) ) return this;
      String answer = reader.readValue(rightNode);
      if ( answer != null ) {
        // Clearing rightNode and writing into rightOperand mutates this criteria, so a later
        // render shows the substituted string instead of the formula.
        this.rightNode = null;
        this.rightOperand.value = answer;
        this.rightOperand.kind = TokenType.Str;
      }
    }
    // Identifiers and other token kinds cannot be compared locally; the caller gets this criteria
    // back to evaluate elsewhere.
    if ( !isComparable(leftOperand) || !isComparable(rightOperand) )
      return this;
    Object result = UNSET;
    try { // careful, could be some very wonky input
      // Order matters: a number on either side wins over a boolean or string on the other, so "5"
      // compared with 5 goes numeric and the string side becomes UNSET.
      if (
        leftOperand.kind == TokenType.Number
        || rightOperand.kind == TokenType.Number
        ) { // if there's a number involved, go numeric
        result = compareNumbers(
            numericValue(leftOperand), numericValue(rightOperand), operator
        );
      } else if (
        leftOperand.kind == TokenType.Bool
        || rightOperand.kind == TokenType.Bool
      ) { // if either is boolean, compare them that way
        result = compareBooleans(
            booleanValue(leftOperand), booleanValue(rightOperand), operator
        );
      } else if (
        leftOperand.kind == TokenType.Str
        || rightOperand.kind == TokenType.Str
      ) { // if either of them are string, compare textually
        result = compareStrings(
          stringValue(leftOperand), stringValue(rightOperand), operator
        );
      }
    } catch ( Exception str ) {}
    // A Null kind on both sides matches none of the branches above and also falls through to this.
    if ( result != UNSET )
      return result;
    return this;
  }

  private
  Object numericValue(Token2 op) {
    // UNSET marks a side whose kind does not match the comparison type, e.g. a Str operand in a
    // numeric comparison.
    Object result = UNSET;
    if ( op.kind == TokenType.Number )
      result = Double.parseDouble(op.value);
    return result;
  }

  private
  Object booleanValue(Token2 op) {
    Object result = UNSET;
    if ( op.kind == TokenType.Bool )
      result = Boolean.parseBoolean(op.value);
    return result;
  }

  private
  Object stringValue(Token2 op) {
    Object result = UNSET;
    if ( op.kind == TokenType.Str )
      result = op.value;
    return result;
  }

  private
  boolean isComparable(Token2 op) {
    return
      op.kind == TokenType.Number || op.kind == TokenType.Bool
        || op.kind == TokenType.Str
        || op.kind == TokenType.Null;
  }

  /**
   * Compare two Double objects using a relational operator
   * @param left  first number
   * @param right  Numbers to compare
   * @param op  Op to apply to the comparison
   * @return  Boolean indicating the comparison,
   * or UNSET if it cannot be made.
   */
  private Object compareNumbers(Object left, Object right, String op) {
    // IS and IS NOT run before the UNSET check, so comparing a number with a Null operand yields
    // false for IS and true for IS NOT.
    if ( op.equals("IS") ) return left.equals(right);
    if ( op.equals("IS NOT") ) return !left.equals(right);
    if ( left == UNSET || right == UNSET )
      return UNSET;
    Double l = (Double) left;
    Double r = (Double) right;
    // Double.equals treats NaN as equal to NaN and 0.0 as unequal to -0.0, unlike the primitive
    // comparisons below.
    if ( op.equals("=") ) return left.equals(right);
    if ( op.equals("!=") )
      return !left.equals(right);
    if ( op.equals(">") ) return l > r;
    if ( op.equals("<") ) return l < r;
    if ( op.equals(">=") ) return l >= r;
    if ( op.equals("<=") ) return l <= r;
    return UNSET;
  }

  /**
   * Compare two Boolean objects using a relational operator
   * @param left  first value
   * @param right  Values to compare
   * @param op  Op to apply to the comparison
   * @return  Boolean indicating the comparison,
   * or UNSET if it cannot be made.
   */
  private
  Object compareBooleans(Object left, Object right, String op) {
    if ( op.equals("IS") ) return left.equals(right);
    if ( op.equals("IS NOT") ) return !left.equals(right);
    if ( left == UNSET || right == UNSET )
      return UNSET;
    if ( op.equals("=") ) return left.equals(right);
    if ( op.equals("!=") )
      return !left.equals(right);
    return UNSET;
  }

  /** Compare two String objects using a relational operator
   * @param left  first value
   * @param right  Values to compare
   * @param op  Op to apply to the comparison
   * @return  Boolean indicating the comparison, false if either is null,
   * or UNSET if it cannot be made.
   */
  private
  Object compareStrings(Object left, Object right, String op) {
    // Neither value passed in is ever null here, since stringValue returns the operand's value or
    // UNSET.
    if ( left == null || right == null ) return false;
    if ( op.equals("IS") ) return left.equals(right);
    if ( op.equals("IS NOT") ) return !left.equals(right);
    if ( left == UNSET || right == UNSET ) return UNSET;
    String l = left.toString();
    String r = right.toString();
    // Ordering uses String.compareTo, which is case-sensitive, so "B" < "a".
    if ( op.equals("=") ) return left.equals(right);
    if ( op.equals("!=") )
      return !left.equals(right);
    if ( op.equals(">") ) return l.compareTo(r) > 0;
    if ( op.equals("<") ) return l.compareTo(r) < 0;
    if ( op.equals(">=") ) return l.compareTo(r) >= 0;
    if ( op.equals("<=") ) return l.compareTo(r) <= 0;
    return UNSET;
  }
}
