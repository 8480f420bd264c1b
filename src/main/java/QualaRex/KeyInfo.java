package QualaRex;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;

/**
 * A certificate, with its private key where it has one, as a socket control holds it: SSLCert,
 * the trusted server certificate and the certificate a server presents. Its thumbprint is the
 * SHA-1 of the DER certificate; data that is no certificate (such as "*", which accepts any
 * server) is its own thumbprint.
 */
class KeyInfo extends CertificateEntry
{
	KeyInfo(byte[] certificateData)
	{
		super(certificateData);
	}

	X509Certificate getCertificate()
	{
		return getX509Certificate();
	}

	byte[] getThumbprint()
	{
		X509Certificate cert = getX509Certificate();
		if (cert == null)
			return getEncodedCertificate();
		try
		{
			return MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
		}
		catch (Exception e)
		{
			throw new ProtocolException2(280, "Cannot compute the certificate thumbprint: " + e.getMessage());
		}
	}
}
