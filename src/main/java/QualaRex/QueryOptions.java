/*
 * Parses a SELECT statement from a SqlTokenizer into fields inherited from SelectStatement2, and
 * builds SQL text back from those fields. parseQuery sets the order of steps: select modifiers,
 * columns up to FROM, table references with joins, WHERE, then ORDER BY and GROUP BY once each in
 * either order, then HAVING, a late ORDER BY, LIMIT and trailing comments. Table parsing shares a
 * Stack of name tokens and a one-element boolean array marking a comma join, and fills aliases,
 * tablesByName and joinList. buildSql walks the same fields back into text, quoting names through
 * an IdentifierQuoter.
 */
package QualaRex;

import java.util.Stack;

/**
 * Parses limit, order, select columns, from, where, etc.... from a SQL statement.
 */
public class QueryOptions extends SelectStatement2 {

  /**
   * Set by parseSelectModifiers and written back by buildSql as DISTINCT.
   */
  public boolean distinct = false;
  /**
   * Set when FROM starts with "( SELECT"; that inner query is parsed with isSubQuery true.
   */
  public QueryOptions subquery = null;

  public QueryOptions() {
  }

  /**
   * Parses immediately as a top-level query; any syntax error surfaces from the constructor.
   */
  public QueryOptions(SqlTokenizer tokenizer) throws Exception {
    parseQuery(tokenizer, false);
  }

  public QueryOptions(SqlTokenizer tokenizer, boolean inSubQuery) throws Exception {
    parseQuery(tokenizer, inSubQuery);
  }

  protected void parseQuery(SqlTokenizer tokenizer, boolean isSubQuery) throws Exception {
    parseSelectModifiers(tokenizer);
    parseColumns(tokenizer, "FROM");
    // An empty token after the column list means the statement has no FROM (as in SELECT 1), so no
    // later clause is parsed.
    if (tokenizer.getToken().isEmpty())
      return;
    parseFrom(tokenizer);
    parseWhere(tokenizer, false, isSubQuery);
    // These flags let ORDER BY and GROUP BY come in either order but at most once each; a repeated
    // keyword leaves the loop unconsumed.
    boolean seenOrderBy = false, seenGroupBy = false;
    while (true) {
      if (tokenizer.getToken().equals("ORDER") && !seenOrderBy) {
        parseOrderBy(tokenizer);
        seenOrderBy = true;
        continue;
      }
      if (tokenizer.getToken().equals("GROUP") && !seenGroupBy) {
        parseGroupBy(tokenizer);
        seenGroupBy = true;
        continue;
      }
      break;
    }
    // HAVING is looked for only after the loop, so it must follow any GROUP BY and ORDER BY read
    // there.
    if (tokenizer.getToken().equals("HAVING"))
      parseHaving(tokenizer);
    // An ORDER BY after HAVING is accepted only if none was read before it.
    if (tokenizer.getToken().equals("ORDER") && !seenOrderBy)
      parseOrderBy(tokenizer);
    if (tokenizer.getToken().equals("LIMIT")) {
      parseLimit(tokenizer);
    }
    parseComments(tokenizer);
  }

  /**
   * Return an instance of the same type of derived Statement
   * @return SelectStatement2
   */
  @Override
  protected SelectStatement2 newInstance() {
    return new QueryOptions();
  }



