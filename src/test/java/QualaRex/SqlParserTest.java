package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SqlParserTest {

	@Test
	void selectWithWhereOrderByAndLimit() throws Exception {
		ColumnInfo6 parsed = ColumnInfo6.parse(
				"SELECT Id, Amount AS amt FROM Transactions WHERE Amount > -5 AND Name LIKE 'a%' ORDER BY Amount DESC, 1 LIMIT 10");
		SelectStatement select = parsed.getSelect();
		assertEquals("Transactions", select.tableName);
		assertEquals("amt", select.selectList.get(1).alias);
		assertEquals("(([Amount] > -5) AND ([Name] LIKE 'a%'))", select.whereCriteria.toString());
		assertEquals(SortOrder.Desc, select.orderByList.get(0).expr);
		assertEquals("Id", select.orderByList.get(1).alias);
		assertEquals(10, select.limitRows);
	}

	@Test
	void groupByWithAggregate() throws Exception {
		SelectStatement select = ColumnInfo6.parse("SELECT Type, COUNT(*) AS c FROM Transactions GROUP BY Type").getSelect();
		assertEquals("Type", select.groupByList.get(0).value);
		FunctionCall count = (FunctionCall) select.selectList.get(1);
		assertEquals("COUNT", count.name);
		assertEquals("*", ((ColumnRef) count.args.get(0)).name);
	}

	@Test
	void distinctAndOrderAfterHavingAreKept() throws Exception {
		SelectStatement select = ColumnInfo6.parse("SELECT DISTINCT Type FROM Transactions GROUP BY Type HAVING COUNT(*) > 1 ORDER BY Type").getSelect();
		assertEquals("Type", select.orderByList.get(0).alias);
		assertTrue(select.buildSql(new SqliteDialect().getQuoter()).startsWith("SELECT DISTINCT "));
	}

	@Test
	void placeholdersAreNumbered() throws Exception {
		SelectStatement select = ColumnInfo6.parse("SELECT * FROM T WHERE a = ? AND b IN (?, 'x')").getSelect();
		assertEquals("@1", select.getParameters().get(0).value);
		assertEquals("@2", select.getParameters().get(1).value);
	}

	@Test
	void unbalancedParenthesisIsRefused() {
		Exception e = assertThrows(Exception.class, () -> ColumnInfo6.parse("SELECT a FROM T WHERE (a = 1"));
		assertTrue(e.getMessage().contains("no matching ')'"));
	}

	@Test
	void cacheStatementKeepsTableOptionsAndQuery() throws Exception {
		CacheStatement cache = ColumnInfo6.parse("CACHE MyCache WITH TRUNCATE SELECT * FROM Transactions").getCacheStatement();
		assertEquals("MyCache", cache.tableName);
		assertTrue(cache.truncate);
		assertEquals("Transactions", cache.innerQuery.tableName);
	}

	@Test
	void procedureCallWithEmptyParentheses() throws Exception {
		SelectStatement2 call = ColumnInfo6.parse("EXEC RefreshAccounts()").getProcedureCall();
		assertEquals("RefreshAccounts", call.tableName);
		assertEquals(0, call.selectList.size());
	}
}
