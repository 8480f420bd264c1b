package QualaRex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for a financial institution's OFX server (the bank's server can't be had here). It
 * listens on the loopback address only, takes OFX requests by HTTP POST in OFX 1.x SGML or 2.x XML,
 * and answers in the request's own format and version from the data file it ships
 * (ofx-standin-data.txt): it checks the user and password (status 15500 when they are wrong),
 * lists the login's accounts, and answers bank, credit card, investment and loan statement and
 * closing requests for the account asked for, keeping the transactions between DTSTART and DTEND.
 *
 * Start: java stubs/QualaRex/OfxStandInServer.java [port] [data file]
 * (port 8099 and stubs/QualaRex/ofx-standin-data.txt by default); FIURL is then
 * http://127.0.0.1:PORT/ofx.
 */
public class OfxStandInServer
{
	/** One record of the data file: its kind and its named fields in file order. */
	static class Rec
	{
		String kind;
		Map<String, String> f = new LinkedHashMap<String, String>();

		String get(String name)
		{
			String v = f.get(name);
			return v == null ? "" : v;
		}
	}

	/** One element of a request: a leaf has a value, an aggregate has children. */
	static class Node
	{
		String name;
		String value;
		List<Node> children = new ArrayList<Node>();

		Node(String name)
		{
			this.name = name;
		}

		/** Finds the first element of the given name below this one, at any depth. */
		Node find(String n)
		{
			for (Node c : children)
			{
				if (c.name.equals(n)) return c;
				Node d = c.find(n);
				if (d != null) return d;
			}
			return null;
		}

		String text(String n)
		{
			Node d = find(n);
			return d == null || d.value == null ? "" : d.value;
		}
	}

	private final List<Rec> data;
	private HttpServer server;

	public OfxStandInServer(List<Rec> data)
	{
		this.data = data;
	}

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
		Path file = Paths.get(args.length > 1 ? args[1] : "stubs/QualaRex/ofx-standin-data.txt");
		OfxStandInServer s = new OfxStandInServer(load(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
		s.start(port);
		System.out.println("OFX stand-in server on http://127.0.0.1:" + s.getPort() + "/ofx (data " + file + ")");
	}

	/** Reads the data file's text: one record a line, kind|NAME=value|..., '#' starts a comment. */
	public static List<Rec> load(String text)
	{
		List<Rec> list = new ArrayList<Rec>();
		for (String line : text.split("\r?\n"))
		{
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) continue;
			String[] parts = line.split("\\|");
			Rec r = new Rec();
			r.kind = parts[0].trim();
			for (int i = 1; i < parts.length; i++)
			{
				int eq = parts[i].indexOf('=');
				if (eq > 0) r.f.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
			}
			list.add(r);
		}
		return list;
	}

