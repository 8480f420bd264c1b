package QualaRex;

import java.io.File;
import java.io.FileInputStream;

/**
 * The certificates of a PKCS7 structure (store types 11, a file, and 12, a blob) for the key
 * records of KeyInfo2; each certificate is held and reported as CertificateStore5 does.
 */
public class Pkcs7CertificateStore5 extends CertificateStore5
    {
    protected Pkcs7CertificateStore5()
        {
        super();
        }

    @Override
    public void storeSecret(int type, byte[] data, String passwd)
        {
        password = passwd;
        this.storeType = type;
        // Type 11: the data holds the name of the file to read.
        if (type == 11)
            {
            File file = new File(StringCodec2.bytesToString(data));
            if (!file.exists())
                throw new CodedException2(303, "Could not open file (" + file.getName() + ").");
            ByteArrayBuilder builder = new ByteArrayBuilder();
            byte[] buf = new byte[0x10000];
            int n = 0;
            try
                {
                FileInputStream is = new FileInputStream(file);
                while ((n = is.read(buf)) > 0)
                    builder.append(buf, 0, n);
                is.close();
                }
            catch (Exception e)
                {
                throw new CodedException2(305, "Could not read file (" + file.getName() + ").");
                }
            data = builder.toByteArray();
            }

        SignedData sd = SignedData.fromContentInfo(data);
        if (sd == null)
            throw new CodedException2(271, "Blob is not a correct PKCS7 structure.");
        for (int i = 0; i < sd.certificates.size(); i++)
            {
            CertEntry entry = new CertEntry();
            entry.certificate = new CertificateChoice();
            entry.certificate.decode(((CertificateItem) sd.certificates.get(i)).getEncodedBytes());
            entry.alias = getSubject(entry.certificate);
            certificates.add(entry);
            }
        }
    }
