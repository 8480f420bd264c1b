package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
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
}
