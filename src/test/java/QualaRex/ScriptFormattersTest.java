package QualaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The [value | formatter(args)] syntax of the scripts, run through the engine: each formatter is
 * found by its name (rssbus.formatters.name) and applied to the value of the item "in".
 */
class ScriptFormattersTest
{
	private static String eval(String text) throws Exception
	{
		RequestContext context = new RequestContext();
		AttributeItem in = new AttributeItem("in");
		in.setAttribute("name", "hello world");
		in.setAttribute("num", "10");
		in.setAttribute("csv", "a,b,c");
		in.setAttribute("path", "/data/ofx/report.ofx");
		in.setAttribute("date", "2024-03-15");
		context.setItem("in", in);
		return new Expression(text, null).evaluate(context);
	}

	@Test
	void stringFormatters() throws Exception
	{
		assertEquals("HELLO WORLD", eval("[in.name | toupper]"));
		assertEquals("b", eval("[in.csv | split(',', 2)]"));
		assertEquals("c", eval("[in.csv | rsplit(',', 1)]"));
		assertEquals("hello there", eval("[in.name | replace('world', 'there')]"));
		assertEquals("helloworld", eval("[in.name | nowhitespace]"));
		assertEquals("true", eval("[in.name | toupper | isupper]"));
	}

	@Test
	void mathFormatters() throws Exception
	{
		assertEquals("15", eval("[in.num | add(5)]"));
		assertEquals("7", eval("[in.num | subtract(3)]"));
		assertEquals("2.5", eval("[in.num | divide(4)]"));
		assertEquals("100", eval("[in.num | power(2)]"));
		assertEquals("1", eval("[in.num | mod(3)]"));
	}

	@Test
	void comparisonAndConditionalFormatters() throws Exception
	{
		assertEquals("true", eval("[in.num | isequal(10.0)]"));
		assertEquals("big", eval("[in.num | lessthan(5, small, big)]"));
		assertEquals("true", eval("[in.num | isbetween(1, 20)]"));
		assertEquals("yes", eval("[in.name | startswith(hello, yes, no)]"));
		assertEquals("true", eval("['yes' | and(1)]"));
		assertEquals("false", eval("['yes' | and(no)]"));
	}

	@Test
	void dateFormatters() throws Exception
	{
		assertEquals("true", eval("[in.date | month | isequal(3)]"));
		assertEquals("leap", eval("['2024' | isleapyear(leap, common)]"));
		assertEquals("common", eval("['2023' | isleapyear(leap, common)]"));
		// the operations' text dates: 12 AM is midnight, 12 PM noon
		assertEquals(0, DateFormatter.parse("02/20/2024 12:00:00 AM").getHour());
		assertEquals(12, DateFormatter.parse("02/29/2024 12:00:00 PM").getHour());
	}

	@Test
	void encodingAndPathFormatters() throws Exception
	{
		assertEquals("aGVsbG8gd29ybGQ=", eval("[in.name | base64encode]"));
		assertEquals("hello world", eval("[in.name | base64encode | base64decode]"));
		assertEquals("report.ofx", eval("[in.path | filename]"));
	}

	@Test
	void datePickerTakesTheCallbackAsAFunctionNameAndEscapesTheLabel() throws Exception
	{
		String html = eval("[in.name | yuidatepicker(pick, 'Start & end', '', 'onPicked')]");
		assertTrue(html.contains("onPicked();"), html);
		assertTrue(html.contains(">Start &amp; end </label>"), html);
		FunctionException e = assertThrows(FunctionException.class, () -> eval("[in.name | yuidatepicker(pick, '', '', 'save;close')]"));
		assertTrue(e.getMessage().contains("callback"), e.getMessage());
	}

	@Test
	void wrongArgumentsAndUnknownNamesFail()
	{
		FunctionException e = assertThrows(FunctionException.class, () -> eval("[in.num | isequal]"));
		assertTrue(e.getMessage().contains("You must set one parameter."), e.getMessage());
		e = assertThrows(FunctionException.class, () -> eval("[in.csv | split(',')]"));
		assertTrue(e.getMessage().contains("two parameters"), e.getMessage());
		e = assertThrows(FunctionException.class, () -> eval("[in.num | nosuchformatter]"));
		assertTrue(e.getMessage().contains("could not be found"), e.getMessage());
	}

	@Test
	void procedureInLocationReturnsWhatItPushes(@TempDir Path location) throws Exception
	{
		String head = "<rsb:script><rsb:info title=\"P\"><attr name=\"s\"/><attr name=\"m\"/><attr name=\"l\"/></rsb:info>";
		Files.write(location.resolve("Fmt.rsb"), (head + "<rsb:set attr=\"in.v\" value=\"hello world\"/><rsb:set attr=\"s\" value=\"[in.v | toupper]\"/>"
			+ "<rsb:set attr=\"m\" value=\"['10' | add(5)]\"/><rsb:set attr=\"l\" value=\"['a,b,c' | split(',', 2)]\"/><rsb:push/></rsb:script>").getBytes("UTF-8"));
		Files.write(location.resolve("Bad.rsb"), (head + "<rsb:set attr=\"m\" value=\"['10' | isequal]\"/><rsb:push/></rsb:script>").getBytes("UTF-8"));
		try (Connection conn = DriverManager.getConnection("jdbc:ofx:FIURL=http://127.0.0.1:1/ofx;FIID=1001;OFXUser=demo;OFXPassword=secret;Location=" + location + ";");
			ResultSet rs = conn.createStatement().executeQuery("CALL Fmt"))
		{
			assertTrue(rs.next());
			assertEquals("HELLO WORLD 15 b", rs.getString("s") + " " + rs.getString("m") + " " + rs.getString("l"));
			SQLException e = assertThrows(SQLException.class, () -> conn.createStatement().executeQuery("CALL Bad"));
			assertTrue(e.getMessage().contains("You must set one parameter."), e.getMessage());
		}
	}
}
