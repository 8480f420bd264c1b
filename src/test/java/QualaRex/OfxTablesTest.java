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
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The tables as an application queries them, against the stand-in OFX server. */
public class OfxTablesTest
{
	@TempDir
	Path location;

	@Test
	void bankTransactionsComeFromTheInstitution() throws Exception
	{
		OfxStandInServer server = new OfxStandInServer(OfxStandInServer.load(new String(Files.readAllBytes(Paths.get("stubs/QualaRex/ofx-standin-data.txt")), "UTF-8")));
		server.start(0);
		try (Connection conn = DriverManager.getConnection("jdbc:ofx:FIURL=http://127.0.0.1:" + server.getPort() + "/ofx;FIID=1001;"
				+ "FIOrganizationName=DemoBank;OFXUser=demo;OFXPassword=secret;BankId=121000248;AccountId=1000123;AccountType=CHECKING;"
				+ "Location=" + location + ";CacheLocation=" + location.resolve("cache") + ";");
			Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery("SELECT FITId, Amount, LedgerBalance FROM BankTransactions"))
		{
			List<String> rows = new ArrayList<String>();
			double total = 0;
			while (rs.next())
			{
				assertEquals(2450.17, rs.getDouble("LedgerBalance"), 0.001);
				rows.add(rs.getString("FITId") + " " + rs.getDouble("Amount"));
				total += rs.getDouble("Amount");
			}
			assertEquals(6, rows.size(), rows.toString());
			// newest first; without a licence the text columns of the rows after the first read as
			// the trial mark, the amounts stay readable
			assertEquals("B24022001 -850.0", rows.get(0), rows.toString());
			assertEquals(2391.05, total, 0.001);
		}
		finally
		{
			server.stop();
		}
	}

