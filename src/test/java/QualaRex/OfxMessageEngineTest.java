package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The OFX message engine (request, sign-on, response reading) against the stand-in OFX server. */
public class OfxMessageEngineTest
{
	static OfxStandInServer server;
	static String url;

	@BeforeAll
	static void start() throws Exception
	{
		server = new OfxStandInServer(OfxStandInServer.load(new String(Files.readAllBytes(Paths.get("stubs/QualaRex/ofx-standin-data.txt")), "UTF-8")));
		server.start(0);
		url = "http://127.0.0.1:" + server.getPort() + "/ofx";
	}

	@AfterAll
	static void stop()
	{
		server.stop();
	}

	static OfxStatementRequest investmentRequest(String version, String password) throws Exception
	{
		OfxStatementRequest rq = new OfxStatementRequest(null, null);
		rq.setFiUrl(url);
		rq.setFiOrgName("DemoBank");
		rq.setFiId("1001");
		rq.setUser("demo");
		rq.setPassword(password);
		rq.setOfxVersion(version);
		rq.setBrokerId("broker.demobank.test");
		rq.setAccountId("INV-778");
		return rq;
	}

	@Test
	void investmentStatementInSgmlAndXml() throws Exception
	{
		for (String version : new String[] { "102", "211" })
		{
			OfxStatementRequest rq = investmentRequest(version, "secret");
			rq.buildStatement();
			assertTrue(rq.getRequestText().contains(version.startsWith("2") ? "<USERID>demo</USERID>" : "<USERID>demo\r\n"), version);
			Vector txns = rq.getTransactions();
			assertEquals(4, txns.size(), version);
			TransactionEntry buy = (TransactionEntry)txns.get(0);
			assertEquals("BUYSTOCK", buy.getType());
			assertEquals("CUSIP:594918104", buy.getSecurityId());
			assertEquals("-3754.95", buy.getTotal());
			assertEquals(2, rq.getPositions().size());
			assertEquals("3280.00", ((InvestmentPosition)rq.getPositions().get(0)).getFormattedMarketValue());
			assertEquals(2, rq.getOpenOrders().size());
			assertEquals("1520.30", rq.getAvailableCash());
			assertEquals(2, rq.getBalances().size());
			assertEquals("PERCENT", ((BalanceEntry)rq.getBalances().get(1)).getBalanceType());
			assertEquals(2, rq.getSecurities().size());
			assertEquals("Microsoft Corp", ((InvestmentSecurityInfo)rq.getSecurities().get(0)).getSecName());
		}
	}

	@Test
	void dateRangeAndDateFormat() throws Exception
	{
		OfxStatementRequest rq = investmentRequest("102", "secret");
		rq.config("DateFormat=MM/dd/yyyy");
		rq.setDtStart("02/01/2024");
		rq.setDtEnd("02/29/2024");
		rq.buildStatement();
		assertEquals(2, rq.getTransactions().size());
		assertEquals("02/15/2024", ((TransactionEntry)rq.getTransactions().get(0)).getDateTrade());
	}

	@Test
	void wrongPasswordGivesTheServersSignonError() throws Exception
	{
		OfxStatementRequest rq = investmentRequest("102", "wrong");
		CodedException e = assertThrows(CodedException.class, rq::buildStatement);
		assertEquals(15500, e.getCode());
		assertTrue(e.getMessage().contains("Signon invalid"), e.getMessage());
	}

	@Test
	void unknownAccountGivesTheTransactionStatus() throws Exception
	{
		OfxStatementRequest rq = investmentRequest("211", "secret");
		rq.setAccountId("NO-SUCH");
		CodedException e = assertThrows(CodedException.class, rq::buildStatement);
		assertEquals(2003, e.getCode());
	}

	@Test
	void savedResponseReadsBack() throws Exception
	{
		OfxStatementRequest rq = investmentRequest("102", "secret");
		rq.buildStatement();
		Path file = Files.createTempFile("ofx", ".ofx");
		rq.writeOfxFile(file.toString());
		assertTrue(new String(Files.readAllBytes(file), "ISO-8859-1").startsWith("OFXHEADER:100"));
		OfxStatementRequest again = new OfxStatementRequest(null, null);
		again.readOfxFile(file.toString());
		assertEquals(4, again.getTransactions().size());
		Files.delete(file);
	}

	static CreditCardStatementRequest cardRequest(String version) throws Exception
	{
		CreditCardStatementRequest rq = new CreditCardStatementRequest(null, null);
		rq.setFiUrl(url);
		rq.setFiOrgName("DemoBank");
		rq.setFiId("1001");
		rq.setUser("demo");
		rq.setPassword("secret");
		rq.setOfxVersion(version);
		rq.setAccountId("4111222233334444");
		return rq;
	}