	/** Starts listening on the loopback address; port 0 takes a free port. */
	public void start(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException
	{
		byte[] body;
		int code = 200;
		try
		{
			if (!"POST".equalsIgnoreCase(ex.getRequestMethod()))
			{
				code = 405;
				body = "OFX requests are sent by POST".getBytes(StandardCharsets.US_ASCII);
			}
			else
			{
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) > 0) buf.write(b, 0, n);
				body = answer(new String(buf.toByteArray(), StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
				ex.getResponseHeaders().set("Content-Type", "application/x-ofx");
			}
		}
		catch (RuntimeException e)
		{
			code = 400;
			body = ("Bad OFX request: " + e.getMessage()).getBytes(StandardCharsets.US_ASCII);
		}
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	// ---------------------------------------------------------------- request

	/** Answers one OFX request document (headers included) with a whole response document. */
	public String answer(String request)
	{
		int start = request.indexOf("<OFX>");
		if (start < 0) throw new IllegalArgumentException("no <OFX> element");
		boolean xml = request.trim().startsWith("<?xml") || request.contains("<?OFX");
		String version = headerValue(request, xml ? "VERSION=\"" : "VERSION:", xml ? "211" : "102");
		Node ofx = parse(request.substring(start));

		Writer w = new Writer(xml);
		w.open("OFX");
		Node sonrq = ofx.find("SONRQ");
		boolean signedOn = sonrq != null && signon(w, sonrq);
		if (signedOn)
		{
			for (Node set : ofx.children)
			{
				if (set.name.equals("SIGNONMSGSRQV1")) continue;
				String rsName = set.name.replace("RQV1", "RSV1");
				if (set.name.equals("INVSTMTMSGSRQV1"))
				{
					List<Rec> secs = new ArrayList<Rec>();
					w.open(rsName);
					for (Node trn : set.children) transaction(w, trn, secs);
					w.close(rsName);
					securities(w, secs);
				}
				else
				{
					w.open(rsName);
					for (Node trn : set.children) transaction(w, trn, null);
					w.close(rsName);
				}
			}
		}
		w.close("OFX");
		return header(xml, version) + w.toString();
	}

	private static String headerValue(String request, String key, String def)
	{
		int i = request.indexOf(key);
		if (i < 0) return def;
		i += key.length();
		int j = i;
		while (j < request.length() && Character.isLetterOrDigit(request.charAt(j))) j++;
		return j > i ? request.substring(i, j) : def;
	}

	private static String header(boolean xml, String version)
	{
		if (xml)
			return "<?xml version=\"1.0\" encoding=\"US-ASCII\" standalone=\"no\"?>\r\n"
				+ "<?OFX OFXHEADER=\"200\" VERSION=\"" + version + "\" SECURITY=\"NONE\" OLDFILEUID=\"NONE\" NEWFILEUID=\"NONE\"?>\r\n";
		return "OFXHEADER:100\r\nDATA:OFXSGML\r\nVERSION:" + version + "\r\nSECURITY:NONE\r\nENCODING:USASCII\r\n"
			+ "CHARSET:1252\r\nCOMPRESSION:NONE\r\nOLDFILEUID:NONE\r\nNEWFILEUID:NONE\r\n\r\n";
	}

	/**
	 * Reads the OFX element tree of SGML (leaf elements unclosed) or XML text: an element followed
	 * by text is a leaf with that text as its value, any other element is an aggregate that ends
	 * at its closing tag.
	 */
	static Node parse(String text)
	{
		Node root = new Node("");
		List<Node> stack = new ArrayList<Node>();
		stack.add(root);
		int i = 0;
		while (true)
		{
			int lt = text.indexOf('<', i);
			if (lt < 0) break;
			int gt = text.indexOf('>', lt);
			if (gt < 0) break;
			String tag = text.substring(lt + 1, gt).trim();
			i = gt + 1;
			if (tag.startsWith("?") || tag.startsWith("!")) continue;
			if (tag.startsWith("/"))
			{
				String name = tag.substring(1).trim();
				for (int k = stack.size() - 1; k > 0; k--)
				{
					if (stack.get(k).name.equals(name))
					{
						while (stack.size() > k) stack.remove(stack.size() - 1);
						break;
					}
				}
				continue;
			}
			Node node = new Node(tag);
			stack.get(stack.size() - 1).children.add(node);
			int next = text.indexOf('<', i);
			String value = (next < 0 ? text.substring(i) : text.substring(i, next)).trim();
			if (value.length() > 0)
			{
				node.value = unescape(value);
				i = next < 0 ? text.length() : next;
				// XML closes the leaf right away
				if (text.startsWith("</" + tag + ">", i)) i += tag.length() + 3;
			}
			else
				stack.add(node);
		}
		return root.children.isEmpty() ? root : root.children.get(0);
	}

	private static String unescape(String s)
	{
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	// ---------------------------------------------------------------- signon

	private boolean signon(Writer w, Node sonrq)
	{
		Rec login = first("signon");
		boolean ok = login != null && login.get("USERID").equals(sonrq.text("USERID"))
			&& login.get("USERPASS").equals(sonrq.text("USERPASS"));
		w.open("SIGNONMSGSRSV1");
		w.open("SONRS");
		if (ok) status(w, "0", "INFO", null);
		else status(w, "15500", "ERROR", "Signon invalid: the user ID or password is wrong");
		w.leaf("DTSERVER", now());
		w.leaf("LANGUAGE", sonrq.text("LANGUAGE").length() > 0 ? sonrq.text("LANGUAGE") : "ENG");
		if (login != null)
		{
			w.open("FI");
			w.leaf("ORG", login.get("ORG"));
			w.leaf("FID", login.get("FID"));
			w.close("FI");
		}
		w.close("SONRS");
		w.close("SIGNONMSGSRSV1");
		return ok;
	}

	private static void status(Writer w, String code, String severity, String message)
	{
		w.open("STATUS");
		w.leaf("CODE", code);
		w.leaf("SEVERITY", severity);
		if (message != null) w.leaf("MESSAGE", message);
		w.close("STATUS");
	}

	// ---------------------------------------------------------------- transactions

	/** Answers one transaction wrapper (xxxTRNRQ) with its xxxTRNRS. */
	private void transaction(Writer w, Node trn, List<Rec> secs)
	{
		if (!trn.name.endsWith("TRNRQ")) return;
		String rs = trn.name.substring(0, trn.name.length() - 2) + "RS";
		w.open(rs);
		w.leaf("TRNUID", trn.text("TRNUID"));
		String cookie = trn.text("CLTCOOKIE");
		if (cookie.length() > 0) w.leaf("CLTCOOKIE", cookie);
		Writer inner = new Writer(w.xml);
		String error = null;
		switch (trn.name)
		{
			case "ACCTINFOTRNRQ": accountInfo(inner); break;
			case "STMTTRNRQ": error = bankStatement(inner, trn, "STMTRS", "BANKACCTFROM"); break;
			case "CCSTMTTRNRQ": error = bankStatement(inner, trn, "CCSTMTRS", "CCACCTFROM"); break;
			case "STMTENDTRNRQ": error = closings(inner, trn, "STMTENDRS", "BANKACCTFROM", "closing", "CLOSING"); break;
			case "CCSTMTENDTRNRQ": error = closings(inner, trn, "CCSTMTENDRS", "CCACCTFROM", "ccclosing", "CCCLOSING"); break;
			case "INVSTMTTRNRQ": error = investmentStatement(inner, trn, secs); break;
			case "LOANSTMTTRNRQ": error = loanStatement(inner, trn); break;
			case "LOANSTMTENDTRNRQ": error = closings(inner, trn, "LOANSTMTENDRS", "LOANACCTFROM", "loanclosing", "LOANCLOSING"); break;
			default: error = "2000|Request " + trn.name + " is not supported";
		}
		if (error == null)
		{
			status(w, "0", "INFO", null);
			w.raw(inner.toString());
		}
		else
		{
			int bar = error.indexOf('|');
			status(w, error.substring(0, bar), "ERROR", error.substring(bar + 1));
		}
		w.close(rs);
	}

	private void accountInfo(Writer w)
	{
		w.open("ACCTINFORS");
		w.leaf("DTACCTUP", now());
		for (Rec a : all("account", null))
		{
			w.open("ACCTINFO");
			w.leaf("DESC", a.get("DESC"));
			String kind = a.get("KIND");
			if (kind.equals("BANK"))
			{
				w.open("BANKACCTINFO");
				accountFrom(w, a, "BANKACCTFROM");
				w.leaf("SUPTXDL", "Y"); w.leaf("XFERSRC", "Y"); w.leaf("XFERDEST", "Y"); w.leaf("SVCSTATUS", "ACTIVE");
				w.close("BANKACCTINFO");
			}
			else if (kind.equals("CC"))
			{
				w.open("CCACCTINFO");
				accountFrom(w, a, "CCACCTFROM");
				w.leaf("SUPTXDL", "Y"); w.leaf("XFERSRC", "N"); w.leaf("XFERDEST", "Y"); w.leaf("SVCSTATUS", "ACTIVE");
				w.close("CCACCTINFO");
			}
			else if (kind.equals("INV"))
			{
				w.open("INVACCTINFO");
				accountFrom(w, a, "INVACCTFROM");
				w.leaf("USPRODUCTTYPE", "NORMAL"); w.leaf("CHECKING", "N"); w.leaf("SVCSTATUS", "ACTIVE");
				w.leaf("INVACCTTYPE", a.get("INVACCTTYPE"));
				w.close("INVACCTINFO");
			}
			else if (kind.equals("LOAN"))
			{
				w.open("LOANACCTINFO");
				accountFrom(w, a, "LOANACCTFROM");
				w.leaf("SUPTXDL", "Y"); w.leaf("XFERSRC", "N"); w.leaf("XFERDEST", "Y"); w.leaf("SVCSTATUS", "ACTIVE");
				w.close("LOANACCTINFO");
			}
			w.close("ACCTINFO");
		}
		w.close("ACCTINFORS");
	}

	private static void accountFrom(Writer w, Rec a, String tag)
	{
		w.open(tag);
		if (tag.equals("BANKACCTFROM")) { w.leaf("BANKID", a.get("BANKID")); w.leaf("ACCTID", a.get("ACCTID")); w.leaf("ACCTTYPE", a.get("ACCTTYPE")); }
		else if (tag.equals("CCACCTFROM")) w.leaf("ACCTID", a.get("ACCTID"));
		else if (tag.equals("INVACCTFROM")) { w.leaf("BROKERID", a.get("BROKERID")); w.leaf("ACCTID", a.get("ACCTID")); }
		else { w.leaf("BANKID", a.get("BANKID")); w.leaf("LOANACCTID", a.get("ACCTID")); w.leaf("LOANACCTTYPE", a.get("LOANACCTTYPE")); }
		w.close(tag);
	}

	/** The account that the request's xxxACCTFROM names, or null. */
	private Rec account(Node trn, String fromTag)
	{
		Node from = trn.find(fromTag);
		if (from == null) return null;
		String id = fromTag.equals("LOANACCTFROM") ? from.text("LOANACCTID") : from.text("ACCTID");
		for (Rec a : all("account", null))
			if (a.get("ACCTID").equals(id)) return a;
		return null;
	}

	private String bankStatement(Writer w, Node trn, String rsTag, String fromTag)
	{
		Rec acct = account(trn, fromTag);
		if (acct == null) return "2003|Account not found";
		String id = acct.get("ACCTID");
		Node inc = trn.find("INCTRAN");
		w.open(rsTag);
		w.leaf("CURDEF", first("signon").get("CURDEF"));
		accountFrom(w, acct, fromTag);
		if (inc == null || !"N".equals(inc.text("INCLUDE")))
		{
			String dtStart = inc == null ? "" : inc.text("DTSTART");
			String dtEnd = inc == null ? "" : inc.text("DTEND");
			w.open("BANKTRANLIST");
			w.leaf("DTSTART", dtStart.length() > 0 ? dtStart : firstDate(id, "txn", "DTPOSTED"));
			w.leaf("DTEND", dtEnd.length() > 0 ? dtEnd : now());
			for (Rec t : all("txn", id))
			{
				if (!inRange(t.get("DTPOSTED"), dtStart, dtEnd)) continue;
				w.open("STMTTRN");
				w.leaf("TRNTYPE", t.get("TRNTYPE"));
				w.leaf("DTPOSTED", t.get("DTPOSTED"));
				w.leaf("TRNAMT", t.get("TRNAMT"));
				w.leaf("FITID", t.get("FITID"));
				if (t.get("CHECKNUM").length() > 0) w.leaf("CHECKNUM", t.get("CHECKNUM"));
				w.leaf("NAME", t.get("NAME"));
				if (t.get("MEMO").length() > 0) w.leaf("MEMO", t.get("MEMO"));
				w.close("STMTTRN");
			}
			w.close("BANKTRANLIST");
		}
		Rec bal = firstOf("balance", id);
		if (bal != null)
		{
			w.open("LEDGERBAL"); w.leaf("BALAMT", bal.get("LEDGER")); w.leaf("DTASOF", bal.get("DTASOF")); w.close("LEDGERBAL");
			w.open("AVAILBAL"); w.leaf("BALAMT", bal.get("AVAIL")); w.leaf("DTASOF", bal.get("DTASOF")); w.close("AVAILBAL");
		}
		w.close(rsTag);
		return null;
	}

	/**
	 * Closing statements whose period meets the requested DTSTART..DTEND; credits, debits and the
	 * closing balance are summed from the transactions posted in the period.
	 */
	private String closings(Writer w, Node trn, String rsTag, String fromTag, String kind, String closingTag)
	{
		Rec acct = account(trn, fromTag);
		if (acct == null) return "2003|Account not found";
		String id = acct.get("ACCTID");
		Node rq = trn.find(rsTag.replace("RS", "RQ"));
		String dtStart = rq == null ? "" : rq.text("DTSTART");
		String dtEnd = rq == null ? "" : rq.text("DTEND");
		w.open(rsTag);
		w.leaf("CURDEF", first("signon").get("CURDEF"));
		accountFrom(w, acct, fromTag);
		for (Rec c : all(kind, id))
		{
			if (dtEnd.length() > 0 && key(c.get("DTOPEN"), false).compareTo(key(dtEnd, true)) > 0) continue;
			if (dtStart.length() > 0 && key(c.get("DTCLOSE"), true).compareTo(key(dtStart, false)) < 0) continue;
			BigDecimal credits = BigDecimal.ZERO, debits = BigDecimal.ZERO, principal = BigDecimal.ZERO;
			BigDecimal interest = BigDecimal.ZERO;
			for (Rec t : all(kind.equals("loanclosing") ? "loantxn" : "txn", id))
			{
				if (!inRange(t.get("DTPOSTED"), c.get("DTOPEN"), c.get("DTCLOSE"))) continue;
				if (kind.equals("loanclosing"))
				{
					principal = principal.add(num(t.get("PRINCIPAL")));
					interest = interest.add(num(t.get("INTEREST")));
				}
				else
				{
					BigDecimal amt = num(t.get("TRNAMT"));
					if (amt.signum() >= 0) credits = credits.add(amt);
					else debits = debits.add(amt);
				}
			}
			BigDecimal open = num(c.get("BALOPEN"));
			w.open(closingTag);
			w.leaf("FITID", c.get("FITID"));
			w.leaf("DTOPEN", c.get("DTOPEN"));
			w.leaf("DTCLOSE", c.get("DTCLOSE"));
			if (c.get("DTNEXT").length() > 0) w.leaf("DTNEXT", c.get("DTNEXT"));
			w.leaf("BALOPEN", c.get("BALOPEN"));
			if (kind.equals("closing"))
			{
				w.leaf("BALCLOSE", open.add(credits).add(debits).toPlainString());
				w.leaf("DEPANDCREDIT", credits.toPlainString());
				w.leaf("CHKANDDEB", debits.toPlainString());
				w.leaf("TOTALFEES", c.get("TOTALFEES"));
				w.leaf("TOTALINT", c.get("TOTALINT"));
			}
			else if (kind.equals("ccclosing"))
			{
				w.leaf("BALCLOSE", open.add(credits).add(debits).toPlainString());
				w.leaf("DTPMTDUE", c.get("DTPMTDUE"));
				w.leaf("MINPMTDUE", c.get("MINPMTDUE"));
				w.leaf("FINCHG", c.get("FINCHG"));
				w.leaf("PAYANDCREDIT", credits.toPlainString());
				w.leaf("PURANDADV", debits.negate().toPlainString());
				w.leaf("CREDITLIMIT", c.get("CREDITLIMIT"));
			}
			else
			{
				w.leaf("BALCLOSE", open.add(principal).toPlainString());
				w.leaf("DTPMTDUE", c.get("DTPMTDUE"));
				w.leaf("MINPMTDUE", c.get("MINPMTDUE"));
				w.leaf("TOTALINT", interest.toPlainString());
				if (c.get("LOANINTRATE").length() > 0)
				{
					w.open("LOANIRATE");
					w.leaf("LOANINTRATE", c.get("LOANINTRATE"));
					w.leaf("RATETYPE", c.get("RATETYPE"));
					w.close("LOANIRATE");
				}
			}
			w.leaf("DTPOSTSTART", c.get("DTOPEN"));
			w.leaf("DTPOSTEND", c.get("DTCLOSE"));
			w.close(closingTag);
		}
		w.close(rsTag);
		return null;
	}

	private String investmentStatement(Writer w, Node trn, List<Rec> secs)
	{
		Rec acct = account(trn, "INVACCTFROM");
		if (acct == null) return "2003|Account not found";
		String id = acct.get("ACCTID");
		Node inc = trn.find("INCTRAN");
		Node incPos = trn.find("INCPOS");
		w.open("INVSTMTRS");
		w.leaf("DTASOF", now());
		w.leaf("CURDEF", first("signon").get("CURDEF"));
		accountFrom(w, acct, "INVACCTFROM");
		if (inc != null && !"N".equals(inc.text("INCLUDE")))
		{
			String dtStart = inc.text("DTSTART"), dtEnd = inc.text("DTEND");
			w.open("INVTRANLIST");
			w.leaf("DTSTART", dtStart.length() > 0 ? dtStart : firstDate(id, "invtxn", "DTTRADE"));
			w.leaf("DTEND", dtEnd.length() > 0 ? dtEnd : now());
			for (Rec t : all("invtxn", id))
			{
				if (!inRange(t.get("DTTRADE"), dtStart, dtEnd)) continue;
				investmentTransaction(w, t);
				addSecurity(secs, t.get("UNIQUEID"));
			}
			w.close("INVTRANLIST");
		}
		if (incPos != null && !"N".equals(incPos.text("INCLUDE")))
		{
			w.open("INVPOSLIST");
			for (Rec p : all("position", id))
			{
				Rec sec = security(p.get("UNIQUEID"));
				String tag = "POS" + p.get("KIND");
				w.open(tag);
				w.open("INVPOS");
				secId(w, p.get("UNIQUEID"));
				w.leaf("HELDINACCT", p.get("HELDINACCT"));
				w.leaf("POSTYPE", p.get("POSTYPE"));
				w.leaf("UNITS", p.get("UNITS"));
				w.leaf("UNITPRICE", sec.get("UNITPRICE"));
				w.leaf("MKTVAL", num(p.get("UNITS")).multiply(num(sec.get("UNITPRICE"))).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
				w.leaf("DTPRICEASOF", sec.get("DTASOF"));
				if (p.get("MEMO").length() > 0) w.leaf("MEMO", p.get("MEMO"));
				w.close("INVPOS");
				w.close(tag);
				addSecurity(secs, p.get("UNIQUEID"));
			}
			w.close("INVPOSLIST");
		}
		Rec bal = firstOf("invbal", id);
		if (bal != null && !"N".equals(trn.text("INCBAL")))
		{
			w.open("INVBAL");
			w.leaf("AVAILCASH", bal.get("AVAILCASH"));
			w.leaf("MARGINBALANCE", bal.get("MARGINBALANCE"));
			w.leaf("SHORTBALANCE", bal.get("SHORTBALANCE"));
			w.leaf("BUYPOWER", bal.get("BUYPOWER"));
			List<Rec> list = all("invballist", id);
			if (!list.isEmpty())
			{
				w.open("BALLIST");
				for (Rec b : list)
				{
					w.open("BAL");
					w.leaf("NAME", b.get("NAME"));
					w.leaf("DESC", b.get("DESC"));
					w.leaf("BALTYPE", b.get("BALTYPE"));
					w.leaf("VALUE", b.get("VALUE"));
					w.leaf("DTASOF", b.get("DTASOF"));
					w.close("BAL");
				}
				w.close("BALLIST");
			}
			w.close("INVBAL");
		}
		if (!"N".equals(trn.text("INCOO")) && trn.find("INCOO") != null)
		{
			w.open("INVOOLIST");
			for (Rec o : all("openorder", id))
			{
				String tag = o.get("KIND");
				w.open(tag);
				w.open("OO");
				w.leaf("FITID", o.get("FITID"));
				secId(w, o.get("UNIQUEID"));
				w.leaf("DTPLACED", o.get("DTPLACED"));
				w.leaf("UNITS", o.get("UNITS"));
				w.leaf("SUBACCT", "CASH");
				w.leaf("DURATION", o.get("DURATION"));
				w.leaf("RESTRICTION", o.get("RESTRICTION"));
				if (o.get("LIMITPRICE").length() > 0) w.leaf("LIMITPRICE", o.get("LIMITPRICE"));
				w.close("OO");
				if (tag.startsWith("OOBUY")) w.leaf("BUYTYPE", o.get("BUYTYPE"));
				else w.leaf("SELLTYPE", o.get("SELLTYPE"));
				if (tag.endsWith("MF")) w.leaf("UNITTYPE", "SHARES");
				w.close(tag);
				addSecurity(secs, o.get("UNIQUEID"));
			}
			w.close("INVOOLIST");
		}
		w.close("INVSTMTRS");
		return null;
	}

	/** One investment transaction; a buy or sell total is -(units x price) - commission. */
	private void investmentTransaction(Writer w, Rec t)
	{
		String kind = t.get("KIND");
		w.open(kind);
		if (kind.equals("INCOME"))
		{
			invTran(w, t);
			secId(w, t.get("UNIQUEID"));
			w.leaf("INCOMETYPE", t.get("INCOMETYPE"));
			w.leaf("TOTAL", t.get("TOTAL"));
			w.leaf("SUBACCTSEC", "CASH");
			w.leaf("SUBACCTFUND", "CASH");
		}
		else
		{
			boolean buy = kind.startsWith("BUY");
			String inner = buy ? "INVBUY" : "INVSELL";
			BigDecimal units = num(t.get("UNITS"));
			BigDecimal commission = num(t.get("COMMISSION"));
			BigDecimal total = units.multiply(num(t.get("UNITPRICE"))).negate().subtract(commission);
			w.open(inner);
			invTran(w, t);
			secId(w, t.get("UNIQUEID"));
			w.leaf("UNITS", t.get("UNITS"));
			w.leaf("UNITPRICE", t.get("UNITPRICE"));
			w.leaf("COMMISSION", t.get("COMMISSION"));
			w.leaf("TOTAL", total.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
			w.leaf("SUBACCTSEC", "CASH");
			w.leaf("SUBACCTFUND", "CASH");
			w.close(inner);
			if (buy) w.leaf("BUYTYPE", "BUY");
			else w.leaf("SELLTYPE", "SELL");
			if (kind.endsWith("MF")) w.leaf("UNITTYPE", "SHARES");
		}
		w.close(kind);
	}

	private static void invTran(Writer w, Rec t)
	{
		w.open("INVTRAN");
		w.leaf("FITID", t.get("FITID"));
		w.leaf("DTTRADE", t.get("DTTRADE"));
		if (t.get("MEMO").length() > 0) w.leaf("MEMO", t.get("MEMO"));
		w.close("INVTRAN");
	}

	private void secId(Writer w, String uniqueId)
	{
		w.open("SECID");
		w.leaf("UNIQUEID", uniqueId);
		w.leaf("UNIQUEIDTYPE", security(uniqueId).get("UNIQUEIDTYPE"));
		w.close("SECID");
	}

	private Rec security(String uniqueId)
	{
		for (Rec s : all("security", null))
			if (s.get("UNIQUEID").equals(uniqueId)) return s;
		return new Rec();
	}

	private void addSecurity(List<Rec> secs, String uniqueId)
	{
		Rec s = security(uniqueId);
		if (secs != null && s.kind != null && !secs.contains(s)) secs.add(s);
	}

	/** The security list message set that follows an investment statement. */
	private void securities(Writer w, List<Rec> secs)
	{
		if (secs.isEmpty()) return;
		w.open("SECLISTMSGSRSV1");
		w.open("SECLIST");
		for (Rec s : secs)
		{
			String tag = s.get("KIND") + "INFO";
			w.open(tag);
			w.open("SECINFO");
			secId(w, s.get("UNIQUEID"));
			w.leaf("SECNAME", s.get("SECNAME"));
			w.leaf("TICKER", s.get("TICKER"));
			w.leaf("UNITPRICE", s.get("UNITPRICE"));
			w.leaf("DTASOF", s.get("DTASOF"));
			w.close("SECINFO");
			if (tag.equals("MFINFO")) w.leaf("MFTYPE", "OPENEND");
			w.close(tag);
		}
		w.close("SECLIST");
		w.close("SECLISTMSGSRSV1");
	}

	/** A loan statement: each payment's amount is the sum of its principal, interest and escrow. */
	private String loanStatement(Writer w, Node trn)
	{
		Rec acct = account(trn, "LOANACCTFROM");
		if (acct == null) return "2003|Account not found";
		String id = acct.get("ACCTID");
		Node inc = trn.find("INCTRAN");
		Rec bal = firstOf("loanbal", id);
		w.open("LOANSTMTRS");
		w.leaf("CURDEF", first("signon").get("CURDEF"));
		accountFrom(w, acct, "LOANACCTFROM");
		if (bal != null && bal.get("INTERESTRATE").length() > 0) w.leaf("INTERESTRATE", bal.get("INTERESTRATE"));
		if (inc == null || !"N".equals(inc.text("INCLUDE")))
		{
			String dtStart = inc == null ? "" : inc.text("DTSTART");
			String dtEnd = inc == null ? "" : inc.text("DTEND");
			w.open("LOANTRANLIST");
			w.leaf("DTSTART", dtStart.length() > 0 ? dtStart : firstDate(id, "loantxn", "DTPOSTED"));
			w.leaf("DTEND", dtEnd.length() > 0 ? dtEnd : now());
			for (Rec t : all("loantxn", id))
			{
				if (!inRange(t.get("DTPOSTED"), dtStart, dtEnd)) continue;
				BigDecimal principal = num(t.get("PRINCIPAL")), interest = num(t.get("INTEREST")), escrow = num(t.get("ESCROW"));
				w.open("LOANSTMTTRN");
				w.leaf("TRNTYPE", t.get("TRNTYPE"));
				w.leaf("DTPOSTED", t.get("DTPOSTED"));
				w.leaf("TRNAMT", principal.add(interest).add(escrow).negate().toPlainString());
				w.open("LOANTRNAMT");
				w.leaf("PRINCIPAL", principal.toPlainString());
				w.leaf("INTEREST", interest.toPlainString());
				w.leaf("ESCRWTOTALAMT", escrow.toPlainString());
				w.close("LOANTRNAMT");
				w.leaf("FITID", t.get("FITID"));
				w.leaf("NAME", t.get("NAME"));
				if (t.get("MEMO").length() > 0) w.leaf("MEMO", t.get("MEMO"));
				w.close("LOANSTMTTRN");
			}
			w.close("LOANTRANLIST");
		}
		if (bal != null)
		{
			w.open("PRINBAL"); w.leaf("BALAMT", bal.get("PRINBAL")); w.leaf("DTASOF", bal.get("DTASOF")); w.close("PRINBAL");
		}
		w.close("LOANSTMTRS");
		return null;
	}

	// ---------------------------------------------------------------- data

	private Rec first(String kind)
	{
		for (Rec r : data)
			if (r.kind.equals(kind)) return r;
		return null;
	}

	private Rec firstOf(String kind, String acctId)
	{
		List<Rec> l = all(kind, acctId);
		return l.isEmpty() ? null : l.get(0);
	}

	private List<Rec> all(String kind, String acctId)
	{
		List<Rec> l = new ArrayList<Rec>();
		for (Rec r : data)
			if (r.kind.equals(kind) && (acctId == null || r.get("ACCTID").equals(acctId))) l.add(r);
		return l;
	}

	private String firstDate(String acctId, String kind, String field)
	{
		String min = null;
		for (Rec r : all(kind, acctId))
			if (min == null || key(r.get(field), false).compareTo(key(min, false)) < 0) min = r.get(field);
		return min == null ? now() : min;
	}

	/** Whether an OFX date lies between start and end, both inclusive; an empty bound is open. */
	static boolean inRange(String date, String start, String end)
	{
		if (start != null && start.length() > 0 && key(date, false).compareTo(key(start, false)) < 0) return false;
		if (end != null && end.length() > 0 && key(date, false).compareTo(key(end, true)) > 0) return false;
		return true;
	}

	/**
	 * A comparable YYYYMMDDHHMMSS form of an OFX date: the time zone part is dropped and a missing
	 * time is the start of the day, or its end for an upper bound.
	 */
	static String key(String ofxDate, boolean upper)
	{
		String d = ofxDate.trim();
		int cut = d.indexOf('[');
		if (cut >= 0) d = d.substring(0, cut);
		cut = d.indexOf('.');
		if (cut >= 0) d = d.substring(0, cut);
		if (d.length() <= 8 && upper) return (d + "00000000").substring(0, 8) + "235959";
		return (d + "00000000000000").substring(0, 14);
	}

	private static BigDecimal num(String s)
	{
		return s == null || s.trim().length() == 0 ? BigDecimal.ZERO : new BigDecimal(s.trim());
	}

	private static String now()
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss.SSS");
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date()) + "[0:GMT]";
	}

	/** Writes OFX elements: SGML leaves stay unclosed, XML leaves are closed and escaped. */
	static class Writer
	{
		final boolean xml;
		private final StringBuilder sb = new StringBuilder();

		Writer(boolean xml)
		{
			this.xml = xml;
		}

		void open(String tag)
		{
			sb.append('<').append(tag).append(">\r\n");
		}

		void close(String tag)
		{
			sb.append("</").append(tag).append(">\r\n");
		}

		void leaf(String tag, String value)
		{
			String v = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			sb.append('<').append(tag).append('>').append(v);
			if (xml) sb.append("</").append(tag).append('>');
			sb.append("\r\n");
		}

		void raw(String s)
		{
			sb.append(s);
		}

		public String toString()
		{
			return sb.toString();
		}
	}
}
