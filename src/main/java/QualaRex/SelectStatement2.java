/*
 * Parses and holds the parts of a SQL SELECT (column list, WHERE and HAVING criteria, ordering,
 * grouping, joins, aliases and limits) and renders columns and criteria back to SQL text. Parsing
 * shares one SqlTokenizer, and each method leaves its current token where the next one expects it.
 * parseColumns loops over parseColumn, which reads names, functions and literals through
 * parseColumnName and parseFunction, while parseWhere builds a criteria tree with
 * parseCriteriaTree and parseCriterion. Wildcard parameters are numbered from paramIndex as they
 * are met, and getParameters later gathers variable tokens from the column list and the WHERE
 * tree. buildSql and newInstance return an empty string and null in this class, and toSql and copy
 * go through them.
 */
package QualaRex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Stack;

public class SelectStatement2 {
  /**
   * Keys are the names findAliasKey returns; values are the aliases it matches case-insensitively.
   */
  public java.util.Hashtable<String, String> aliases;
  public java.util.Hashtable<String, Token2> tablesByName;
  /**
   * Select items in statement order; appendColumns writes them in this order and parseColumnName
   * uses its size to name literal columns.
   */
  public java.util.ArrayList<ColumnRef> selectList;
  public Token2 placeholderToken;
  /**
   * Table assumed by findColumnName for a column that carries no table of its own.
   */
  public String tableName;
  public Criteria whereCriteria;
  public Criteria havingCriteria;
  public java.util.ArrayList<TableRef> orderByList;
  public java.util.ArrayList<Token2> groupByList;
  public java.util.ArrayList<ColumnInfo> joinList;
  public boolean distinct;
  public boolean unionAll;
  /**
   * Set by parseColumns when any parsed column is a FunctionCall; copied by copy.
   */
  public boolean hasFunctionColumns;
  public int limitRows;
  public int offsetRows;
  protected int paramIndex;
  public java.util.List<String> comments;
  /**
   * Given to every column parseColumn reads as its table, and passed on to function and criterion
   * parsing.
   */
  private String defaultTableName;

  protected SelectStatement2() {
    this.aliases = new java.util.Hashtable<String, String>();
    this.tablesByName = new java.util.Hashtable<String, Token2>();
    this.selectList = new java.util.ArrayList<ColumnRef>();
    this.placeholderToken = Token2.EMPTY;
    this.tableName = "";
    this.whereCriteria = null;
    this.havingCriteria = null;
    this.orderByList = new java.util.ArrayList<TableRef>();
    this.groupByList = new java.util.ArrayList<Token2>();
    this.joinList = new java.util.ArrayList<ColumnInfo>();
    this.distinct = false;
    this.unionAll = false;
    this.hasFunctionColumns = false;
    // Limit and offset start at -1 and are carried over unchanged by copy.
    this.limitRows = -1;
    this.offsetRows = -1;
    this.paramIndex = 1;
    this.comments = new java.util.ArrayList<String>();
  }

  public String resolveAlias(String alias) {
    String result;
    // The do/while(false) only gives the lookup a block that break can leave early.
    do {
      result = "";
      // With aliases holding key orders and value o, resolveAlias("O") returns orders; an alias
      // not found comes back as passed.
      String foundName = findAliasKey(alias);
      if (foundName != null && foundName.length() > 0) {
        result = foundName;
        break;
      }
      result = alias;
    } while (false);
    return result;
  }

  /**
   * Returns the bare column name, without any prefix up to the last dot, of the first column item
   * whose name or alias matches; a null columnName is returned as null and an unmatched one
   * unchanged.
   */
  public String findColumnName(String tableName, String columnName) {
    if (columnName != null) {
      String resolvedTableName;

      // A null table means no table filter: any column item can match.
      if (tableName == null) {
        resolvedTableName = null;
      } else {
        resolvedTableName = resolveAlias(tableName);
      }

      for (ColumnRef col : selectList) {
        if (col.kind != ItemKind.Column) {
          continue;
        }

        String currentTableName;

        // The column's table goes through resolveAlias too, so an alias and the name it stands for
        // compare as equal.
        if (col.table != null) {
          currentTableName = resolveAlias(col.table);
        } else {
          currentTableName = this.tableName;
        }

        if (resolvedTableName != null && (! resolvedTableName.equalsIgnoreCase(currentTableName))) {
          continue;
        }

        if (columnName.equalsIgnoreCase(col.alias) ||
          columnName.equalsIgnoreCase(col.name)
        ) {
          String name = col.name;
          int sepIdx = name.lastIndexOf('.');

          // For a column named t.price with alias p, findColumnName(null, "P") returns price.
          if (sepIdx > -1) {
            name = name.substring(sepIdx + 1, name.length());
          }

          return name;
        }
      }
    }

    return columnName;
  }