  @Override
  public String buildSql(IdentifierQuoter syntax) {
    // A negative limitRows means no limit was parsed. The flag tracks whether the limit still has
    // to be written.
    boolean limitInsideQuery = limitRows >= 0;
    StringBuilder sql = new StringBuilder();
    sql.append("SELECT ");
    // Writes the _LAST_ marker back, mirroring parseSelectModifiers so the statement survives a
    // round trip.
    if (unionAll)
      sql.append("_LAST_ ");
    if (distinct)
      sql.append("DISTINCT ");
    // Dialects that escape names get the limit as TOP right after SELECT; clearing the flag stops
    // a LIMIT also being added at the end. For example, limitRows 10 gives "SELECT  TOP 10 ".
    if (limitInsideQuery && syntax.isEscapeNames()) {
      sql.append(" TOP ").append(limitRows).append(" ");
      limitInsideQuery = false;
    }
    appendColumns(sql, syntax);
    // Without a table, only the column list is returned and no join, WHERE, GROUP BY or ORDER BY
    // text is added.
    if (tableName == null || tableName.length() == 0)
      return sql.toString();
    sql.append(" FROM ").append(syntax.quote(tableName));
    // parseTableRef stores "" when a table has no alias, so an AS clause is written only for a
    // non-empty alias.
    if (aliases.get(tableName) != null &&
      !aliases.get(tableName).equals(""))
      sql.append(" AS " + syntax.quote(aliases.get(tableName)));
    if (joinList != null) {
      for (int i = 0; i < joinList.size(); i++) {
        // NATURAL entries come from comma-separated tables and are written back as a comma list.
        // Other entries are written as "<type> JOIN", for example "LEFT OUTER JOIN".
        if (joinList.get(i).joinType.equals("NATURAL"))
          sql.append(", ");
        else
          sql.append(" " + joinList.get(i).joinType + " JOIN ");
        sql.append(syntax.quote(joinList.get(i).tableName));
        if (aliases.get(joinList.get(i).tableName) != null &&
          !aliases.get(joinList.get(i).tableName).equals(""))
          sql.append(" AS " + syntax.quote(aliases.get(joinList.get(i).tableName)));
        // ON text is written only for a ComparisonCriteria condition, quoting both operand values
        // as names; other condition kinds produce no ON clause.
        if (joinList.get(i).condition != null && joinList.get(i).condition instanceof ComparisonCriteria) {
          ComparisonCriteria expr = (ComparisonCriteria)joinList.get(i).condition;
          sql.append(" ON " + syntax.quote(expr.leftOperand.value)
            + " " + expr.operator + " " + syntax.quote(expr.rightOperand.value));
        }
      }
    }
    if (whereCriteria != null) {
      sql.append(" WHERE ");
      appendWhere(sql, syntax);
    }
    if (groupByList.size() > 0) {
      sql.append(" GROUP BY ");
      for (int i = 0; i < groupByList.size(); i++) {
        if (i > 0)
          sql.append(", ");
        sql.append(syntax.quote(groupByList.get(i).value));
      }
    }
    if (havingCriteria != null) {
      sql.append(" HAVING ");
      havingCriteria.appendTo(sql, syntax);
    }
    if (orderByList.size() > 0) {
      sql.append(" ORDER BY ");
      for (int i = 0; i < orderByList.size(); i++) {
        if (i > 0)
          sql.append(", ");
        // For numeric positions, parseOrderBy has already replaced alias with the selected
        // column's name, so the name is written rather than the number.
        sql.append(syntax.quote(orderByList.get(i).alias)).append(" ").append(sortKeyword(orderByList.get(i).expr));
      }
    }
    // LIMIT is written only when TOP was not used and the dialect reports isStripEnds. For
    // example, LIMIT 5, 10 gives offsetRows 5 and limitRows 10, which become " LIMIT 5,10" when
    // isQuoteEmpty also holds.
    if (limitInsideQuery && syntax.isStripEnds()) {
      sql.append(" LIMIT ");
      if (offsetRows != -1 && syntax.isQuoteEmpty())
        sql.append(offsetRows + ",");
      sql.append(limitRows);
    }
    return sql.toString();
  }

  private String sortKeyword(SortOrder order) {
    // Any order other than Desc is written as ASC.
    return order.equals(SortOrder.Desc) ? "DESC" : "ASC";
  }

  /**
   * Peeks first so nothing is consumed when no modifier is present. At most one of _LAST_, TOP or
   * DISTINCT is read per call.
   */
  public void parseSelectModifiers(SqlTokenizer tokenizer) throws Exception {
    Token2 t = tokenizer.peekToken();
    if (t.isKeyword("_LAST_")) {
      tokenizer.nextToken();
      unionAll = true;
    } else if (t.isKeyword("TOP")) {
      tokenizer.nextToken();
      parseTop(tokenizer);
    } else if (t.isKeyword("DISTINCT")) {
      tokenizer.nextToken();
      distinct = true;
    }
  }

