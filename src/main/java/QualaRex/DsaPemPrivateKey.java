package QualaRex;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.DSAParameter;

/**
 * A DSA private key read from DER: an OpenSSL DSAPrivateKey (version, p, q, g, y, x), or a PKCS#8
 * PrivateKeyInfo (p, q and g in the algorithm parameters, x in the key). The second argument
 * names the security provider (empty for the default one).
 */
class DsaPemPrivateKey extends DsaKey
{
	public DsaPemPrivateKey(byte[] der, String provider)
	{
		try
		{
			ASN1Sequence seq = ASN1Sequence.getInstance(der);
			if (seq.size() == 6)
			{
				prime = ASN1Integer.getInstance(seq.getObjectAt(1)).getPositiveValue();
				subprime = ASN1Integer.getInstance(seq.getObjectAt(2)).getPositiveValue();
				generator = ASN1Integer.getInstance(seq.getObjectAt(3)).getPositiveValue();
				publicValue = ASN1Integer.getInstance(seq.getObjectAt(4)).getPositiveValue();
				privateValue = ASN1Integer.getInstance(seq.getObjectAt(5)).getPositiveValue();
			}
			else
			{
				PrivateKeyInfo info = PrivateKeyInfo.getInstance(seq);
				DSAParameter params = DSAParameter.getInstance(info.getPrivateKeyAlgorithm().getParameters());
				prime = params.getP();
				subprime = params.getQ();
				generator = params.getG();
				privateValue = ASN1Integer.getInstance(info.parsePrivateKey()).getPositiveValue();
			}
		}
		catch (Exception ex)
		{
			throw new CodedException(280, "Error decoding key: password was incorrect.");
		}

		loadKey(provider);
	}
}
