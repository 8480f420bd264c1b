package QualaRex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

/**
 * Base of the OFX operations: it keeps the request the operation runs for, and answers the
 * events the OFX clients raise while they talk to the institution. A server certificate is
 * accepted or refused by the operation's sslcert input; status and log texts go to the
 * operation's log file when one is given.
 */
public class ContentUtil implements OfxStatementSource
{
	protected SchemaAccessor accessor;

	/**
	 * Decides on a server certificate: with no sslcert setting the client's own verdict stands;
	 * otherwise the certificate must match the setting, which is a PEM certificate, a file holding
	 * one, its public key (Base64), or its SHA-1 or MD5 thumbprint (hex, ':' and blanks allowed).
	 * The decision is logged to logFile when one is given.
	 */
	public static boolean write(String sslCert, String logFile, byte[] certificate, boolean accepted)
	{
		if (sslCert == null || sslCert.trim().length() == 0 || certificate == null)
			return accepted;
		boolean match = false;
		try
		{
			String expected = sslCert.trim();
			File f = new File(expected);
			if (expected.indexOf('-') != 0 && expected.length() < 1024 && f.isFile())
				expected = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1).trim();
			if (expected.startsWith("-----BEGIN"))
			{
				String body = expected.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
				match = MessageDigest.isEqual(Base64.getDecoder().decode(body), certificate);
			}
			else
			{
				String hex = expected.replace(":", "").replace(" ", "").toLowerCase();
				match = hex.equals(thumbprint("SHA-1", certificate)) || hex.equals(thumbprint("MD5", certificate));
				if (!match)
				{
					X509Certificate cert = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificate));
					match = expected.replaceAll("\\s", "").equals(Base64.getEncoder().encodeToString(cert.getPublicKey().getEncoded()));
				}
			}
		}
		catch (Exception e)
		{
			match = false;
		}
		if (logFile != null && logFile.length() > 0)
			FileLogger.forFile(logFile).log(2, "[SSL] The server certificate " + (match ? "matches" : "does not match") + " the sslcert setting.");
		return match;
	}

	/** Decides on a server certificate by the sslcert and logfile inputs of a request. */
	public static boolean verify(SchemaAccessor request, byte[] certificate, boolean accepted) throws FunctionException
	{
		return write(request.getInput("sslcert"), request.getInput("logfile"), certificate, accepted);
	}

	private static String thumbprint(String algorithm, byte[] data) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance(algorithm).digest(data))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	private boolean checkCertificate(byte[] certificate, boolean accepted)
	{
		try
		{
			return accessor == null ? accepted : verify(accessor, certificate, accepted);
		}
		catch (FunctionException e)
		{
			return false;
		}
	}

	private void logText(String text)
	{
		try
		{
			String logFile = accessor == null ? null : accessor.getInput("logfile");
			if (logFile != null && logFile.length() > 0)
				FileLogger.forFile(logFile).log(3, text);
		}
		catch (FunctionException e)
		{
			// a log that can't be written does not stop the operation
		}
	}

	// Certificate events of the clients: the flag carries the verdict in and out.

	public void onBlock(byte[] certificate, String encoding, String subject, String issuer, boolean[] accept) { accept[0] = checkCertificate(certificate, accept[0]); }
	public void onBinary(byte[] certificate, String encoding, String subject, String issuer, boolean[] accept) { accept[0] = checkCertificate(certificate, accept[0]); }
	public void onData(byte[] certificate, String encoding, String subject, String issuer, boolean[] accept) { accept[0] = checkCertificate(certificate, accept[0]); }

	// Status and log events of the clients, under the names of their listener interfaces.

	public void onField(String name, int code, String value) { logText("[Status] " + name + " " + code + " " + value); }
	public void onEntry(String name, int code, String value) { onField(name, code, value); }
	public void onStatus(String name, int code, String value) { onField(name, code, value); }
	public void onSection(String name, int code, String value) { onField(name, code, value); }
	public void onNamedItem(String name, int code, String value) { onField(name, code, value); }
	public void onIndexedField(int code, String value) { logText("[Log] " + code + " " + value); }
	public void onTag(int code, String value) { onIndexedField(code, value); }
	public void onCode(int code, String value) { onIndexedField(code, value); }
	public void onValue(int code, String value) { onIndexedField(code, value); }
	public void onIndexedItem(int code, String value) { onIndexedField(code, value); }
	public void onTag(String text) { logText(text); }
	public void onText(String text) { logText(text); }
	public void onMessage(String text) { logText(text); }
}