  /**
   * Each pass reads an optional FULL, LEFT or RIGHT, an optional INNER or OUTER, then JOIN. For
   * example, "LEFT OUTER JOIN" yields the join type "LEFT OUTER", and a bare JOIN yields "INNER".
   * The loop stops, consuming nothing, when the next token is neither a prefix nor JOIN.
   */
  public void parseJoins(SqlTokenizer tokenizer, Stack<Token2> stack,
    boolean[] flags) throws Exception {
    while (true) {
      Token2 t = tokenizer.peekToken();
      boolean hasPrefix = false;
      String joinType = "";
      // Check for LEFT, RIGHT, or FULL.
      if (t.equals("FULL") || t.equals("LEFT") || t.equals("RIGHT")) {
        joinType += t.value.toUpperCase();
        tokenizer.nextToken();
        t = tokenizer.peekToken();
        hasPrefix = true;
      }
      if (t.equals("INNER") || t.equals("OUTER")) {
        if (hasPrefix)
          joinType += " ";
        joinType += t.value.toUpperCase();
        tokenizer.nextToken();
        t = tokenizer.peekToken();
        hasPrefix = true;
      }
      // Once a prefix has been consumed, a missing JOIN is an error instead of a quiet stop.
      if (hasPrefix) {
        // A join prefix must be followed by JOIN.
        tokenizer.expectSymbol("JOIN");
      } else {
        // Check for JOIN.
        if (!t.equals("JOIN"))
          break;
        joinType = "INNER";
        tokenizer.nextToken();
      }
      // The joined table's name is pushed by parseTableRef and popped at once; an empty stack
      // gives Token2.EMPTY and an empty table name. Parsing stops at ON because isClauseEnd
      // includes it.
      parseTableRefs(tokenizer, stack, flags);
      ColumnInfo info = new ColumnInfo();
      info.joinType = joinType;
      info.tableToken = stack.size() > 0 ? stack.pop() : Token2.EMPTY;
      info.tableName = info.tableToken.equals(Token2.EMPTY) ? "" :
          info.tableToken.value;
      // Every non-natural join must have an ON condition.
      tokenizer.expectSymbol("ON");
      info.condition = parseCriteria(tokenizer);
      joinList.add(info);
    }
  }

  /**
   * Parse a FROM JOIN statement - does not do all that a FROM statement can do.
   * @throws Exception
   */
  public void parseFrom(SqlTokenizer tokenizer) throws Exception {
    // parseColumns is expected to leave FROM as the current token.
    if (!tokenizer.getToken().equals("FROM"))
      throw tokenizer.syntaxError(
          ErrorFactory.formatMessage("Expected FROM. Found: {0}", tokenizer.getToken())
          );
    Stack<Token2> stack = new Stack<Token2>();
    boolean[] flags = new boolean[1];
    // Joined and comma-listed tables are popped as they are read, so the only name left on the
    // stack is the first table, which becomes tableName.
    parseTableRefs(tokenizer, stack, flags);
    if (stack.size() > 0) {
      this.placeholderToken = stack.pop();
      this.tableName = this.placeholderToken.value;
    }
    if (aliases.size() <= 0)
      tokenizer.syntaxError(ErrorFactory.formatMessage("Syntax error near [{0}]", tokenizer.getToken()));
  }

  /**
   * Parses expression after FROM keyword.
   * @throws Exception
   */
  public void parseTableRefs(SqlTokenizer tokenizer, Stack<Token2> stack,
    boolean[] flags) throws Exception {
    Token2 t = tokenizer.peekToken();
    // For a brace escape, the brace and the keyword after it are skipped; parseTableRef later
    // consumes the matching CLOSE_BRACE.
    if (t.equals(Token2.OPEN_BRACE)) {
      // Escape sequence: skip the opening brace and the keyword that follows it.
      tokenizer.nextToken();
      String escapeKeyword = tokenizer.nextToken().value;
      t = tokenizer.peekToken();
    }
    // "(" followed by SELECT starts a nested QueryOptions parse; any other parenthesis holds a
    // table list.
    if (t.equals("(")) {
      tokenizer.nextToken();
      if (tokenizer.peekToken().equals("SELECT")) {
        tokenizer.nextToken();
        subquery = new QueryOptions(tokenizer, true);
      } else {
        parseParenthesized(tokenizer, stack, flags);
      }
    }
    // parse remaining table references.
    while (parseTableRef(tokenizer, stack, flags)) {
      //
      // Handle natural joins ( ... , ... )
      //
      if (flags[0]) {
        ColumnInfo info = new ColumnInfo();
        info.joinType = "NATURAL";
        info.tableToken = stack.size() > 0 ? stack.pop() : Token2.EMPTY;
        info.tableName = info.tableToken.equals(Token2.EMPTY) ? "" :
            info.tableToken.value;
        joinList.add(info);
      }
      flags[0] = false;
    }
  }

