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
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The script tags as the driver runs them from scripts in Location. */
class ScriptTagsTest
{
	private static final String HEAD = "<rsb:script>";

	@TempDir
	Path location;

	private Connection connect() throws SQLException
	{
		return DriverManager.getConnection("jdbc:ofx:FIURL=http://127.0.0.1:1/ofx;FIID=1001;OFXUser=demo;OFXPassword=secret;Location=" + location + ";");
	}

	@Test
	void tryCatchEnumIfAndPush() throws Exception
	{
		Files.write(location.resolve("Tags.rsb"), (HEAD + "<rsb:info title=\"Tags\"><attr name=\"a\"/><attr name=\"b\"/><attr name=\"c\"/></rsb:info>"
			+ "<rsb:try><rsb:throw code=\"E1\" desc=\"boom\"/><rsb:set attr=\"out.c\" value=\"not reached\"/>"
			+ "<rsb:catch code=\"*\"><rsb:set attr=\"out.c\" value=\"caught [_code]\"/></rsb:catch></rsb:try>"
			+ "<rsb:enum list=\"3,1,5\"><rsb:set attr=\"out.a\" value=\"[_index]:[_value | add(1)]\"/>"
			+ "<rsb:if exp=\"[_value | greaterthan(2)]\"><rsb:set attr=\"out.b\" value=\"big\"/>"
			+ "<rsb:else><rsb:set attr=\"out.b\" value=\"small\"/></rsb:else></rsb:if>"
			+ "<rsb:push item=\"out\"/></rsb:enum></rsb:script>").getBytes("UTF-8"));
		List<String> rows = new ArrayList<String>();
		try (Connection conn = connect(); ResultSet rs = conn.createStatement().executeQuery("CALL Tags"))
		{
			while (rs.next())
				rows.add(rs.getString("a") + " " + rs.getString("b") + " " + rs.getString("c"));
		}
		// a push hands the item on and clears it, so the caught code is in the first row only
		assertEquals("[1:4 big caught E1, 2:2 small null, 3:6 big null]", rows.toString());
	}

	@Test
	void tableScriptInLocationOverridesTheEmbeddedOne() throws Exception
	{
		String script = ScriptRegistry.forOfx().resolveScript("BankTransactions.rsd");
		Files.write(location.resolve("BankTransactions.rsd"), script.replace("name=\"Memo\"", "name=\"Note\"").getBytes("UTF-8"));
		List<String> columns = new ArrayList<String>();
		try (Connection conn = connect(); ResultSet rs = conn.getMetaData().getColumns(null, null, "BankTransactions", null))
		{
			while (rs.next())
				columns.add(rs.getString("COLUMN_NAME"));
		}
		assertTrue(columns.contains("Note") && !columns.contains("Memo"), columns.toString());
	}

	@Test
	void malformedScriptFailsWithItsName() throws Exception
	{
		Files.write(location.resolve("Broken.rsb"), (HEAD + "<rsb:info title=\"Broken\"><attr name=\"a\"/></rsb:info>"
			+ "<rsb:set attr=\"out.a\" value=\"x\"><rsb:push item=\"out\"/></rsb:script>").getBytes("UTF-8"));
		try (Connection conn = connect())
		{
			SQLException e = assertThrows(SQLException.class, () -> conn.createStatement().executeQuery("CALL Broken"));
			assertTrue(e.getMessage().startsWith("Broken.rsb, line "), e.getMessage());
		}
	}

	@Test
	void elementInsertedAtIndexZeroComesFirst()
	{
		ElementNode script = new ElementNode();
		script.appendChild(new ElementNode(script, "", "rsb", "rsb:set", "set", new Vector(), new Vector(), 1, 0, null, 0));
		script.insertChildAt(new ElementNode(script, "", "rsb", "rsb:push", "push", new Vector(), new Vector(), 1, 0, null, 0), 0);
		assertEquals("push", script.getChildAt(0).getLocalName());
	}
}