  /**
   * Scans the alias values linearly, ignoring case, and returns the key of the first match in
   * Hashtable enumeration order, or an empty string when none matches.
   */
  public String findAliasKey(String alias) {
    String result = "";
    String currentAlias;

    Enumeration caseAliasKeys = this.aliases.keys();

    while (caseAliasKeys.hasMoreElements()) {
      currentAlias = (String) caseAliasKeys.nextElement();

      String key = this.aliases.get(currentAlias);

      if (key != null && key.equalsIgnoreCase(alias)) {
        result = currentAlias;
        break;
      }
    }

    return result;
  }

  /**
   * The SELECT an INSERT, UPDATE or DELETE takes its rows from; null when the statement has none.
   */
  public SelectStatement getSelectSource() {
    return null;
  }

  /**
   * Names are taken as stored, so a literal column shows its generated name such as Column0.
   */
  public ArrayList<String> getColumnNames() {
    ArrayList<String> result = new ArrayList<String>();

    for (ColumnRef columnDef : this.selectList) {
      result.add(columnDef.name);
    }

    return result;
  }

  /**
   * Merges rather than appends: a select item with the same name (ignoring case) takes the new
   * alias and nothing is added, and a select item with the same alias causes the new column to be
   * dropped.
   */
  public void addColumn(ColumnRef colDef) {
    String colName;
    String colAlias;

    for (ColumnRef columnDef : selectList) {
      colName = columnDef.name;
      colAlias = columnDef.alias;

      // The name check runs before the alias check for each existing item, so a name match wins
      // over an alias match on the same item.
      if (colName.equalsIgnoreCase(colDef.name)) {
        columnDef.alias = colDef.alias;
        return;
      }

      if (colAlias.equalsIgnoreCase(colDef.alias)) {
        return;
      }
    }

    this.selectList.add(colDef);
  }

  /**
   * Variables from constant columns come first, then those in the WHERE tree in left-to-right
   * order.
   */
  public ArrayList<Token2> getParameters() {
    ArrayList result = new ArrayList<Token2>();

    for (ColumnRef colDef : this.selectList) {
      if (colDef.literal != null && colDef.literal.isVariable()) {
        result.add(colDef.literal);
      }
    }

    collectParameters(result, this.whereCriteria);

    return result;
  }

  /**
   * Walks the criteria tree depth first, left before right; any criterion that is not a
   * ComparisonCriteria is cast to LogicalExpression.
   */
  private void collectParameters(ArrayList<Token2> results, Criteria criteria) {
    if (criteria == null) {
      return;
    }

    if (criteria instanceof ComparisonCriteria) {
      ComparisonCriteria compare = (ComparisonCriteria) criteria;

      // Only the right operand is checked; a ValueList contributes each of its variable items in
      // list order.
      if (compare.rightOperand != null && compare.rightOperand.isVariable()) {
        results.add(compare.rightOperand);
      } else if (compare.rightOperand instanceof ValueList) {
        ValueList valueList = (ValueList) compare.rightOperand;
        Token2 value;

        for (int i = 0; i < valueList.size(); i++) {
          value = valueList.get(i);
          if (value.isVariable()) {
            results.add(value);
          }
        }
      }
    } else {
      LogicalExpression logic = (LogicalExpression) criteria;
      collectParameters(results, logic.left);
      collectParameters(results, logic.right);
    }
  }

  /**
   * Columns and criteria are deep-copied through their own copy methods and order entries are
   * rebuilt, while group-by and join items are added as the same objects. Fields not set here keep
   * the values the object from newInstance starts with.
   */
  public SelectStatement2 copy() {
    SelectStatement2 result = newInstance();

    result.selectList = new ArrayList<ColumnRef>();
    for (ColumnRef col : this.selectList) {
      result.selectList.add(col.copy());
    }

    result.tableName = this.tableName;

    if (this.whereCriteria != null) {
      result.whereCriteria = this.whereCriteria.copy();
    }

    if (this.havingCriteria != null) {
      result.havingCriteria = this.havingCriteria.copy();
    }

    result.comments = new ArrayList<String>(this.comments);
    result.hasFunctionColumns = this.hasFunctionColumns;

    result.orderByList = new ArrayList<TableRef>();
    for (TableRef order : this.orderByList) {
      result.orderByList.add(new TableRef(order.table, order.expr));
    }

    for (Token2 group : groupByList) {
      result.groupByList.add(group);
    }

    for (ColumnInfo join : joinList) {
      result.joinList.add(join);
    }

    if (this.aliases != null) {
      // The alias table is rebuilt entry by entry, so adding aliases to the copy leaves the
      // source's table unchanged.
      result.aliases = new java.util.Hashtable();
      String key;

      Enumeration caseA = this.aliases.keys();
      while (caseA.hasMoreElements()) {
        key = (String) caseA.nextElement();
        result.aliases.put(key, this.aliases.get(key));
      }
    }

    result.distinct = this.distinct;
    result.unionAll = this.unionAll;
    result.limitRows = this.limitRows;
    result.offsetRows = this.offsetRows;

    return result;
  }