  /**
   * tokenizer.count tracks the nesting depth and is raised for the duration of the group. Inner
   * parsing stops at ")" because isClauseEnd treats it as a clause end.
   */
  private void parseParenthesized(SqlTokenizer tokenizer, Stack<Token2> stack,
    boolean[] flags) throws Exception {
    // parenthesized expression.
    tokenizer.count++;
    while (true) {
      parseTableRefs(tokenizer, stack, flags);
      Token2 nextToken = tokenizer.peekToken();
      if (nextToken.isEmpty())
        throw tokenizer.syntaxError(ErrorFactory.formatMessage("Missing closing parenthesis."));
      if (nextToken.equals(")"))
        break;
      // A clause keyword before the closing parenthesis cannot be read as a table reference.
      if (isClauseEnd(nextToken))
        throw tokenizer.syntaxError(ErrorFactory.formatMessage("Syntax error near [{0}]", nextToken));
    }
    // Consumes the ")" and then restores the depth.
    tokenizer.nextToken();
    tokenizer.count--;
  }

  /**
   * Parses one table reference with an optional alias.
   *
   * @return true if a table reference was read
   * @throws Exception
   */
  public boolean parseTableRef(SqlTokenizer tokenizer, Stack<Token2> stack,
    boolean[] flags) throws Exception {
    // Join keywords are handled before the table name, so joins following a table are read inside
    // this call.
    Token2 token = tokenizer.peekToken();
    if (isJoinKeyword(token)) {
      parseJoins(tokenizer, stack, flags);
      token = tokenizer.peekToken();
    }
    // A comma marks a natural join for the caller and must be followed by another table.
    if (token.equals(",")) {
      tokenizer.nextToken();
      token = tokenizer.peekToken();
      flags[0] = true;
      if (token.isEmpty() || isClauseEnd(token)) {
        throw tokenizer.syntaxError(
            ErrorFactory.formatMessage("Syntax error near [{0}]", token));
      }
    }
    // A clause end is left unconsumed so the caller can check it.
    if (isClauseEnd(token))
      return false;
    //
    // Escape sequence.
    //
    if (token.equals(Token2.CLOSE_BRACE)) {
      tokenizer.nextToken();
      return false;
    }
    // The table name token is consumed here; an optional AS may follow.
    Token2 name = token;
    String table = "";
    tokenizer.nextToken();
    token = tokenizer.peekToken();
    if (token.equals("AS")) {
      tokenizer.nextToken();
      token = tokenizer.peekToken();
    }
    // Anything other than a separator after the name is read as an alias and must be an identifier
    // or a string token. For example, "orders o" sets table to "o".
    if (!token.equals(",") && !isClauseEnd(token) && !isJoinKeyword(token)) {
      if (!isNameToken(token))
        throw tokenizer.syntaxError(
            ErrorFactory.formatMessage("Syntax error near [{0}]", tokenizer.getToken()));
      table = token.value;
      tokenizer.nextToken();
    }
    // An alias cannot be the AS keyword.
    if (tokenizer.getToken().equals("AS"))
      throw tokenizer.syntaxError(
          ErrorFactory.formatMessage("Syntax error near [{0}]", tokenizer.getToken()));
    // The table reference must be followed by ',', a join, or the end of the clause.
    token = tokenizer.peekToken();
    // Rejects extra words, as in "FROM t x y", which fails at y.
    if (!token.equals(",") && !isClauseEnd(token) &&
      !isJoinKeyword(token))
      throw tokenizer.syntaxError(
          ErrorFactory.formatMessage("Syntax error near [{0}]", token));
    // aliases maps the table name to its alias, or to "" when there is none.
    aliases.put(name.value, table);
    tablesByName.put(name.value, name);
    stack.push(name);
    return true;
  }

  private boolean isJoinKeyword(Token2 token) {
    return token.isKeyword("JOIN") || token.isKeyword("INNER") || token.isKeyword("OUTER") ||
      token.isKeyword("LEFT") || token.isKeyword("RIGHT") || token.isKeyword("FULL");
  }

