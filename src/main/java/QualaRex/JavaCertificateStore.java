package QualaRex;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

/**
 * A certificate store over the Java platform (java.security): the "Root" store is the JDK's default
 * trust store, any other name an empty store of its own that addCertificate fills. enumerate hands
 * each certificate of the open store to the sink (writeBlockFlag: PEM, subject, issuer, serial);
 * verify checks the certificate set with setCertificate by PKIX validation against the JDK's trusted
 * roots and the certificates added here as trusted, and hands the result (0 trusted, 1 not) to the sink
 * (writeBlock, index = result). Failures go to the status sink (writeCode).
 */
public class JavaCertificateStore
{
	/** Flag: the open store is read-only; addCertificate refuses to change it. */
	public static final int FLAG_READ_ONLY = 1;

	private ResultSink2 sink;
	private ResultSink2 statusSink;
	private KeyInfo2 certificate;
	private KeyStore store;
	private Set<String> untrusted = new HashSet<String>();
	private int flags = 0;

	public JavaCertificateStore(ResultSink2 sink, ResultSink2 statusSink)
	{
		this.sink = sink;
		this.statusSink = statusSink;
	}

	/** The certificate verify checks. */
	public void setCertificate(KeyInfo2 certificate)
	{
		this.certificate = certificate;
	}

	public void setFlags(int flags)
	{
		this.flags = flags;
	}

	/** Opens the named store: "Root" loads the JDK's trusted roots, another name starts empty. */
	public void openStore(byte[] storeName)
	{
		String name = StringCodec2.toText(storeName);
		try
		{
			store = KeyStore.getInstance(KeyStore.getDefaultType());
			store.load(null, null);
			untrusted.clear();
			if ("Root".equalsIgnoreCase(name))
			{
				for (X509Certificate root : defaultTrustedRoots())
					store.setCertificateEntry(aliasOf(root), root);
			}
		}
		catch (Exception e)
		{
			store = null;
			throw new ExceptionText(271, "Cannot open certificate store \"" + name + "\": " + e.getMessage());
		}
	}

	/** Adds a certificate (PEM or DER) to the open store; an unopened store is opened empty first. */
	public void addCertificate(String pem, String subject, String issuer, String serial, boolean trusted)
	{
		if ((flags & FLAG_READ_ONLY) != 0)
			throw new ExceptionText(271, "The certificate store is read-only.");
		if (store == null)
			openStore(StringCodec2.toBytes(""));
		try
		{
			X509Certificate cert = parse(StringCodec2.toBytes(pem));
			String alias = subject + "/" + serial;
			store.setCertificateEntry(alias, cert);
			if (trusted)
				untrusted.remove(alias);
			else
				untrusted.add(alias);
		}
		catch (Exception e)
		{
			throw new ExceptionText(271, "Cannot add certificate \"" + subject + "\": " + e.getMessage());
		}
	}

	/** Hands each certificate of the open store to the sink. */
	public void enumerate()
	{
		if (store == null)
			return;
		try
		{
			for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements(); )
			{
				String alias = aliases.nextElement();
				X509Certificate cert = (X509Certificate) store.getCertificate(alias);
				if (cert == null)
					continue;
				sink.writeBlockFlag(StringCodec2.toPem(cert.getEncoded(), "CERTIFICATE"),
					nameOf(cert.getSubjectX500Principal()), nameOf(cert.getIssuerX500Principal()),
					serialOf(cert.getSerialNumber()), store.isKeyEntry(alias));
			}
		}
		catch (Exception e)
		{
			statusSink.writeCode(271, "Cannot enumerate the certificate store: " + e.getMessage());
		}
	}

	/** Validates the certificate (with its chain where it has one); the result goes to the sink. */
	public void verify()
	{
		int result = 1;
		X509Certificate cert = null;
		try
		{
			cert = parse(certificate.getRawBytes());
			List<X509Certificate> path = new ArrayList<X509Certificate>();
			path.add(cert);
			java.security.cert.Certificate[] chain = certificate.getCertificateChain();
			if (chain != null)
			{
				for (java.security.cert.Certificate c : chain)
				{
					if (c instanceof X509Certificate && !c.equals(cert))
						path.add((X509Certificate) c);
				}
			}
			Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();
			for (X509Certificate root : defaultTrustedRoots())
				anchors.add(new TrustAnchor(root, null));
			if (store != null)
			{
				for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements(); )
				{
					String alias = aliases.nextElement();
					if (untrusted.contains(alias))
						continue;
					java.security.cert.Certificate c = store.getCertificate(alias);
					if (c instanceof X509Certificate)
						anchors.add(new TrustAnchor((X509Certificate) c, null));
				}
			}
			// A trusted root given as the certificate itself ends the path at its anchor.
			for (TrustAnchor anchor : anchors)
			{
				if (anchor.getTrustedCert().equals(path.get(path.size() - 1)))
				{
					path.remove(path.size() - 1);
					break;
				}
			}
			if (path.isEmpty())
				result = 0;
			else
			{
				PKIXParameters params = new PKIXParameters(anchors);
				params.setRevocationEnabled(false);
				CertPathValidator.getInstance("PKIX").validate(
					CertificateFactory.getInstance("X.509").generateCertPath(path), params);
				result = 0;
			}
		}
		catch (Exception e)
		{
			statusSink.writeCode(280, "Certificate not trusted: " + e.getMessage());
		}
		if (cert == null)
			sink.writeBlock(StringCodec2.EMPTY, "", "", "", result, 0);
		else
			sink.writeBlock(certificate.getRawBytes(), nameOf(cert.getSubjectX500Principal()),
				nameOf(cert.getIssuerX500Principal()), serialOf(cert.getSerialNumber()), result, 0);
	}

	public void close()
	{
		store = null;
	}

	/** The roots the JDK trusts by default (its cacerts, or javax.net.ssl.trustStore when set). */
	private static List<X509Certificate> defaultTrustedRoots() throws Exception
	{
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init((KeyStore) null);
		for (TrustManager manager : factory.getTrustManagers())
		{
			if (manager instanceof X509TrustManager)
				return Arrays.asList(((X509TrustManager) manager).getAcceptedIssuers());
		}
		return new ArrayList<X509Certificate>();
	}

	/** Parses DER or PEM certificate data. */
	private static X509Certificate parse(byte[] data) throws Exception
	{
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
	}

	private static String aliasOf(X509Certificate cert)
	{
		return nameOf(cert.getSubjectX500Principal()) + "/" + serialOf(cert.getSerialNumber());
	}

	/** "TYPE=value, TYPE=\"value\"", the form the callers take a distinguished name in. */
	private static String nameOf(X500Principal name)
	{
		return name.getName(X500Principal.RFC1779);
	}

	private static String serialOf(BigInteger serial)
	{
		return serial.toString(16);
	}
}