  /**
   * Renders with IdentifierQuoter.DEFAULT; buildSql takes any other quoter.
   */
  public String toSql() {
    IdentifierQuoter ctx = IdentifierQuoter.DEFAULT;
    return buildSql(ctx);
  }

  public String buildSql(IdentifierQuoter ctx) {
    return "";
  }

  protected SelectStatement2 newInstance() {
    return null;
  }

  /**
   * Writes the select items separated by ", ". A plain column is quoted unless it is *, and gets
   * AS alias only when the alias is non-empty and differs exactly from the name, so price with
   * alias p becomes quoted price AS quoted p.
   */
  protected void appendColumns(StringBuilder sb, IdentifierQuoter ctx) {
    boolean comma = false;
    ColumnRef colDef;

    for (ColumnRef columnDef : this.selectList) {
      if (comma) {
        sb.append(", ");
      }

      colDef = columnDef;

      if (colDef.kind == ItemKind.Column) {
        if (colDef.name.equals("*")) {
          sb.append(colDef.name);
        } else {
          sb.append(ctx.quote(colDef.name));
        }

        // The comparison is case-sensitive, so a name and an alias that differ only in case still
        // produce an AS clause.
        if (colDef.alias != null && (! colDef.alias.equals("")) && (! colDef.alias.equals(colDef.name))) {
          sb.append(" AS ")
            .append(ctx.quote(colDef.alias));
        }
      } else if (colDef.kind == ItemKind.Formula) {
        FunctionCall func = (FunctionCall) colDef;
        sb.append(func.toFormulaString());

        if (colDef.alias != null && (! colDef.alias.equals(""))) {
          sb.append(" AS ")
            .append(ctx.quote(colDef.alias));
        }
      } else if (colDef.kind == ItemKind.Constant) {
        // A constant always gets an AS clause, because parseColumnName gives every literal column
        // a generated alias.
        sb.append(SqlTokenizer.toSql(colDef.literal, ctx))
          .append(" AS ")
          .append(ctx.quote(colDef.alias));
      }

      comma = true;
    }
  }

  /**
   * whereCriteria must be non-null here; there is no null check.
   */
  protected void appendWhere(StringBuilder sb, IdentifierQuoter ctx) {
    this.whereCriteria.appendTo(sb, ctx);
  }

  /**
   * Records the current token if it is a comment, then consumes each following comment token,
   * leaving the tokenizer on the last comment read.
   */
  protected void parseComments(SqlTokenizer src) throws Exception {
    Token2 token = src.getToken();

    if (token.kind == TokenType.Comment) {
      this.comments.add(token.value);
    }

    while (src.peekToken().kind == TokenType.Comment) {
      Token2 cmd;
      cmd = src.nextToken();
      this.comments.add(cmd.value);
    }
  }

  /**
   * stopAt is the token that ends the column list, such as FROM. The alias table here is local, so
   * uniqueness holds only within this one list and does not touch the aliases field.
   */
  protected void parseColumns(SqlTokenizer src, String stopAt) throws Exception {
    java.util.Hashtable aliases = new java.util.Hashtable();

    Token2 token;
    ColumnRef colDef;

    do {
      // Moves past the keyword or comma before each column; parseColumn then starts on the
      // column's first token.
      token = src.nextToken();

      colDef = parseColumn(src);

      assignAlias(aliases, colDef);

      if (colDef instanceof FunctionCall) {
        this.hasFunctionColumns = true;
      }

      this.selectList.add(colDef);

      // parseColumn leaves the token after the column (and its alias) as current, so this is the
      // separator or stop token.
      token = src.getToken();

      if (token.equals(stopAt) || token.isEmpty()) {
        break;
      }

      if (token.equals(",")) {
        continue;
      }

      throw src.syntaxError(ErrorFactory.create(
        "Expected column name, ',', or '{0}'. Found '{1}'.",
        new Object[] {stopAt, token}));
    } while (true);
  }

  /**
   * An explicit alias is always normalised through ColumnInfo6.toIdentifier; a name keeps its case
   * only when its token was quoted.
   */
  private void assignAlias(java.util.Hashtable aliases, ColumnRef colDef) {
    if (colDef.alias != null && (!colDef.alias.equals(""))) {
      colDef.alias = uniqueAlias(aliases, colDef.alias, false);
    } else {
      colDef.alias = uniqueAlias(aliases, colDef.name, colDef.nameToken.quoted);
    }
  }

