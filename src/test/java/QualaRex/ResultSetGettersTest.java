package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The result set's getters as an application reads them, on a checking account with no DTUSER and one CHECKNUM. */
public class ResultSetGettersTest
{
	private static final String DATA = "signon|USERID=demo|USERPASS=secret|ORG=DemoBank|FID=1001|CURDEF=USD\n"
			+ "account|KIND=BANK|BANKID=121000248|ACCTID=555001|ACCTTYPE=CHECKING|DESC=Checking\n"
			+ "balance|ACCTID=555001|LEDGER=100.00|AVAIL=90.00|DTASOF=20250620120000\n"
			+ "txn|ACCTID=555001|FITID=T1|DTPOSTED=20250602|TRNTYPE=DEBIT|TRNAMT=-10.00|NAME=One\n"
			+ "txn|ACCTID=555001|FITID=T2|DTPOSTED=20250610|TRNTYPE=CHECK|TRNAMT=-20.00|NAME=Two|CHECKNUM=101\n"
			+ "txn|ACCTID=555001|FITID=T3|DTPOSTED=20250615|TRNTYPE=DEP|TRNAMT=30.00|NAME=Three\n"
			+ "txn|ACCTID=555001|FITID=T4|DTPOSTED=20250620|TRNTYPE=DEP|TRNAMT=40.00|NAME=Four\n";

	@TempDir
	Path location;

	private OfxStandInServer server;

	@BeforeEach
	void startServer() throws Exception
	{
		Path data = Files.writeString(location.resolve("ofx-data.txt"), DATA);
		server = new OfxStandInServer(OfxStandInServer.load(Files.readString(data)));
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
				+ "FIOrganizationName=DemoBank;OFXUser=demo;OFXPassword=secret;BankId=121000248;AccountId=555001;AccountType=CHECKING;"
				+ "Location=" + location + ";" + more);
	}

	@Test
	void emptyValuesReadAsNull() throws Exception
	{
		try (Connection conn = open("SupportEnhancedSQL=true;"); Statement st = conn.createStatement())
		{
			try (ResultSet rs = st.executeQuery("SELECT Date, CheckNumber FROM BankTransactions"))
			{
				List<String> checks = new ArrayList<String>();
				while (rs.next())
				{
					assertNull(rs.getTimestamp("Date"));
					assertNull(rs.getObject("Date"));
					checks.add(rs.getObject("CheckNumber") + " " + rs.wasNull());
				}
				assertEquals(List.of("null true", "null true", "101 false", "null true"), checks);
			}
			// The temporary database is loaded with the same values.
			try (ResultSet rs = st.executeQuery("SELECT COUNT(*), MIN(Date), COUNT(CheckNumber) FROM BankTransactions WHERE Date IS NULL"))
			{
				assertTrue(rs.next());
				assertEquals(4, rs.getInt(1));
				assertNull(rs.getObject(2));
				assertEquals(1, rs.getInt(3));
			}
		}
	}

	@Test
	void calendarGetters() throws Exception
	{
		try (Connection conn = open(""); Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery("SELECT DatePosted, AvailBalanceDate FROM BankTransactions"))
		{
			assertTrue(rs.next());
			assertEquals(Timestamp.valueOf("2025-06-20 00:00:00"), rs.getTimestamp("DatePosted", Calendar.getInstance()));
			assertEquals(Timestamp.valueOf("2025-06-20 12:00:00"), rs.getTimestamp("AvailBalanceDate", Calendar.getInstance()));
			assertEquals("2025-06-20", rs.getDate("DatePosted", Calendar.getInstance()).toString());
		}
	}

	@Test
	void userNameIsTheOfxUser() throws Exception
	{
		try (Connection conn = open(""))
		{
			assertEquals("demo", conn.getMetaData().getUserName());
		}
	}
}
