package QualaRex;

public enum TokenType
{
  /**
   * An identifier.
   */
  Identifier,
  /**
   * A quoted string.
   */
  Str,
  /**
   * An unquoted string.
   */
  UnquotedStr,
  /**
   * A number.
   */
  Number,
  /**
   * Either true or false.
   */
  Bool,
  /**
   * A non-text, non-numeric token such as '(' or ',' or +.
   */
  Operator,
  /**
   * A comment.
   */
  Comment,
  /**
   * The keyword NULL.
   */
  Null;

  public static final TokenType[] copyValues()
  {
    // Returns a new array on each call, so changes by a caller do not reach other callers.
    return values().clone();
  }

  public static TokenType fromName(String name)
  {
    // The name must match a constant exactly, including case. An unknown name throws
    // IllegalArgumentException and null throws NullPointerException.
    return Enum.valueOf(TokenType.class, name);
  }
}