  /**
   * Appends 1, 2, and so on to the base until no recorded alias matches it ignoring case, then
   * records the result: with price and price1 taken, a second duplicate price becomes price2.
   */
  private String uniqueAlias(java.util.Hashtable aliases, String alias, boolean preserveCase) {
    String base = preserveCase ? alias : ColumnInfo6.toIdentifier(alias);
    String result = base;
    int idx = 1;

    while (aliasExists(aliases, result)) {
      result = base + idx;
      idx++;
    }

    aliases.put(result, result);

    return result;
  }

  /**
   * Case-insensitive linear scan over the keys; a null key is compared as an empty string.
   */
  private boolean aliasExists(java.util.Hashtable aliases, String alias) {
    boolean result = false;
    Enumeration cased = aliases.keys();

    while (cased.hasMoreElements()) {
      Object current = cased.nextElement();
      String text = current == null ? "" : current.toString();

      if (sameTextIgnoreCase(text, alias)) {
        result = true;
        break;
      }
    }

    return result;
  }

  /**
   * Passing true makes parseColumnName start from the current token instead of advancing.
   */
  protected ColumnRef parseColumn(SqlTokenizer src) throws Exception {

    ColumnRef[] outFuncDef = new ColumnRef[1];

    parseColumnName(src, true, defaultTableName, outFuncDef);

    ColumnRef token = outFuncDef[0];
    outFuncDef[0].table = defaultTableName;

    Token2 nextToken = src.nextToken();

    // FROM is checked before the identifier test so that it is never taken as an alias.
    if ((nextToken.equals(",")) ||
      (nextToken.equals("FROM")) ||
      (nextToken.isEmpty())
    ) {
      return token;
    }

    if (nextToken.kind != TokenType.Identifier) {
      return token;
    }

    // Both price AS p and price p give alias p.
    if (nextToken.equals("as")) {
      nextToken = src.nextToken();
    }

    token.alias = nextToken.value;
    // Advances past the alias so the current token is the separator or stop token that
    // parseColumns checks; for price AS p FROM it is FROM.
    nextToken = src.nextToken();

    return token;
  }

  /**
   * Fills outFuncDef[0] with a plain column, a FunctionCall or a constant column, and returns the
   * token that was read as the name or literal; parseCriterion uses that token as the left
   * operand.
   */
  protected Token2 parseColumnName(SqlTokenizer src, boolean preserveCase, String defaultTable, ColumnRef[] outFuncDef) throws Exception {

    outFuncDef[0] = new ColumnRef("");
    // true reads the current token, false advances to the next one first.
    Token2 token = preserveCase ? src.getToken()
      : src.nextToken();

    // A single leading comment is recorded and skipped.
    if (token.kind == TokenType.Comment) {
      this.comments.add(token.value);
      token = src.nextToken();
    }

    if (token.isEmpty()) {
      throw src.syntaxError(ErrorFactory.create(
        "Unexpected end of statement while parsing column name."));
    }

    Token2 nextToken = src.peekToken();

    // For t.price, the dot and the token after it are consumed and price becomes the name token.
    if (nextToken.equals(".")) {
      src.nextToken();
      token = src.nextToken();

      if (token.isEmpty()) {
        throw src.syntaxError(ErrorFactory.create(
          "Expected column name after table name, but statement ended prematurely."));
      }
    } else if (nextToken.equals("(")) {
      outFuncDef[0] = parseFunction(src, defaultTable, outFuncDef);
    }

    ColumnRef col = outFuncDef[0];

    if (col instanceof FunctionCall) {
      // A function without an alias gets the key from FunctionCall.buildKey, so a function column
      // always has an alias before assignAlias runs.
      if (col.alias == null || col.alias.length() <= 0) {

        col.alias = FunctionCall.buildKey((FunctionCall) col);
      }
    } else if (token.kind != TokenType.Identifier) {
      // A literal in the column list becomes a constant column with a generated name.
      col.nameToken = new Token2("Column" + this.selectList.size(),
        TokenType.Identifier);
      // With two items already in selectList, a literal becomes Column2, used as both name and
      // alias.
      col.alias = col.nameToken.value;
      col.name = col.nameToken.value;

      col.literal = token;
      col.kind = ItemKind.Constant;
    } else {
      col.nameToken = token;
      col.name = col.nameToken.value;
    }

    return token;
  }

  public void parseWhere(SqlTokenizer src, boolean throwError) throws Exception {
    parseWhere(src, throwError, false);
  }

