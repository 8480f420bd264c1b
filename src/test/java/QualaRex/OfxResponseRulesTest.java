package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The rules the OFX responses are read by: SGML and XML elements, paths, dates and amounts. */
public class OfxResponseRulesTest
{
	@Test
	void sgmlLeavesCloseAtTheNextTagAndPathsWalkTheTree()
	{
		OfxReader r = new OfxReader();
		r.parse("OFXHEADER:100\r\nDATA:OFXSGML\r\n\r\n<OFX><BANKTRANLIST><DTSTART>20240101<STMTTRN><NAME>A &amp; B<TRNAMT>-1.50</STMTTRN>"
			+ "<STMTTRN><NAME>C</NAME><TRNAMT>2</TRNAMT></STMTTRN></BANKTRANLIST></OFX>");
		assertTrue(r.hasPath("BANKTRANLIST/STMTTRN[2]"));
		assertFalse(r.hasPath("BANKTRANLIST/STMTTRN[3]"));
		r.moveTo("BANKTRANLIST/[2]/NAME");
		assertEquals("A & B", r.getText());
		r.moveTo("../../STMTTRN[2]/TRNAMT");
		assertEquals("2", r.getText());
		r.moveTo("/BANKTRANLIST/DTSTART");
		assertEquals("20240101", r.getText());
		CodedException e = assertThrows(CodedException.class, () -> r.moveTo("../NOSUCH"));
		assertEquals(207, e.getCode());
	}

	@Test
	void ampersandAndHashWithoutANumberStayAsText()
	{
		OfxReader r = new OfxReader();
		r.parse("OFXHEADER:100\r\nDATA:OFXSGML\r\n\r\n<OFX><STMTTRN><MEMO>Check &#A12; cleared<TRNAMT>-1.50</STMTTRN></OFX>");
		r.moveTo("STMTTRN/MEMO");
		assertEquals("Check &#A12; cleared", r.getText());
	}

	@Test
	void datesKeepTheirClockTimeAndAmountsTheirValue()
	{
		OfxStatementRequest m = new OfxStatementRequest();
		m.config("DateFormat=yyyy-MM-dd HH:mm");
		assertEquals("2024-01-15 13:45", m.formatDate(null, "20240115134500.000[-5:EST]"));
		assertEquals("2024-01-15 00:00", m.formatDate(null, "20240115"));
		assertEquals("not a date", m.formatDate(null, "not a date"));
		assertEquals("12.50", m.formatAmount("+12,50"));
		assertEquals("-3.00", m.formatAmount(" -3.00 "));
	}
}
