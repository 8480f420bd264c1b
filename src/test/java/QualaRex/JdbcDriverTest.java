package QualaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The driver as an application uses it: through DriverManager with a jdbc:ofx: URL.
 */
public class JdbcDriverTest {

    @TempDir
    Path location;

    private Connection open() throws SQLException {
        return DriverManager.getConnection("jdbc:ofx:Location=" + location + ";CacheLocation=" + location.resolve("cache") + ";");
    }

    @Test
    public void unknownPrefixIsRefused() throws SQLException {
        assertTrue(DriverManager.getDriver("jdbc:ofx:") instanceof cdata.jdbc.ofx.OFXDriver);
        assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:nosuchdriver:Location=x"));
    }

    /** A quoted value after "= " and a "; " at the end are the same URL as without them. */
    @Test
    public void urlWithSpaceBeforeQuotedValueAndTrailingSeparatorOpens() throws SQLException {
        try (Connection conn = DriverManager.getConnection("jdbc:ofx:Location= \"" + location + "\"; CacheLocation=" + location.resolve("cache") + "; ");
                ResultSet rs = conn.getMetaData().getTables(null, null, "Accounts", null)) {
            assertTrue(rs.next());
        }
    }

    @Test
    public void tablesAreListed() throws SQLException {
        try (Connection conn = open()) {
            Set<String> names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
            try (ResultSet rs = conn.getMetaData().getTables(null, null, "%", null)) {
                // a tool such as sqlline reads no rows from a set that says it is closed
                assertFalse(rs.isClosed());
                while (rs.next()) names.add(rs.getString("TABLE_NAME"));
            }
            for (String table : new String[] { "Accounts", "BankTransactions", "BankClosingDetails", "CCTransactions",
                    "CCClosingDetails", "InvBalances", "InvOpenOrders", "InvPositions", "InvTransactions",
                    "LoanTransactions", "LoanClosingDetails" })
                assertTrue(names.contains(table), table + " in " + names);
            assertEquals(11, names.size(), names.toString());
        }
    }

    @Test
    public void columnsOfOneTableAreListed() throws SQLException {
        try (Connection conn = open()) {
            DatabaseMetaData meta = conn.getMetaData();
            Set<String> columns = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
            try (ResultSet rs = meta.getColumns(null, null, "BankTransactions", "%")) {
                while (rs.next()) {
                    assertTrue("BankTransactions".equalsIgnoreCase(rs.getString("TABLE_NAME")));
                    columns.add(rs.getString("COLUMN_NAME"));
                }
            }
            assertTrue(columns.contains("Id") && columns.contains("Amount") && columns.contains("DatePosted"), columns.toString());
            try (ResultSet rs = meta.getColumns(null, null, "BankTransactions", "Amount")) {
                assertTrue(rs.next());
                assertFalse(rs.next());
            }
        }
    }

    /** PseudoColumns lists the input columns shown: a named one alone, or all but a removed one. */
    @Test
    public void pseudoColumnsShowTheNamedInputsOnly() throws SQLException {
        assertEquals("[OFXReadFile]", pseudoColumns("BankTransactions=OFXReadFile").toString());
        assertEquals("[OFXWriteFile]", pseudoColumns("BankTransactions=*,-OFXReadFile").toString());
    }

    private Set<String> pseudoColumns(String setting) throws SQLException {
        Set<String> inputs = new TreeSet<String>();
        try (Connection conn = DriverManager.getConnection("jdbc:ofx:Location=" + location + ";PseudoColumns=" + setting + ";");
                ResultSet rs = conn.getMetaData().getColumns(null, null, "BankTransactions", "OFX%File")) {
            while (rs.next()) inputs.add(rs.getString("COLUMN_NAME"));
        }
        return inputs;
    }

    /** Tools escape "_" in names with getSearchStringEscape before they look a column up. */
    @Test
    public void escapedUnderscoreFindsTheColumn() throws SQLException {
        try (Connection conn = open(); ResultSet rs = conn.getMetaData().getColumns(null, null, "InvPositions", "Sec\\_Name")) {
            assertTrue(rs.next());
            assertEquals("Sec_Name", rs.getString("COLUMN_NAME"));
        }
    }