  /**
   * Consumes one token. At the end of input whereCriteria becomes null; on WHERE the criteria are
   * parsed and the tokenizer moves past them; on any other token the result is an error when
   * throwError is set, otherwise whereCriteria is left as it was.
   */
  public void parseWhere(SqlTokenizer src, boolean throwError, boolean allowExtraParens) throws Exception {

    Token2 token = src.nextToken();

    if (token.isEmpty()) {
      this.whereCriteria = null;

      return;
    }

    if (token.equals("WHERE")) {
      this.whereCriteria = parseCriteriaTree(src, allowExtraParens);

      token = src.nextToken();
    } else if (throwError) {
      throw src.syntaxError(ErrorFactory.create(
        "Expected WHERE. Found {0}", new Object[] {src.getToken()}));
    }
  }

  protected Criteria parseCriteria(SqlTokenizer src) throws Exception {

    return parseCriteriaTree(src, false);
  }

  /**
   * Stops at the end of input, at an unmatched ')' it leaves unread, after a group not followed by
   * AND, OR or an operator, or at a second operand with no operator between, such as ORDER after
   * the last criterion.
   */
  protected Criteria parseCriteriaTree(SqlTokenizer src, boolean allowExtraParens) throws Exception {

    if (src.peekToken().isEmpty()) {
      throw src.syntaxError(ErrorFactory.create(
        "Expected criteria after 'WHERE', but statement ended prematurely."));
    }

    // Operator-precedence parse: criteria go on one stack, pending logical operators on the other.
    Stack<Criteria> operands = new Stack<Criteria>();
    java.util.Stack operators = new java.util.Stack();
    boolean expectingOperand = false;
    // A one-element array so that parseCriterion can change the parenthesis depth this loop keeps.
    int[] inFuncParenthCtrl = new int[1];
    inFuncParenthCtrl[0] = 0;

    do {
      CriteriaOperator operator;

      operator = CriteriaOperator.Unknown;

      Token2 nextToken = src.peekToken();

      if (nextToken.isEmpty()) {
        break;
      }

      // Only AND, OR, NOT and parentheses are operators here; comparison operators are read by
      // parseCriterion.
      operator = toOperator(nextToken.value);

      if (operator != CriteriaOperator.Unknown) {

        expectingOperand = false;
        src.nextToken();

        if (operator == CriteriaOperator.OpenParens) {

          inFuncParenthCtrl[0]++;

          operators.push(operator);

          continue;
        }

        // NOT is only stacked; it negates an operand when it is applied.
        if (operator == CriteriaOperator.Not) {

          operators.push(operator);

          continue;
        }

        if (operator == CriteriaOperator.CloseParens) {

          inFuncParenthCtrl[0]--;

          boolean gotOpenParen = false;

          while (operators.size() > 0) {
            CriteriaOperator op = (CriteriaOperator) operators.pop();

            if (op == CriteriaOperator.OpenParens) {
              gotOpenParen = true;

              break;
            }

            applyOperator(operands, op);
          }

          // A ')' without an open '(' on the stack is an error unless the tokenizer's count is
          // positive or extra parentheses are allowed; in those cases the ')' is pushed back for
          // the enclosing parser and parsing ends.
          if (! gotOpenParen) {
            if ((src.count <= 0) && (! allowExtraParens)) {
              throw src.syntaxError(ErrorFactory.create(
                "Found ')' with no matching '('."));
            }

            src.unreadChar();

            break;
          }

          // When the depth is back to zero, a NOT just before the group negates the whole group's
          // result.
          if (inFuncParenthCtrl[0] == 0) {
            if ((operators.size() > 0) &&
              (operators.peek() == CriteriaOperator.Not)
            ) {
              operators.pop();
              negate(operands.peek());
            }

            // Parsing continues after a closed group only if AND, OR or another operator follows;
            // otherwise the criteria end here.
            Token2 tokenAfterGroup = src.peekToken();

            if ((tokenAfterGroup.equals("AND")) ||
              (tokenAfterGroup.equals("OR")) ||
              (tokenAfterGroup.kind == TokenType.Operator)
            ) {
              continue;
            }

            break;
          }

          continue;
        }

        // Stacked operators whose ordinal is smaller than the new one's are applied first, so
        // precedence follows the declaration order of CriteriaOperator, lower ordinals binding
        // tighter.
        while (operators.size() > 0) {

          CriteriaOperator op = (CriteriaOperator) operators.peek();

          if (operator.ordinal() <= op.ordinal()) {
            break;
          }

          operators.pop();
          applyOperator(operands, op);
        }

        operators.push(operator);

        continue;
      }

      // Two operands in a row mean the criteria have ended, and the token is left for the caller.
      if (expectingOperand) {

        break;
      }

      operands.push(parseCriterion(src, operators, inFuncParenthCtrl));

      expectingOperand = true;
    } while (true);

    // Operators still stacked are applied in stack order; a parenthesis left over means an
    // unclosed '('.
    while (operators.size() > 0) {
      CriteriaOperator op = (CriteriaOperator) operators.pop();

      if ((op == CriteriaOperator.CloseParens) || (op == CriteriaOperator.OpenParens)) {
        throw src.syntaxError(ErrorFactory.create(
          "Found '(' with no matching ')'."));
      }

      applyOperator(operands, op);
    }

    // The one remaining operand is the root of the criteria tree.
    return operands.pop();
  }