	@Test
	void cardStatementAndClosing() throws Exception
	{
		CreditCardStatementRequest rq = cardRequest("211");
		rq.config("DateFormat=yyyy-MM-dd");
		rq.setStartDate("2024-01-10");
		rq.buildStatementRequest();
		assertEquals(2, rq.getTransactions().size());
		TransactionRecord t = (TransactionRecord)rq.getTransactions().get(0);
		assertEquals("-492.00", t.getAmount());
		assertEquals("2024-01-18", t.getDatePosted());
		assertEquals("-612.40", rq.getLedgerBalance());

		CreditCardStatementRequest end = cardRequest("102");
		end.buildEndStatementRequest();
		assertEquals(1, end.getClosingBalances().size());
		StatementMapper closing = (StatementMapper)end.getClosingBalances().get(0);
		assertEquals("-612.40", closing.getDtCloseBalance());
	}

	@Test
	void loanStatementAndClosing() throws Exception
	{
		SecureTransferSettings loan = new SecureTransferSettings();
		loan.setFiUrl(url);
		loan.setUser("demo");
		loan.setPassword("secret");
		loan.setOfxVersion("211");
		loan.setHostName("LN-5501");
		loan.setLoanType(2);
		loan.download();
		assertTrue(loan.getRequestText().contains("<LOANACCTTYPE>MORTGAGE</LOANACCTTYPE>"));
		assertEquals(2, loan.getTransactionCount());
		assertEquals("-1502.50", loan.getTransactionAmount(0));
		assertEquals("310.00", loan.getTransactionPrincipal(0));
		assertEquals("-184250.00", loan.getPrincipalBalance());

		loan.connect();
		assertEquals(2, loan.getProxyCount());
		assertEquals("6.125", loan.getInterestRate(0));
		assertEquals("942.50", loan.getTotalInterest(0));
		assertEquals("1502.50", loan.getMinimumPayment(0));
	}

	@Test
	void bankStatementDateRangeAndClosing() throws Exception
	{
		AccountModel bank = new AccountModel(null, null);
		bank.setUrl(url);
		bank.setUserId("demo");
		bank.setPassword("secret");
		bank.setBankId("121000248");
		bank.setAccountId("1000123");
		bank.config("DateFormat=MM/dd/yyyy");
		bank.setStartDate("01/10/2024");
		bank.setEndDate("01/31/2024");
		bank.requestStatement();
		assertTrue(bank.getRequestText().contains("<DTSTART>20240110"));
		assertEquals(2, bank.getTransactions().size());
		assertEquals("1042", ((TransactionRecord)bank.getTransactions().get(1)).getCheckNumber());
		assertEquals("2450.17", bank.getBalance());

		bank.requestClosings();
		StatementMapper closing = (StatementMapper)bank.getStatements().get(0);
		assertEquals("2204.80", closing.getDtCloseBalance());
		assertEquals("2100.00", closing.getPayAndCredit());
		assertEquals("-895.20", closing.getPurAndAdv());
	}

	@Test
	void accountInformationListsEveryAccountOfTheLogin() throws Exception
	{
		for (String version : new String[] { "102", "211" })
		{
			OfxSignupRequest rq = new OfxSignupRequest(null, null);
			rq.setFiUrl(url);
			rq.setFiOrgName("DemoBank");
			rq.setFiId("1001");
			rq.setUser("demo");
			rq.setPassword("secret");
			rq.setOfxVersion(version);
			rq.signup();
			assertTrue(rq.getRequestText().contains("<ACCTINFORQ>"), version);
			Vector accounts = rq.getAccounts();
			assertEquals(5, accounts.size(), version);
			assertEquals(5, rq.getAccountCount(), version);
			OfxAccountInfo2 first = (OfxAccountInfo2)accounts.get(0);
			assertEquals("CHECKING", first.getAccountType());
			assertTrue(first.isSupportsTxDownload());
			assertEquals("broker.demobank.test", ((OfxAccountInfo2)accounts.get(3)).getBankId());
			assertEquals("LOAN", ((OfxAccountInfo2)accounts.get(4)).getCategory());
			assertEquals("LN-5501", ((OfxAccountInfo2)accounts.get(4)).getAccountNumber());
		}
	}

	@Test
	void signOnCarriesTheMfaChallengeAnswers() throws Exception
	{
		ProfileMessage rq = new ProfileMessage(null, null);
		rq.setFiUrl(url);
		rq.setFiOrgName("DemoBank");
		rq.setFiId("1001");
		rq.setUser("demo");
		rq.setPassword("secret");
		rq.getChallenges().add(new MfaPhraseConfig("MFA13", "Blue"));
		// The stand-in server answers no profile request; the sign-on it was sent is what counts.
		assertThrows(CodedException.class, rq::submitWithMfa);
		assertTrue(rq.getRequestText().contains("<MFACHALLENGEANSWER>\r\n<MFAPHRASEID>MFA13\r\n<MFAPHRASEA>Blue\r\n"), rq.getRequestText());
	}
}