  /**
   * ON and ")" count as clause ends so that nested join and parenthesis parsing stops at them.
   */
  private boolean isClauseEnd(Token2 token) {
    return token.isEmpty() || token.isKeyword("WHERE") || token.isKeyword("LIMIT") || token.kind == TokenType.Comment
      ||
      token.isKeyword("GROUP") || token.isKeyword("ORDER") || token.isKeyword("HAVING")
      || token.equals("ON") || token.equals(")");
  }

  /**
   * Only identifiers and string tokens may serve as aliases.
   */
  private boolean isNameToken(Token2 token) {
    return token.kind == TokenType.Identifier || token.kind == TokenType.Str;
  }

  public void parseOrderBy(SqlTokenizer tokenizer) throws Exception {
    Token2 token = tokenizer.getToken();
    if (token.isEmpty())
      return;
    if (!token.equals("ORDER"))
      throw tokenizer.syntaxError(
          ErrorFactory.formatMessage("Expected ORDER. Found: {0}", token));
    tokenizer.expectSymbol("BY");
    token = tokenizer.nextToken();
    if (token.isEmpty())
      throw tokenizer.syntaxError(ErrorFactory.formatMessage("Expected identifier but found {0} with value {1} instead.",
          token.kind, token.value));

    // Check if we have "*" as the columns name
    boolean isJokerPresent = false;
    // Numeric positions are resolved only when the select list has no "*", because with "*" a
    // position cannot be matched to a column.
    for (ColumnRef i : selectList) {
      if (i.name != null)
        if (i.name.equals("*")) {
          isJokerPresent = true;
          break;
        }
    }
    // Prepare to read all the order by into a list.
    Token2 t;
    String tokenValue;
    while (true) {
      TableRef orderExpr = parseOrderItem(tokenizer);
      // A numeric item is a 1-based position in the select list. For example, with SELECT a, b,
      // "ORDER BY 2" resolves to alias "b", while 0 or 3 fails the range check.
      if (orderExpr.table != null &&
        orderExpr.table.kind == TokenType.Number &&
      !isJokerPresent) {
        boolean[] isValidInt = new boolean[1];
        // Swap the column number with the column name.
        int selectItemIndex = parseIntToken(orderExpr.table, isValidInt);
        if (!isValidInt[0])
          throw tokenizer.syntaxError(
              ErrorFactory.formatMessage("Expected a number or ','. Found '{0}' instead.",
                  orderExpr.table.value));
        if (selectItemIndex <= 0 || selectItemIndex > selectList.size())
          throw tokenizer.syntaxError(ErrorFactory.formatMessage(
              "Index out of range: The index must be between 1 and {0}.",
              selectList.size()));
        orderExpr.alias = selectList.get((selectItemIndex) - 1).name;
      }
      // add the item to the list and read the next one
      orderByList.add(orderExpr);

      // After each item, "," continues the list. Unquoted GROUP, unquoted LIMIT, a comment or the
      // end of input stops it, and any other token is an error.
      t = tokenizer.getToken();
      if (t.isEmpty())
        break;
      tokenValue = t.value;
      if (tokenValue.equalsIgnoreCase(",")) {
        tokenizer.nextToken();
      } else if (
        (tokenValue.equalsIgnoreCase("GROUP") && !t.quoted) ||
          (tokenValue.equalsIgnoreCase("LIMIT") && !t.quoted) ||
          (t.kind == TokenType.Comment)
          ) {
        break;
      } else
        throw tokenizer.syntaxError(
            ErrorFactory.formatMessage("Expected a column name or ','. Found '{0}' instead.", t));
    }
  }

  /**
   * Reads the current token as the expression, advances once, and also consumes ASC or DESC if
   * present. The order defaults to Asc, and the token after the item is left current.
   */
  private TableRef parseOrderItem(SqlTokenizer tokenizer) throws Exception {
    Token2 expr = tokenizer.getToken();
    SortOrder order = SortOrder.Asc;
    Token2 t = tokenizer.nextToken();
    if (t.equals("ASC")) {
      order = SortOrder.Asc;
      tokenizer.nextToken();
    } else if (t.equals("DESC")) {
      order = SortOrder.Desc;
      tokenizer.nextToken();
    }
    return new TableRef(expr, order);
  }