  /**
   * Negates in place by De Morgan's rules: AND becomes OR, OR becomes AND, and both sides are
   * negated recursively, so a = 1 AND b < 2 becomes a != 1 OR b >= 2.
   */
  protected void negate(Criteria criteria) throws Exception {
    if (criteria instanceof LogicalExpression) {
      LogicalExpression or = (LogicalExpression) criteria;

      switch (or.operator) {
        case And:

          or.operator = CriteriaOperator.Or;

          negate(or.left);
          negate(or.right);
          break;
        case Or:

          or.operator = CriteriaOperator.And;

          negate(or.left);
          negate(or.right);
          break;
      }
    } else {
      ComparisonCriteria compare = (ComparisonCriteria) criteria;

      if (compare.operator.equals("=")) {
        compare.operator = "!=";
      } else if (compare.operator.equals("!=")) {
        compare.operator = "=";
      } else if (compare.operator.equals("<")) {
        compare.operator = ">=";
      } else if (compare.operator.equals(">")) {
        compare.operator = "<=";
      } else if (compare.operator.equals(">=")) {
        compare.operator = "<";
      } else if (compare.operator.equals("<=")) {
        compare.operator = ">";
      } else if (compare.operator.equals("IS")) {
        compare.operator = "IS NOT";
      } else if (compare.operator.equals("IS NOT")) {
        compare.operator = "IS";
      } else if (compare.operator.equals("LIKE")) {
        compare.operator = "NOT LIKE";
      } else if (compare.operator.equals("NOT LIKE")) {
        compare.operator = "LIKE";
      } else {
        throw ErrorFactory.create("SqlException",
          "Unable to negate the operator {0}",
          new Object[] {compare.operator});
      }
    }
  }

  /**
   * NOT changes the top operand in place without popping it. A binary operator pops the right
   * operand first, since it was pushed last, and needs two operands on the stack.
   */
  protected void applyOperator(Stack<Criteria> stack, CriteriaOperator op) throws Exception {

    if (op == CriteriaOperator.Not) {

      negate(stack.peek());
    } else {
      Criteria right = stack.pop();
      Criteria left = stack.pop();

      stack.push(new LogicalExpression(op, left, right));
    }
  }

  /**
   * Words match ignoring case, parentheses exactly; anything else gives Unknown.
   */
  protected CriteriaOperator toOperator(String value) {
    if (value.equalsIgnoreCase("and")) {
      return CriteriaOperator.And;
    }

    if (value.equalsIgnoreCase("not")) {
      return CriteriaOperator.Not;
    }

    if (value.equalsIgnoreCase("or")) {
      return CriteriaOperator.Or;
    }

    if (value.equals("(")) {
      return CriteriaOperator.OpenParens;
    }

    if (value.equals(")")) {
      return CriteriaOperator.CloseParens;
    }

    return CriteriaOperator.Unknown;
  }

