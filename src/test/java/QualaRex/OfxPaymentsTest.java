package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Bill payments (ConnectionConfig on BillPayRequest) and funds transfers (OfxClient2 on
 * OfxEngine) against a loopback OFX server that answers from the request it gets.
 */
public class OfxPaymentsTest
{
	private static final String SIGNON = "OFXHEADER:100\r\nDATA:OFXSGML\r\nVERSION:102\r\n\r\n<OFX>\r\n<SIGNONMSGSRSV1><SONRS><STATUS><CODE>0"
		+ "<SEVERITY>INFO</STATUS><DTSERVER>20261212120000<LANGUAGE>ENG</SONRS></SIGNONMSGSRSV1>\r\n";

	private HttpServer server;
	private final List<String> requests = new ArrayList<String>();

	/** Starts the server; answer gives the response body for a request body. Returns its URL. */
	private String serve(UnaryOperator<String> answer) throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ofx", ex -> {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			ex.getRequestBody().transferTo(buf);
			String rq = buf.toString(StandardCharsets.ISO_8859_1.name());
			requests.add(rq);
			byte[] body = answer.apply(rq).getBytes(StandardCharsets.ISO_8859_1);
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/ofx";
	}

	@AfterEach
	void stop()
	{
		if (server != null) server.stop(0);
	}

	/** The TRNUID of the request, and its aggregate from open to close tag. */
	private static String trnuid(String rq)
	{
		Matcher trn = Pattern.compile("<TRNUID>([^\\r\\n<]*)").matcher(rq);
		trn.find();
		return trn.group(1);
	}

	private static String aggregate(String rq, String name)
	{
		return rq.substring(rq.indexOf("<" + name + ">"), rq.indexOf("</" + name + ">") + name.length() + 3);
	}

	private static void assertContains(String text, String... parts)
	{
		for (String part : parts)
			assertTrue(text.contains(part), part + " missing in\n" + text);
	}

	@Test
	void billPaymentGoesToTheInstitutionAndItsAnswerIsRead() throws Exception
	{
		String url = serve(rq -> SIGNON + "<BILLPAYMSGSRSV1><PMTTRNRS><TRNUID>" + trnuid(rq) + "<STATUS><CODE>0<SEVERITY>INFO</STATUS>"
			+ "<PMTRS><SRVRTID>SRV-1<PAYEELSTID>77<CURDEF>USD\r\n" + aggregate(rq, "PMTINFO") + "\r\n<PMTPRCSTS><PMTPRCCODE>WILLPROCESSON"
			+ "<DTPMTPRC>20261220</PMTPRCSTS></PMTRS></PMTTRNRS></BILLPAYMSGSRSV1>\r\n</OFX>\r\n");
		ConnectionConfig pay = new ConnectionConfig();
		pay.setHostName(url);
		pay.setUserName("alice");
		pay.setRemoteName("secret");
		pay.addPeer("77", "City Power", "", "1 Main St", "", "Springfield", "IL", "62701", "5551234", "998877");
		pay.addBillPayment("021000021", "12345", 0, "42.50", "20261220", "December");
		// the facade's add-payment action (BillPayRequest.addPayment)
		pay.clearCertificates();

		assertContains(requests.get(0), "<USERID>alice", "<USERPASS>secret", "<BILLPAYMSGSRQV1>", "<PMTRQ>", "<BANKID>021000021",
			"<ACCTID>12345", "<ACCTTYPE>CHECKING", "<TRNAMT>42.50", "<NAME>City Power", "<ADDR1>1 Main St", "<CITY>Springfield",
			"<STATE>IL", "<POSTALCODE>62701", "<PHONE>5551234", "<PAYEELSTID>77", "<PAYACCT>998877", "<DTDUE>20261220", "<MEMO>December");
		assertEquals("SRV-1", pay.getServerTransactionId());
		assertEquals("ADDED", pay.getStatus());
		assertEquals("WILLPROCESSON", pay.getPaymentStatusCode());
		assertEquals(1, pay.getPaymentCount());
	}

	private static String syncedPayment(String id)
	{
		return "<PMTTRNRS><TRNUID>" + id + "<STATUS><CODE>0<SEVERITY>INFO</STATUS><PMTRS><SRVRTID>" + id + "<PAYEELSTID>77<CURDEF>USD"
			+ "<PMTINFO><BANKACCTFROM><BANKID>021000021<ACCTID>12345<ACCTTYPE>CHECKING</BANKACCTFROM><TRNAMT>42.50<PAYEEID>9"
			+ "<PAYACCT>998877<DTDUE>20261220</PMTINFO><PMTPRCSTS><PMTPRCCODE>WILLPROCESSON<DTPMTPRC>20261220</PMTPRCSTS></PMTRS></PMTTRNRS>";
	}

	@Test
	void paymentSyncReadsEveryEntryAfterAnAddedPayment() throws Exception
	{
		String url = serve(rq -> SIGNON + "<BILLPAYMSGSRSV1><PMTSYNCRS><TOKEN>7<LOSTSYNC>N<BANKACCTFROM><BANKID>021000021<ACCTID>12345"
			+ "<ACCTTYPE>CHECKING</BANKACCTFROM>" + syncedPayment("P-1") + syncedPayment("P-2") + "</PMTSYNCRS></BILLPAYMSGSRSV1>\r\n</OFX>\r\n");
		ConnectionConfig pay = new ConnectionConfig();
		pay.setHostName(url);
		pay.setUserName("alice");
		pay.setRemoteName("secret");
		pay.addBillPayment("021000021", "12345", 0, "42.50", "20261220", "December");
		// the facade's payment sync action (BillPayRequest.synchronizePayments)
		assertEquals("7", pay.lookupAlias("0"));

		assertContains(requests.get(0), "<PMTSYNCRQ>");
		assertEquals(3, pay.getPaymentCount());
		assertEquals("P-1", pay.getServerTransactionIdAt(1));
		assertEquals("P-2", pay.getServerTransactionIdAt(2));
	}

	@Test
	void billPaymentWithoutPayeeIsRefusedBeforeSending()
	{
		ConnectionConfig pay = new ConnectionConfig();
		pay.setHostName("http://127.0.0.1:1/ofx");
		pay.addBillPayment("021000021", "12345", 0, "42.50", "20261220", "December");
		RsbRuntimeException e = assertThrows(RsbRuntimeException.class, () -> pay.clearCertificates());
		assertTrue(e.getMessage().contains("Payee Account is missing"), e.getMessage());
	}

	private OfxClient2 transfers(String url)
	{
		OfxClient2 client = new OfxClient2();
		client.setProxyServer(url);
		client.setProxyUser("alice");
		client.setCertPassword("secret");
		return client;
	}

	@Test
	void transferGoesToTheInstitutionAndItsStatusIsRead() throws Exception
	{
		String url = serve(rq -> SIGNON + "<BANKMSGSRSV1><INTRATRNRS><TRNUID>" + trnuid(rq) + "<STATUS><CODE>0<SEVERITY>INFO</STATUS>"
			+ "<INTRARS><CURDEF>USD<SRVRTID>X-9\r\n" + aggregate(rq, "XFERINFO") + "\r\n<DTXFERPRJ>20261224<XFERPRCSTS><XFERPRCCODE>WILLPROCESSON"
			+ "<DTXFERPRC>20261224</XFERPRCSTS></INTRARS></INTRATRNRS></BANKMSGSRSV1></OFX>\r\n");
		OfxClient2 client = transfers(url);
		client.addTransfer("121000248", "1000123", 0, "2000456", 1, "250.00", "rent");
		client.setScheduledDate("20261224");
		client.process();

		assertContains(requests.get(0), "<USERID>alice", "<USERPASS>secret", "<BANKMSGSRQV1>", "<INTRARQ>",
			"<BANKACCTFROM>\r\n<BANKID>121000248\r\n<ACCTID>1000123\r\n<ACCTTYPE>CHECKING",
			"<BANKACCTTO>\r\n<BANKID>121000248\r\n<ACCTID>2000456\r\n<ACCTTYPE>SAVINGS", "<TRNAMT>250.00", "<DTDUE>20261224");
		assertEquals("X-9", client.getTransactionId());
		assertEquals("WILLPROCESSON", client.getStatus());
		assertEquals("20261224", client.getInitiatedDate());
		assertEquals("250.00", client.getTransferAmount(0));
	}

	@Test
	void transferSynchronizationListsTheAccountsTransfers() throws Exception
	{
		String url = serve(rq -> SIGNON + "<BANKMSGSRSV1><INTRASYNCRS><TOKEN>42<LOSTSYNC>N<BANKACCTFROM><BANKID>121000248<ACCTID>1000123"
			+ "<ACCTTYPE>CHECKING</BANKACCTFROM><INTRATRNRS><TRNUID>1<STATUS><CODE>0<SEVERITY>INFO</STATUS><INTRARS><CURDEF>USD<SRVRTID>X-7"
			+ "<XFERINFO><BANKACCTFROM><BANKID>121000248<ACCTID>1000123<ACCTTYPE>CHECKING</BANKACCTFROM><BANKACCTTO><BANKID>121000248"
			+ "<ACCTID>2000456<ACCTTYPE>SAVINGS</BANKACCTTO><TRNAMT>10.00</XFERINFO><DTPOSTED>20261201<XFERPRCSTS><XFERPRCCODE>POSTEDON"
			+ "<DTXFERPRC>20261201</XFERPRCSTS></INTRARS></INTRATRNRS><INTRATRNRS><TRNUID>2<STATUS><CODE>0<SEVERITY>INFO</STATUS>"
			+ "<INTRACANRS><SRVRTID>X-8</INTRACANRS></INTRATRNRS></INTRASYNCRS></BANKMSGSRSV1></OFX>\r\n");
		OfxClient2 client = transfers(url);
		client.addTransfer("121000248", "1000123", 0);
		assertEquals("42", client.decodeText("REFRESH"));
		assertContains(requests.get(0), "<INTRASYNCRQ>\r\n<REFRESH>Y\r\n<REJECTIFMISSING>N\r\n<BANKACCTFROM>");
		assertEquals(3, client.getTransferCount());
		assertEquals("X-7", client.getTransferTransactionId(1));
		assertEquals("POSTEDON", client.getTransferStatus(1));
		assertEquals(1, client.getTransferToAccountType(1));
		assertEquals("CANCELEDON", client.getTransferStatus(2));
	}
}