    /** The usual order: an output parameter is registered by index before the call runs. */
    @Test
    public void outParameterIsRegisteredByIndexBeforeExecute() throws Exception {
        Files.write(location.resolve("GetBalance.rsb"), ("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
                + "<rsb:info title=\"GetBalance\"><input name=\"Id\" /><output name=\"Balance\" /></rsb:info>"
                + "<rsb:set attr=\"Balance\" value=\"10\" /><rsb:push /></rsb:script>").getBytes(StandardCharsets.US_ASCII));
        try (Connection conn = open(); java.sql.CallableStatement call = conn.prepareCall("{call GetBalance(?, ?)}")) {
            call.registerOutParameter(2, java.sql.Types.INTEGER);
            call.setString(1, "1001");
            call.setNull(2, java.sql.Types.INTEGER);
            call.execute();
            assertEquals(10, call.getObject("Balance"));
        }
    }

    /** A date, time or timestamp bound with a Calendar keeps its value, and the caller's object stays as it is. */
    @Test
    public void calendarDateAndTimestampParametersKeepTheirValue() throws Exception {
        Files.write(location.resolve("Echo.rsb"), ("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
                + "<rsb:info title=\"Echo\"><input name=\"When\" /><output name=\"Said\" /></rsb:info>"
                + "<rsb:set attr=\"Said\" value=\"[When]\" /><rsb:push /></rsb:script>").getBytes(StandardCharsets.US_ASCII));
        try (Connection conn = open(); java.sql.CallableStatement call = conn.prepareCall("{call Echo(?)}")) {
            java.sql.Date date = java.sql.Date.valueOf("2024-02-15");
            call.setDate("When", date, Calendar.getInstance());
            call.setTimestamp(1, Timestamp.valueOf("2024-02-15 10:30:00"), Calendar.getInstance());
            call.execute();
            assertEquals(java.sql.Date.valueOf("2024-02-15"), date);
            try (ResultSet rs = call.getResultSet()) {
                assertTrue(rs.next());
                assertEquals("2024-02-15 10:30:00", rs.getString("Said"));
            }
            // by index, a date is the day it falls on in the calendar's zone; a null binds with a Calendar too
            call.setTime(1, null, Calendar.getInstance());
            call.setTimestamp("When", null, Calendar.getInstance());
            call.setDate(1, java.sql.Date.valueOf("2024-02-15"), Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT-12")));
            call.execute();
            try (ResultSet rs = call.getResultSet()) {
                assertTrue(rs.next());
                assertEquals("2024-02-14 00:00:00", rs.getString("Said"));
            }
        }
    }

    @Test
    public void selectRunsTheTableScript() throws Exception {
        File ofx = location.resolve("accounts.ofx").toFile();
        Files.write(ofx.toPath(), ("OFXHEADER:100\r\nDATA:OFXSGML\r\nVERSION:102\r\nSECURITY:NONE\r\nENCODING:USASCII\r\n"
                + "CHARSET:1252\r\nCOMPRESSION:NONE\r\nOLDFILEUID:NONE\r\nNEWFILEUID:NONE\r\n\r\n"
                + "<OFX><SIGNONMSGSRSV1><SONRS><STATUS><CODE>0<SEVERITY>INFO</STATUS><DTSERVER>20260101120000"
                + "<LANGUAGE>ENG</SONRS></SIGNONMSGSRSV1><SIGNUPMSGSRSV1><ACCTINFOTRNRS><TRNUID>1<STATUS><CODE>0"
                + "<SEVERITY>INFO</STATUS><ACCTINFORS><DTACCTUP>20260101120000<ACCTINFO><DESC>Checking<BANKACCTINFO>"
                + "<BANKACCTFROM><BANKID>021000021<ACCTID>1001<ACCTTYPE>CHECKING</BANKACCTFROM><SUPTXDL>Y<XFERSRC>Y"
                + "<XFERDEST>Y<SVCSTATUS>ACTIVE</BANKACCTINFO></ACCTINFO></ACCTINFORS></ACCTINFOTRNRS>"
                + "</SIGNUPMSGSRSV1></OFX>\r\n").getBytes(StandardCharsets.US_ASCII));
        try (Connection conn = open(); Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("SELECT Id, Description FROM Accounts WHERE OFXReadFile = '" + ofx.getPath() + "'")) {
            assertTrue(rs.next());
            assertEquals("1001", rs.getString("Id"));
            assertEquals("Checking", rs.getString(2));
            assertFalse(rs.next());
        }
    }
}