  private void parseTop(SqlTokenizer tokenizer) throws Exception {
    parseCountClause(tokenizer, "TOP");
  }

  private void parseLimit(SqlTokenizer tokenizer) throws Exception {
    parseCountClause(tokenizer, "LIMIT");
  }

  /**
   * Shared by TOP and LIMIT; it returns quietly at the end of input. A parenthesised count such as
   * "TOP (5)" is accepted. "LIMIT 5, 10" sets offsetRows 5 and limitRows 10, while "LIMIT 10" sets
   * only limitRows.
   */
  private void parseCountClause(SqlTokenizer tokenizer, String keyword) throws Exception {
    Token2 token = tokenizer.getToken();
    if (token.isEmpty())
      return;
    if (!token.equals(keyword))
      throw tokenizer.syntaxError(
          ErrorFactory.formatMessage("Expected {0}. Found: {1}", keyword, token.value));
    token = tokenizer.nextToken();
    if (token.kind == TokenType.Operator && token.equals("(")) {
      token = tokenizer.nextToken();
      tokenizer.expectToken(")");
    }
    boolean[] isValidInt = new boolean[1];
    int offset = parseIntToken(token, isValidInt);
    if (!isValidInt[0])
      throw tokenizer.syntaxError(
          ErrorFactory.formatMessage("Expected a number or ','. Found '{0}' instead.",
              token.value));
    int limit = offset;
    Token2 t = tokenizer.peekToken();
    if (t.equals(",")) {
      tokenizer.nextToken();
      token = tokenizer.nextToken();
      limit = parseIntToken(token, isValidInt);
      if (!isValidInt[0])
        throw tokenizer.syntaxError(
            ErrorFactory.formatMessage("Expected a number or ','. Found '{0}' instead.",
                token.value));
      offsetRows = offset;
    }
    limitRows = limit;
  }

  /**
   * Returns -1 with the flag false unless the token is a Number that fits in an int. An
   * overflowing value such as 99999999999 hits NumberFormatException and also returns false.
   */
  private int parseIntToken(Token2 token, boolean[] isValidInt) {
    int val = -1;
    isValidInt[0] = false;
    try {
      if (token.kind == TokenType.Number) {
        val = Integer.parseInt(token.value);
        isValidInt[0] = true;
      }
    } catch (NumberFormatException ex) {
      // Just return false.
    }
    return val;
  }

  /**
   * Requires the current token to be HAVING, reads the criteria, then advances one token.
   */
  private void parseHaving(SqlTokenizer tokenizer) throws Exception {
    Token2 token = tokenizer.getToken();
    if (!token.equals("HAVING"))
      throw ErrorFactory.createException("QueryException",
          "Expected HAVING. Found: {0}", new Object[] { token });
    havingCriteria = parseCriteria(tokenizer);
    tokenizer.nextToken();
  }

  /**
   * Each pass reads one identifier and then the next token. A comma continues; unquoted LIMIT,
   * HAVING or ORDER, a comment, or the end of input stops the list. For example, "GROUP BY a, b
   * ORDER BY a" collects a and b and leaves ORDER current for parseQuery.
   */
  private void parseGroupBy(SqlTokenizer tokenizer) throws Exception {
    Token2 token = tokenizer.getToken();
    if (token.isEmpty())
      return;
    if (!token.equals("GROUP"))
      throw tokenizer.syntaxError(
          ErrorFactory.formatMessage("Expected GROUP. Found: {0}", token));
    tokenizer.expectSymbol("BY");
    Token2 t;
    while (true) {
      Token2 name = tokenizer.nextIdentifier();
      groupByList.add(name);
      t = tokenizer.nextToken();
      if (t.isEmpty())
        break;
      if (t.equals(",")) {
        // Continue with the next column.
      } else if (
          (t.equals("LIMIT") && !t.quoted) ||
            (t.equals("HAVING") && !t.quoted) ||
            (t.equals("ORDER") && !t.quoted) ||
            (t.kind == TokenType.Comment)) {
        break;
      } else
        throw tokenizer.syntaxError(
            ErrorFactory.formatMessage("Expected a column name or ','. Found '{0}' instead.",
                t));
    }
  }
}
