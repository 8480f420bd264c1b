package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SqlCriteriaTest {

	private static Criteria where(String condition) throws Exception {
		return ColumnInfo6.parse("SELECT * FROM T WHERE " + condition).getSelect().whereCriteria;
	}

	@Test
	void constantsAreDecided() throws Exception {
		assertEquals(true, where("2 > 1.5").evaluate(null));
		assertEquals(false, where("'abc' = 'abd'").evaluate(null));
		assertEquals(true, where("TRUE != FALSE").evaluate(null));
	}

	@Test
	void logicalOperatorsKeepWhatCannotBeDecided() throws Exception {
		assertEquals(false, where("1 = 2 AND x = 1").evaluate(null));
		assertEquals(true, where("1 = 1 OR x = 1").evaluate(null));
		assertEquals("([x] = 1)", where("1 = 1 AND x = 1").evaluate(null).toString());
	}

	@Test
	void notIsPushedIntoTheComparisons() throws Exception {
		assertEquals("(([a] >= 1) OR ([b] NOT LIKE 'x%'))", where("NOT (a < 1 AND b LIKE 'x%')").toString());
	}
}
