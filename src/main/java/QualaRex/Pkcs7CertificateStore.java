/*
 * Loads the certificates of a PKCS7 signed-data blob into the inherited certificate list, then
 * looks one up by alias or thumbprint. The blob is given either as bytes or as a file name. load
 * reads the file when asked and hands the bytes to decodeCertificate, which stores each
 * certificate with its subject name. getCertificateInfo picks a match, fills a CertificateInfo and
 * also keeps its built bytes in certificateBytes. Failures surface as EncodingException with codes
 * 303, 305, 271 and 272.
 */
package QualaRex;

import java.io.File;
import java.io.FileInputStream;

/**
 * Loads the certificates of a PKCS7 structure.
 */
@SuppressWarnings("unchecked")
public class Pkcs7CertificateStore extends CertificateStore implements CertificateSource {

/**
 * Default constructor.
 */
protected Pkcs7CertificateStore() {
    super();
    }

/**
 * Load a PKCS7 structure, either from the given bytes or from the file whose
 * name they hold.
 */
@Override
public void load(int source, byte[] data, String password) {

    // Source 11: the data holds the name of the file to read.
    if (source == 11) {
        // Source 11 treats the bytes as a path, which StringCodec2 converts to a string.
        File file = new File(StringCodec2.bytesToString(data));
        if (!file.exists()) {
            // A missing file fails with code 303 before any reading starts.
            throw new EncodingException(303, "Could not open file (" + file.getName() + ").");
            }
        ByteArrayBuilder builder = new ByteArrayBuilder();
        byte[] buf = new byte[0x10000];
        int n = 0;
        try {
            FileInputStream is = new FileInputStream(file);
            // Reads 64 KiB chunks into the builder; the loop stops once read returns 0 or -1 at
            // end of file.
            while ((n = is.read(buf)) > 0) {
                builder.append(buf, 0, n);
                }
            is.close();
            }
        catch (Exception e) {
            // Any read error is turned into code 305, and the underlying exception is dropped.
            throw new EncodingException(305, "Could not read file (" + file.getName() + ").");
            }
        // From here on data holds the file contents, so decoding is the same for both sources.
        data = builder.toByteArray();
        }

    decodeCertificate(data);
    }

/**
 * Decodes the structure and adds every certificate it contains.
 */
private void decodeCertificate(byte[] data) {

    SignedData sd = SignedData.fromContentInfo(data);

    if (sd != null) {

        // Certificates are added in the order SignedData lists them; each entry caches its subject
        // name, which is later reported as the certificate name.
        for (int i = 0; i < sd.certificates.size(); i ++) {
            CertEntry2 entry = new CertEntry2();
            entry.item = (CertificateItem) sd.certificates.get(i);
            entry.subject = getSubjectName(entry.item);
            certificates.add(entry);
            }
        }
    else throw new EncodingException(271, "Blob is not a correct PKCS7 structure.");
    }

/**
 * Returns the specified certificate as a CertificateInfo object.
 */
@Override
public CertificateInfo getCertificateInfo(String alias, byte[] thumbprint) {
    CertEntry2 result = null;
    String subjectName = null;

    for (int i = 0; i < certificates.size(); i++) {
        CertEntry2 entry = (CertEntry2) certificates.get(i);
        subjectName = getSubjectName(entry.item);

        // Later matches overwrite earlier ones. A '*' alias or a name match replaces result, a
        // case-insensitive substring match only fills an empty result, and a thumbprint match
        // replaces any of these. For example, with '*' and a thumbprint equal to the first of two
        // certificates, the second iteration overwrites the choice, so the second certificate is
        // returned.
        if (alias.equals("*")) result = entry;
        else if (StringCodec2.namesMatch(subjectName, alias)) result = entry;
        else if (result == null && subjectName.toLowerCase().indexOf(alias.toLowerCase()) > -1) {
            result = entry;
            }

        if (StringCodec2.bytesEqual(thumbprint, getEncoded(entry.item))) result = entry;
        }

    CertificateInfo info = new CertificateInfo();
    if (result != null) {
        // subjectName is updated only when a certificate is found; on failure, code 272 is
        // thrown and the earlier value stays.
        subjectName = getSubjectName(result.item);
        byte[] encoded = getEncoded(result.item);

        info.setEncoded(encoded);
        info.setValidFrom(getValidFrom(result.item));
        info.setValidTo(getValidTo(result.item));
        info.setExtensions(getExtensions(result.item));
        info.setIssuerName(getIssuerName(result.item));
        info.setName(result.subject);
        info.setKeyAlgorithm(getKeyAlgorithm(result.item));
        info.setKeySize(getKeySize(result.item));
        info.setSerialNumber(getSerialNumber(result.item));
        info.setSignatureAlgorithm(getSignatureAlgorithm(result.item));
        info.setSubjectName(subjectName);
        // All three fingerprints are computed over the same encoded certificate bytes.
        info.setMd5Fingerprint(KeyCertUtil.computeHashString("MD5", encoded));
        info.setSha1Fingerprint(KeyCertUtil.computeHashString("SHA1", encoded));
        info.setSha256Fingerprint(KeyCertUtil.computeHashString("SHA256", encoded));
        info.setVersion(getVersion(result.item));
        info.setKeyType(result.keyType);
        // Each successful lookup replaces the inherited certificateBytes with the newly built
        // info.
        certificateBytes = info.build();
        }
    else throw new EncodingException(272, "Cannot find specified certificate.");

    return info;
    }
}
