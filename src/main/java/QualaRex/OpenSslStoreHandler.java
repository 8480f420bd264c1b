package QualaRex;

import java.io.File;
import java.io.FileInputStream;

/**
 * The certificates of a PKCS7 structure (store types 11, a file, and 12, a blob) for
 * CertificateHolder; each certificate is held and reported as CertificateStore4 does.
 */
public class OpenSslStoreHandler extends CertificateStore4 implements CertificateStore3 {

    protected OpenSslStoreHandler() {
        super();
    }

    @Override
    public void storeEntry(int type, byte[] data, String password) {
        this.passphrase = password;
        this.storeType = type;
        // Type 11: the data holds the name of the file to read.
        if (type == 11) {
            File file = new File(StringCodec2.bytesToString(data));
            if (!file.exists()) {
                throw new CodedException(303, "Could not open file (" + file.getName() + ").");
            }
            ByteArrayBuilder builder = new ByteArrayBuilder();
            byte[] buf = new byte[0x10000];
            int n = 0;
            try {
                FileInputStream is = new FileInputStream(file);
                while ((n = is.read(buf)) > 0) {
                    builder.append(buf, 0, n);
                }
                is.close();
            } catch (Exception e) {
                throw new CodedException(305, "Could not read file (" + file.getName() + ").");
            }
            data = builder.toByteArray();
        }

        SignedData sd = SignedData.fromContentInfo(data);
        if (sd == null) {
            throw new CodedException(271, "Blob is not a correct PKCS7 structure.");
        }
        for (int i = 0; i < sd.certificates.size(); i++) {
            CertEntry2 entry = new CertEntry2();
            entry.item = (CertificateItem) sd.certificates.get(i);
            entry.subject = getSubjectName(entry.item);
            certificates.add(entry);
        }
    }
}
