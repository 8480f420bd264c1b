package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SqlFunctionsTest {

	private static String call(Function function, String... args) throws Exception {
		return new FunctionWrapper("F", function).evaluate(null, null, args, args);
	}

	@Test
	void mathFunctions() throws Exception {
		assertEquals("2.57", call(new RoundFunction(), "2.567", "2"));
		assertEquals("1200", call(new RoundFunction(), "1234", "-2"));
		assertEquals("1024", call(new PowerFunction(), "2", "10"));
		assertEquals("-1", call(new SignFunction(), "-7"));
		assertEquals("3", call(new CeilingFunction(), "2.3"));
		assertEquals("0", call(new CeilingFunction(), "-0.5"));
		assertThrows(FunctionException.class, () -> call(new AbsFunction(), "x"));
		assertEquals("-78.2", call(new CalcFunction(), "1+((2-3)*4/5%(6+7)-8)*9"));
		assertEquals("true", call(new CalcFunction(), "1>=2 || 3!=4 && 5<=5"));
	}

	@Test
	void stringFunctions() throws Exception {
		assertEquals("4", call(new CharIndexFunction(), "b", "abcb", "3"));
		assertEquals("3", call(new PatIndexFunction(), "%c_b%", "abcxb"));
		assertEquals("[a]]b]", call(new QuoteNameFunction(), "a]b"));
		assertEquals("cba", call(new ReverseFunction(), "abc"));
		assertEquals("bcd", call(new SubstringFunction(), "abcdef", "2", "3"));
		assertEquals("124.0", call(new StrFunction(), "123.96", "6", "1"));
	}

	@Test
	void dateFunctions() throws Exception {
		assertEquals("3", call(new MonthFunction(), "2024-03-15"));
		assertEquals("15", call(new DayFunction(), "2024-03-15"));
		assertEquals("11", call(new DatePartFunction(), "week", "2024-03-15"));
		assertEquals("0", call(new IsDateFunction(), "not a date"));
		assertEquals("2024-02-29 10:30:00", call(new SmallDateTimeFromPartsFunction(), "2024", "2", "29", "10", "30"));
	}

	@Test
	void timeFromPartsGivesTwoDigitParts() throws Exception {
		assertEquals("09:05:03.50", call(new TimeFromPartsFunction(), "9", "5", "3", "5", "2"));
	}
}