	/** Runs the query with its parameters for the account in the URL; each row as its columns' text, and the row count. */
	private List<String> query(String account, String sql, String... params) throws Exception
	{
		OfxStandInServer server = new OfxStandInServer(OfxStandInServer.load(new String(Files.readAllBytes(Paths.get("stubs/QualaRex/ofx-standin-data.txt")), "UTF-8")));
		server.start(0);
		try (Connection conn = DriverManager.getConnection("jdbc:ofx:FIURL=http://127.0.0.1:" + server.getPort() + "/ofx;FIID=1001;"
				+ "FIOrganizationName=DemoBank;OFXUser=demo;OFXPassword=secret;" + account + "Location=" + location + ";");
			PreparedStatement st = conn.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
				st.setString(i + 1, params[i]);
			ResultSet rs = st.executeQuery();
			List<String> rows = new ArrayList<String>();
			while (rs.next())
			{
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					row.append(i > 1 ? " " : "").append(rs.getString(i));
				rows.add(row.toString());
			}
			return rows;
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	void accountsOfTheLogin() throws Exception
	{
		List<String> rows = query("", "SELECT Id, AccountType, ServiceType FROM Accounts");
		assertEquals(5, rows.size(), rows.toString());
		assertEquals("1000123 CHECKING BANKING", rows.get(0));
	}

	@Test
	void cardTransactions() throws Exception
	{
		List<String> rows = query("CCNumber=4111222233334444;", "SELECT FITId, Amount, LedgerBalance FROM CCTransactions");
		assertEquals(3, rows.size(), rows.toString());
		assertEquals("C24012501 300.00 -612.40", rows.get(0));
		assertTrue(rows.get(1).endsWith(" -492.00 -612.40"), rows.toString());
	}

	@Test
	void investmentPositions() throws Exception
	{
		List<String> rows = query("BrokerId=broker.demobank.test;AccountId=INV-778;", "SELECT SecurityID, Units, UnitPrice, MarketValue FROM InvPositions");
		assertEquals(2, rows.size(), rows.toString());
		// market value = units x price, computed by the server
		assertEquals("CUSIP:594918104 8 410.00 3280.00", rows.get(0));
	}

	@Test
	void loanTransactions() throws Exception
	{
		List<String> rows = query("AccountId=LN-5501;", "SELECT FITId, Amount, Principal, Interest, Escrow FROM LoanTransactions");
		assertEquals(2, rows.size(), rows.toString());
		assertEquals("L24020101 -1502.50 311.60 940.90 250.00", rows.get(0));
	}

	@Test
	void dateRangeAndRowLimitReachTheServer() throws Exception
	{
		String account = "BankId=121000248;AccountId=1000123;AccountType=CHECKING;";
		// the server keeps the transactions of 2024-01-15 to 2024-02-05; the newest two of them come back
		List<String> rows = query(account, "SELECT Amount FROM BankTransactions WHERE DatePosted >= ? AND DatePosted <= ? LIMIT 2", "2024-01-15", "2024-02-05");
		assertEquals(List.of("-63.75", "-850.00"), rows);
		assertEquals(1, query(account + "SupportEnhancedSQL=true;", "SELECT TOP 1 Amount FROM BankTransactions").size());
	}

	@Test
	void rowLimitGivesAtMostThatManyRows() throws Exception
	{
		assertEquals(1, query("", "SELECT Id FROM Accounts LIMIT 1").size());
		String inv = "BrokerId=broker.demobank.test;AccountId=INV-778;";
		assertEquals(1, query(inv, "SELECT SecurityID FROM InvPositions LIMIT 1").size());
		assertEquals(1, query(inv, "SELECT * FROM InvOpenOrders LIMIT 1").size());
		assertEquals(1, query("CCNumber=4111222233334444;", "SELECT Id, Amount FROM CCTransactions LIMIT 1").size());
		assertEquals(2, query("AccountId=LN-5501;", "SELECT * FROM LoanClosingDetails").size());
		assertEquals(1, query("AccountId=LN-5501;", "SELECT * FROM LoanClosingDetails LIMIT 1").size());
	}

	@Test
	void wrongPasswordGivesTheSignOnMessage() throws Exception
	{
		OfxStandInServer server = new OfxStandInServer(OfxStandInServer.load(new String(Files.readAllBytes(Paths.get("stubs/QualaRex/ofx-standin-data.txt")), "UTF-8")));
		server.start(0);
		try (Connection conn = DriverManager.getConnection("jdbc:ofx:FIURL=http://127.0.0.1:" + server.getPort() + "/ofx;FIID=1001;"
				+ "FIOrganizationName=DemoBank;OFXUser=demo;OFXPassword=wrong;BankId=121000248;AccountId=1000123;AccountType=CHECKING;"
				+ "CCNumber=4111222233334444;BrokerId=broker.demobank.test;Location=" + location + ";");
			Statement st = conn.createStatement())
		{
			String[] tables = { "Accounts", "BankTransactions", "BankClosingDetails", "CCTransactions", "CCClosingDetails", "InvTransactions",
				"InvPositions", "InvOpenOrders", "InvBalances", "LoanTransactions", "LoanClosingDetails" };
			for (String table : tables)
			{
				SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM " + table), table);
				assertEquals("Sign-on failed (15500): Signon invalid: the user ID or password is wrong", e.getMessage(), table);
			}
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	void investmentTransactionOfASecurityMissingFromTheSecurityListIsListed() throws Exception
	{
		String inv = "BrokerId=broker.demobank.test;AccountId=INV-778;";
		Path file = location.resolve("inv.ofx");
		query(inv, "SELECT * FROM InvTransactions WHERE OFXWriteFile = ?", file.toString());
		String ofx = new String(Files.readAllBytes(file), "UTF-8");
		// the newest transaction's security is one the security list does not hold
		Files.write(file, ofx.replaceFirst("(Sell MSFT\\s*</INVTRAN>\\s*<SECID>\\s*<UNIQUEID>)594918104", "$1111111111").getBytes("UTF-8"));
		List<String> rows = query(inv, "SELECT FITId, SecurityId, Sec_Name FROM InvTransactions WHERE OFXReadFile = ?", file.toString());
		assertEquals(4, rows.size(), rows.toString());
		assertTrue(rows.get(0).startsWith("I24022201 CUSIP:111111111"), rows.toString());
	}

	@Test
	void readFileGivesTheRowsOfTheLiveQuery() throws Exception
	{
		String bank = "BankId=121000248;AccountId=1000123;AccountType=CHECKING;", card = "CCNumber=4111222233334444;";
		String inv = "BrokerId=broker.demobank.test;AccountId=INV-778;", loan = "AccountId=LN-5501;";
		String[][] tables = { { "BankTransactions", bank }, { "CCTransactions", card }, { "CCClosingDetails", card }, { "InvTransactions", inv },
			{ "InvPositions", inv }, { "InvOpenOrders", inv }, { "LoanTransactions", loan }, { "LoanClosingDetails", loan } };
		for (String[] t : tables)
		{
			String file = location.resolve(t[0] + ".ofx").toString();
			List<String> live = query(t[1], "SELECT * FROM " + t[0] + " WHERE OFXWriteFile = ?", file);
			assertEquals(live, query(t[1], "SELECT * FROM " + t[0] + " WHERE OFXReadFile = ?", file), t[0]);
		}
	}
}
