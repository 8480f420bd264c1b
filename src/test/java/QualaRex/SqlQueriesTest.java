package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SQL engine's jobs as an application runs them, on the stand-in OFX server's checking account. */
public class SqlQueriesTest
{
	@TempDir
	Path location;

	private OfxStandInServer server;

	@BeforeEach
	void startServer() throws Exception
	{
		server = new OfxStandInServer(OfxStandInServer.load(new String(Files.readAllBytes(Paths.get("stubs/QualaRex/ofx-standin-data.txt")), "UTF-8")));
		server.start(0);
	}

	@AfterEach
	void stopServer()
	{
		server.stop();
	}

	private Connection open(String more) throws SQLException
	{
		return DriverManager.getConnection("jdbc:ofx:FIURL=http://127.0.0.1:" + server.getPort() + "/ofx;FIID=1001;"
				+ "FIOrganizationName=DemoBank;OFXUser=demo;OFXPassword=secret;BankId=121000248;AccountId=1000123;AccountType=CHECKING;"
				+ "Location=" + location + ";CacheLocation=" + location.resolve("cache") + ";" + more);
	}

	private static List<Double> amounts(ResultSet rs) throws SQLException
	{
		List<Double> amounts = new ArrayList<Double>();
		while (rs.next()) amounts.add(rs.getDouble(1));
		return amounts;
	}

	@Test
	void whereWithOrderBy() throws Exception
	{
		try (Connection conn = open("SupportEnhancedSQL=true;"); Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery("SELECT Amount FROM BankTransactions WHERE Amount < 0 OR CheckNumber = 1042 ORDER BY DatePosted DESC"))
		{
			assertEquals(List.of(-850.0, -63.75, -850.0, -45.2), amounts(rs));
		}
	}

	@Test
	void subqueryKeepsItsOwnFilter() throws Exception
	{
		try (Connection conn = open("SupportEnhancedSQL=true;"); Statement st = conn.createStatement())
		{
			try (ResultSet rs = st.executeQuery("SELECT * FROM (SELECT Amount FROM BankTransactions WHERE Amount > 0)"))
			{
				assertEquals(List.of(2100.0, 2100.0), amounts(rs));
			}
			try (ResultSet rs = st.executeQuery("SELECT * FROM (SELECT Amount FROM BankTransactions WHERE Amount > 0) WHERE 1 = 1"))
			{
				assertEquals(List.of(2100.0, 2100.0), amounts(rs));
			}
		}
	}

	@Test
	void groupByWithAggregate() throws Exception
	{
		try (Connection conn = open("SupportEnhancedSQL=true;"); Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery("SELECT Amount, COUNT(*), SUM(Amount) FROM BankTransactions GROUP BY Amount"))
		{
			List<String> rows = new ArrayList<String>();
			while (rs.next()) rows.add(rs.getDouble(1) + " " + rs.getInt(2) + " " + rs.getDouble(3));
			assertEquals(4, rows.size(), rows.toString());
			assertTrue(rows.contains("-850.0 2 -1700.0") && rows.contains("2100.0 2 4200.0") && rows.contains("-45.2 1 -45.2"), rows.toString());
		}
	}

	@Test
	void havingFiltersTheGroups() throws Exception
	{
		try (Connection conn = open("SupportEnhancedSQL=true;"); Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery("SELECT Amount FROM BankTransactions GROUP BY Amount HAVING COUNT(*) > 1 ORDER BY Amount"))
		{
			assertEquals(List.of(-850.0, 2100.0), amounts(rs));
		}
	}

	@Test
	void stringDateAndMathFunctions() throws Exception
	{
		try (Connection conn = open(""); Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery("SELECT LOWER(CurrencyCode), YEAR(DateClose), ROUND(SQRT(ABS(BalanceOpening)), 1) FROM BankClosingDetails"))
		{
			assertTrue(rs.next());
			assertEquals("usd", rs.getString(1));
			assertEquals(2024, rs.getInt(2));
			assertEquals(31.6, rs.getDouble(3), 0.001);
			assertFalse(rs.next());
		}
	}

	@Test
	void preparedStatementParameter() throws Exception
	{
		try (Connection conn = open(""); PreparedStatement ps = conn.prepareStatement("SELECT COLUMN_NAME FROM sys_tablecolumns WHERE TableName = ?"))
		{
			ps.setString(1, "BankTransactions");
			try (ResultSet rs = ps.executeQuery())
			{
				List<String> names = new ArrayList<String>();
				while (rs.next()) names.add(rs.getString("COLUMN_NAME"));
				assertTrue(names.contains("Amount") && !names.contains("Description"), names.toString());
			}
		}
	}

	@Test
	void calendarTimeParameterKeepsItsTime() throws Exception
	{
		Files.write(location.resolve("Echo.rsb"), ("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
				+ "<rsb:info title=\"Echo\"><input name=\"When\" /><output name=\"Said\" /></rsb:info>"
				+ "<rsb:set attr=\"Said\" value=\"[When]\" /><rsb:push /></rsb:script>").getBytes("US-ASCII"));
		try (Connection conn = open(""); PreparedStatement ps = conn.prepareStatement("EXEC Echo(?)"))
		{
			Time time = Time.valueOf("10:30:00");
			ps.setTime(1, time, Calendar.getInstance());
			try (ResultSet rs = ps.executeQuery())
			{
				assertTrue(rs.next());
				assertEquals("1970-01-01 10:30:00", rs.getString("Said"));
			}
			assertEquals(Time.valueOf("10:30:00"), time);
		}
	}

