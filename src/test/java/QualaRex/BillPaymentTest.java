package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;

/** A bill payment through the bill-pay facade (ConnectionConfig on BillPayRequest). */
public class BillPaymentTest
{
	@Test
	void paymentGoesToTheInstitutionAndItsAnswerIsRead() throws Exception
	{
		final String[] request = { "" };
		// the institution's bill-pay server: answers a PMTRQ with the payment it was given
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ofx", ex -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			in.transferTo(buf);
			String rq = buf.toString(StandardCharsets.ISO_8859_1.name());
			request[0] = rq;
			Matcher trn = Pattern.compile("<TRNUID>([^\\r\\n<]*)").matcher(rq);
			trn.find();
			String pmtinfo = rq.substring(rq.indexOf("<PMTINFO>"), rq.indexOf("</PMTINFO>") + "</PMTINFO>".length());
			String rs = "OFXHEADER:100\r\nDATA:OFXSGML\r\nVERSION:102\r\n\r\n<OFX>\r\n<SIGNONMSGSRSV1><SONRS><STATUS><CODE>0<SEVERITY>INFO</STATUS>"
				+ "<DTSERVER>20261212120000<LANGUAGE>ENG</SONRS></SIGNONMSGSRSV1>\r\n<BILLPAYMSGSRSV1><PMTTRNRS><TRNUID>" + trn.group(1)
				+ "<STATUS><CODE>0<SEVERITY>INFO</STATUS><PMTRS><SRVRTID>SRV-1<PAYEELSTID>77<CURDEF>USD\r\n" + pmtinfo
				+ "\r\n<PMTPRCSTS><PMTPRCCODE>WILLPROCESSON<DTPMTPRC>20261220</PMTPRCSTS></PMTRS></PMTTRNRS></BILLPAYMSGSRSV1>\r\n</OFX>\r\n";
			byte[] body = rs.getBytes(StandardCharsets.ISO_8859_1);
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		try
		{
			ConnectionConfig pay = new ConnectionConfig();
			pay.setHostName("http://127.0.0.1:" + server.getAddress().getPort() + "/ofx");
			pay.setUserName("alice");
			pay.setRemoteName("secret");
			pay.addPeer("77", "City Power", "", "1 Main St", "", "Springfield", "IL", "62701", "5551234", "998877");
			pay.addBillPayment("021000021", "12345", 0, "42.50", "20261220", "December");
			// the facade's add-payment action (BillPayRequest.addPayment)
			pay.clearCertificates();

			String rq = request[0];
			for (String part : new String[] { "<USERID>alice", "<USERPASS>secret", "<BILLPAYMSGSRQV1>", "<PMTRQ>", "<BANKID>021000021",
					"<ACCTID>12345", "<ACCTTYPE>CHECKING", "<TRNAMT>42.50", "<NAME>City Power", "<ADDR1>1 Main St", "<CITY>Springfield",
					"<STATE>IL", "<POSTALCODE>62701", "<PHONE>5551234", "<PAYEELSTID>77", "<PAYACCT>998877", "<DTDUE>20261220", "<MEMO>December" })
				assertTrue(rq.contains(part), part + " missing in\n" + rq);
			assertEquals("SRV-1", pay.getServerTransactionId());
			assertEquals("ADDED", pay.getStatus());
			assertEquals("WILLPROCESSON", pay.getPaymentStatusCode());
			assertEquals(1, pay.getPaymentCount());
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	void paymentWithoutPayeeIsRefusedBeforeSending()
	{
		ConnectionConfig pay = new ConnectionConfig();
		pay.setHostName("http://127.0.0.1:1/ofx");
		pay.addBillPayment("021000021", "12345", 0, "42.50", "20261220", "December");
		RsbRuntimeException e = assertThrows(RsbRuntimeException.class, () -> pay.clearCertificates());
		assertTrue(e.getMessage().contains("Payee Account is missing"), e.getMessage());
	}
}