  /**
   * Reads one comparison: a column or function, an operator (merging IS NOT, NOT LIKE and NOT IN),
   * then a value, an IN list, a sub-select or a function call.
   */
  protected Criteria parseCriterion(SqlTokenizer src, Stack<CriteriaOperator> opsStack, int[] inFuncParenthCtrl) throws Exception {

    ColumnRef[] colRef = new ColumnRef[1];
    Token2 token = parseColumnName(src, false,
      this.defaultTableName, colRef);

    Token2 operator = src.peekToken();

    boolean isFunctionCall = colRef[0] instanceof FunctionCall;

    // A ')' right after the left operand, with '(' on top of the stack, closes parentheses that
    // wrap only that operand, as in (price) > 5. The '(' is dropped and the depth lowered before
    // the real operator is read.
    if ((operator.equals(")")) &&
      (inFuncParenthCtrl[0] > 0) && (opsStack.size() > 0) &&
      (opsStack.peek() == CriteriaOperator.OpenParens)
    ) {
      opsStack.pop();
      inFuncParenthCtrl[0]--;
      src.nextToken();
      operator = src.peekToken();
    }

    // A function followed directly by AND/OR or a closing parenthesis is a bare boolean
    // criterion, stored with an empty operator and an empty value.
    if ((((operator.equals("AND"))) || (operator.equals("OR")) || (operator.equals(")"))) &&
      (isFunctionCall)
    ) {
      return new ComparisonCriteria((FunctionCall) colRef[0], "",
        new Token2("", TokenType.UnquotedStr));
    }

    // Consumes the operator that was only peeked so far.
    src.nextToken();

    if (sameTextIgnoreCase("IS", operator.value) && sameTextIgnoreCase("NOT", src.peekToken().value)) {
      src.nextToken();
      operator = new Token2("IS NOT", TokenType.Operator);
    }

    if (sameTextIgnoreCase("NOT", operator.value)) {
      Token2 nextToken = src.peekToken();
      if (sameTextIgnoreCase("LIKE", nextToken.value)) {
        src.nextToken();
        operator = new Token2("NOT LIKE", TokenType.Operator);
      } else if (sameTextIgnoreCase("IN", nextToken.value)) {
        src.nextToken();
        operator = new Token2("NOT IN", TokenType.Operator);
      }
    }

    Token2 value = src.nextToken();

    if (sameTextIgnoreCase("IN", operator.value) || sameTextIgnoreCase("NOT IN", operator.value)) {
      if (! value.equals("(")) {
        throw ErrorFactory.create("SqlException",
          "The [{0}] must be followed by a list of items enclosed in a parenthesis.",
          new Object[] {operator.value});
      }

      value = src.nextToken();

      // A sub-select is kept as raw text; any other list is collected item by item.
      StringBuilder values = null;
      ValueList items = null;

      // For IN (SELECT ...) the tokens up to ')' are joined with spaces and quoted tokens are
      // wrapped again in single quotes, giving one unquoted string in parentheses.
      if (value.equals("SELECT")) {
        values = new StringBuilder();
      } else {
        items = new ValueList();
      }

      while ((! value.isEmpty()) && (! value.equals(")"))) {
        if (items != null) {
          // Each wildcard in a list takes the next number, so two wildcards with paramIndex at 1
          // become @1 and @2, leaving paramIndex at 3; commas are skipped.
          if (value.equals(Token2.WILDCARD)) {
            items.add(new Token2("@" + this.paramIndex++,
              TokenType.Identifier));
          } else if (! value.equals(",")) {
            items.add(value);
          }
        } else {
          if (values.length() > 0) {
            values.append(" ");
          }

          if (value.quoted) {
            values.append("'").append(value.value).append("'");
          } else {
            values.append(value.value);
          }
        }

        value = src.nextToken();
      }

      // The ValueList becomes the value token itself, with its text taken from the list's
      // toString.
      if (items != null) {
        value = items;
        value.value = items.toString();
      } else {
        value = new Token2("(" + values.toString() + ")",
          TokenType.UnquotedStr);
      }
    }

    // A missing name, operator or value is an error only when the left side is not a function.
    if (((token.isEmpty()) || (operator.isEmpty()) || (value.isEmpty())) &&
      (! isFunctionCall)
    ) {
      throw src.syntaxError(ErrorFactory.create(
        "Unexpected end of statement while parsing criteria."));
    }

    if (value.equals(Token2.WILDCARD)) {
      value = new Token2("@" + this.paramIndex++, TokenType.Identifier);
    } else if ((value.kind == TokenType.Operator) &&
      (value.equals("("))
    ) {
      // A value in its own parentheses, such as = (5), is unwrapped, and the closing ')' is
      // required.
      value = src.nextToken();
      src.expectToken(")");
    }

    Token2 afterValue = src.peekToken();

    FunctionCall valueFunction = null;

    // A '(' after the value means the value token was a function name, and parseFunction parses it
    // from there.
    if (afterValue.equals("(")) {

      valueFunction = parseFunction(src, null, new ColumnRef[1]);
    }

    if (isFunctionCall) {
      if (valueFunction != null) {
        return new ComparisonCriteria((FunctionCall) colRef[0], operator.value,
          valueFunction);
      }

      return new ComparisonCriteria((FunctionCall) colRef[0], operator.value,
        value);
    }

    if (valueFunction != null) {
      return new ComparisonCriteria(token, operator.value, valueFunction);
    }

    return new ComparisonCriteria(token, operator.value, value);
  }

  private static boolean sameTextIgnoreCase(String a, String b) {
    return a.equalsIgnoreCase(b);
  }