	@Test
	void enhancedSqlComparesDates() throws Exception
	{
		try (Connection conn = open("SupportEnhancedSQL=true;"); Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery("SELECT Amount FROM BankTransactions WHERE DatePosted <= '2024-01-20' ORDER BY DatePosted"))
		{
			assertEquals(List.of(-45.2, 2100.0, -850.0), amounts(rs));
		}
		try (Connection conn = open("SupportEnhancedSQL=true;");
			PreparedStatement ps = conn.prepareStatement("SELECT Amount FROM BankTransactions WHERE DatePosted >= ? ORDER BY DatePosted"))
		{
			ps.setDate(1, java.sql.Date.valueOf("2024-02-15"));
			try (ResultSet rs = ps.executeQuery())
			{
				assertEquals(List.of(2100.0, -850.0), amounts(rs));
			}
		}
	}

	@Test
	void enhancedSqlLeavesPseudoColumnsToTheSource() throws Exception
	{
		String file = location.resolve("statement.ofx").toString();
		try (Connection conn = open("SupportEnhancedSQL=true;"); Statement st = conn.createStatement())
		{
			try (ResultSet rs = st.executeQuery("SELECT Amount FROM BankTransactions WHERE OFXWriteFile = '" + file + "'"))
			{
				assertEquals(6, amounts(rs).size());
			}
			try (ResultSet rs = st.executeQuery("SELECT Amount FROM BankTransactions WHERE OFXReadFile = '" + file + "' AND Amount > 0"))
			{
				assertEquals(List.of(2100.0, 2100.0), amounts(rs));
			}
		}
	}

	@Test
	void cachedRowsAnswerOffline() throws Exception
	{
		Timestamp balanceDate;
		try (Connection conn = open(""); Statement st = conn.createStatement())
		{
			try (ResultSet rs = st.executeQuery("SELECT AvailBalanceDate FROM BankTransactions"))
			{
				assertTrue(rs.next());
				balanceDate = rs.getTimestamp(1);
			}
			st.execute("CACHE SELECT * FROM BankTransactions");
		}
		// The trial masks the key of every row after the first, so the cache keeps fewer rows than the server.
		try (Connection conn = open("Offline=true;"); Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery("SELECT Amount, AvailBalanceDate FROM BankTransactions WHERE Amount < -800 ORDER BY Amount"))
		{
			List<String> rows = new ArrayList<String>();
			while (rs.next()) rows.add(rs.getDouble(1) + " " + rs.getTimestamp(2));
			assertFalse(rows.isEmpty());
			assertTrue(rows.stream().allMatch(r -> r.equals("-850.0 " + balanceDate)), balanceDate + " " + rows);
		}
	}

	@Test
	void misspelledColumnIsRefusedByName() throws Exception
	{
		try (Connection conn = open(""); Statement st = conn.createStatement())
		{
			SQLException ex = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM BankTransactions WHERE Amountt > 0"));
			assertTrue(ex.getMessage().contains("Amountt"), ex.getMessage());
		}
	}

	@Test
	void qualifiedNamesAndJoinedColumns() throws Exception
	{
		try (Connection conn = open(""); Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery("SELECT b.Amount FROM BankTransactions b"))
		{
			assertEquals(List.of(-850.0, 2100.0, -63.75, -850.0, 2100.0, -45.2), amounts(rs));
		}
		try (Connection conn = open("SupportEnhancedSQL=true;"); Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery("SELECT * FROM BankTransactions b JOIN Accounts a ON b.CurrencyCode <> a.Id WHERE b.FITId = 'B24022001' AND a.Id = '1000123'"))
		{
			assertEquals(17 + 15, rs.getMetaData().getColumnCount());
			assertTrue(rs.next());
			assertEquals(-850.0, rs.getDouble("Amount"));
			assertEquals("1000123", rs.getString("Accounts.Id"));
			assertNotEquals("1000123", rs.getString("Id"));
			assertFalse(rs.next());
		}
	}

	@Test
	void failureInsideResultSetKeepsItsMessage() throws Exception
	{
		try (Connection conn = open("SupportEnhancedSQL=true;"); Statement st = conn.createStatement())
		{
			SQLException ex = assertThrows(SQLException.class, () -> st.executeQuery("SELECT Name FROM BankTransactions WHERE Amount > 0"));
			assertTrue(String.valueOf(ex.getMessage()).contains("Column \"Name\" doesn't exist"), ex.getMessage());
			ex = assertThrows(SQLException.class, () -> st.executeQuery("SELECT LENGTH(Payee) FROM BankTransactions"));
			assertEquals("Unknown function: LENGTH", ex.getMessage());
		}
	}
}