  /**
   * The current token is the function name and the next one is its '(' (the callers checked for
   * it). For an unquoted t.UPPER, t becomes a ColumnRef added as argument 0 once the arguments are
   * parsed, and the name becomes UPPER.
   */
  private FunctionCall parseFunction(SqlTokenizer src, String defaultTable, ColumnRef[] outFuncDef) throws Exception {

    FunctionCall func = new FunctionCall("");
    Token2 functionName = src.getToken();

    ColumnRef table = null;

    if ((functionName.kind == TokenType.Identifier) && (! functionName.quoted)) {
      String tableName = functionName.value;
      int dotIdx = tableName.lastIndexOf('.');

      if (dotIdx > -1) {
        String name = tableName.substring(0, dotIdx);
        table = new ColumnRef(name, name,
          new Token2(name, TokenType.Identifier));

        functionName = new Token2(tableName.substring(dotIdx + 1,
          tableName.length()), TokenType.Identifier);
      }
    }

    func.nameToken = functionName;
    func.name = func.nameToken.value;

    boolean needDelimiter = false;

    // Skips the '(' without checking it.
    src.nextToken();

    Token2 token = src.nextToken();

    boolean embedParen = false;

    // COUNT(DISTINCT x) becomes COUNT_DISTINCT with argument x. When DISTINCT is followed by '(',
    // that '(' is skipped, and after each column argument one more token is consumed for the
    // matching ')'.
    if (func.name != null) {
      if ((! token.quoted) &&
        (token.equals("DISTINCT"))
      ) {
        func.name = (func.name + "_DISTINCT");

        if (src.peekToken().equals("(")) {
          embedParen = true;
          src.nextToken();
          token = src.nextToken();
        } else {
          token = src.nextToken();
        }
      }
    }

    // needDelimiter is true right after a comma, so reaching the end there reports a missing
    // parameter rather than a missing ')'.
    while (! token.equals(")")) {
      if (token.isEmpty()) {
        if (needDelimiter) {
          throw src.syntaxError(ErrorFactory.create(
            "Unexpected end of statement. Expected a parameter."));
        }

        throw src.syntaxError(ErrorFactory.create(
          "Unexpected end of statement. Expected end parenthesis."));
      }

      if (token.isKeyword("FROM"))

      {
        throw src.syntaxError(ErrorFactory.create(
          "Expected end parenthesis. Found {0}.", new Object[] {token.value}));
      }

      // Identifiers and unquoted strings that are not variables are parsed as columns starting at
      // the current token, and a nested function call recurses back into parseFunction.
      if (((token.kind == TokenType.Identifier) || (token.kind == TokenType.Str && (! token.quoted))) &&
        (! token.isVariable())
      ) {
        parseColumnName(src, true, defaultTable, outFuncDef);

        if (embedParen) {
          src.nextToken();
        }

        func.args.add(outFuncDef[0]);
        needDelimiter = false;

        // CAST(expr AS type[(length[, scale])]) adds type, length and scale as extra arguments.
        if (func.name.toUpperCase().equals("CAST")) {
          src.expectToken("AS");

          Token2 dataType = src.nextToken();

          if (dataType.kind != TokenType.Identifier) {
            throw src.syntaxError(ErrorFactory.create(
              "Syntax error near [{0}]. Expected datatype.", new Object[] {dataType}));
          }

          // Length and scale default to -1. CAST(x AS DECIMAL(10,2)) gives arguments x, DECIMAL,
          // 10 and 2, and CAST(x AS INT) gives x, INT, -1 and -1.
          Token2 length = new Token2("-1", TokenType.Number);
          Token2 scale = new Token2("-1", TokenType.Number);

          if (src.peekToken().equals("(")) {

            src.nextToken();

            length = src.nextToken();

            if (length.kind != TokenType.Number) {
              throw src.syntaxError(ErrorFactory.create(
                "Syntax error near [{0}]. Expected length.", new Object[] {length}));
            }

            if (src.peekToken().equals(",")) {
              src.nextToken();
              scale = src.nextToken();

              if (scale.kind != TokenType.Number) {
                throw src.syntaxError(ErrorFactory.create(
                  "Syntax error near [{0}]. Expected scale.", new Object[] {scale}));
              }
            }

            src.expectToken(")");
          }

          func.args.add(dataType);
          func.args.add(length);
          func.args.add(scale);
        }
      } else if (token.isOperator(",")) {
        // A comma is rejected before the first argument and straight after another comma.
        if ((func.args.size() == 0) || (needDelimiter)) {
          throw src.syntaxError(ErrorFactory.create(
            "Unexpected delimiter '{0}'.", new Object[] {token.value}));
        }

        needDelimiter = true;
      } else {
        // Literals, variables and operators need a comma before them once an argument exists. An
        // operator sets needDelimiter, so the token after it is accepted without a comma.
        if ((func.args.size() > 0) &&
          (! needDelimiter)
        ) {
          throw src.syntaxError(ErrorFactory.create(
            "Expected ',', found '{0}'", new Object[] {token.value}));
        }

        func.args.add(token);
        needDelimiter = token.kind == TokenType.Operator;
      }

      token = src.nextToken();
    }

    // The table prefix goes in front only after the loop, so argument checks above never count it.
    if (table != null) {
      func.args.add(0, table);
    }

    return func;
  }
}
