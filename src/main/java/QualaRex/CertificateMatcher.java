/*
 * Acts as a CallbackSink that checks each delivered certificate against issuer, subject, serial
 * and name filters. Callers set any of the filters first. Each onDeliver call then records the
 * certificate's bytes and fields, and sets cancel[0] to true when every non-empty filter equals
 * the matching value. Failure messages collect in an output buffer that clear resets.
 */
package QualaRex;

public class CertificateMatcher implements CallbackSink
{
    private StringBuffer output = new StringBuffer();
    /**
     * Certificate bytes from the latest onDeliver call; null before any delivery.
     */
    private byte[] data;

    /**
     * An empty filter is ignored, and a non-empty one must equal the certificate value exactly,
     * case included.
     */
    private String issuerFilter = "";
    private String subjectFilter = "";
    private String serialFilter = "";
    private String nameFilter = "";

    /**
     * These values are overwritten by each delivery, whether or not it matched.
     */
    private String issuerValue = "";
    private String subjectValue = "";
    private String serialValue = "";

    private String sourceName = "";

    public void clear()
    {
        output = new StringBuffer();
    }

    public String getIssuerFilter()
    {
        return issuerFilter;
    }

    public void setIssuerFilter(String value) throws ErrorUtil
    {
        issuerFilter = value;
    }

    public String getSubjectFilter()
    {
        return subjectFilter;
    }

    public void setSubjectFilter(String value) throws ErrorUtil
    {
        subjectFilter = value;
    }

    public String getSerialFilter()
    {
        return serialFilter;
    }

    public void setSerialFilter(String value) throws ErrorUtil
    {
        serialFilter = value;
    }

    public String getNameFilter()
    {
        return nameFilter;
    }

    public void setNameFilter(String value) throws ErrorUtil
    {
        nameFilter = value;
    }

    public byte[] getData()
    {
        return data;
    }

    public String getIssuerValue()
    {
        return issuerValue;
    }

    public String getSubjectValue()
    {
        return subjectValue;
    }

    public String getSerialValue()
    {
        return serialValue;
    }

    public String getSourceName()
    {
        return sourceName;
    }

    public String getOutput()
    {
        return output.toString();
    }

    /**
     * The delivered values are stored before any check, so the getters show the last certificate
     * even when it fails a filter or the call was already cancelled.
     */
    public void onDeliver(byte[] certData, String serialStr, String certIssuer, String certSubject, boolean[] cancel)
    {
        this.data = certData;
        this.serialValue = serialStr;
        this.issuerValue = certIssuer;
        this.subjectValue = certSubject;

        // A flag that is already set is left set and no filter is tested.
        if (cancel[0] == true)
            return;

        // With all four filters empty nothing counts as a match, so cancel stays false for every
        // certificate.
        if (issuerFilter.length() == 0 && subjectFilter.length() == 0 && serialFilter.length() == 0 && nameFilter.length() == 0)
            return;

        if (serialFilter.length() != 0 && !serialFilter.equals(serialStr))
            return;

        if (issuerFilter.length() != 0 && !issuerFilter.equals(certIssuer))
            return;

        if (subjectFilter.length() != 0 && !subjectFilter.equals(certSubject))
            return;

        // The name filter is checked only after the three string filters pass. It parses the bytes
        // with KeyInfo2 and compares the parsed subject name.
        if (nameFilter.length() != 0)
        {
            try
            {
                KeyInfo2 cert = new KeyInfo2(certData);
                if (!nameFilter.equals(cert.getSubjectName()))
                    return;
            }
            catch (ErrorUtil e)
            {
                // a certificate that cannot be read does not match the name
                return;
            }
        }

        // Reaching here means each non-empty filter matched, and the flag reports the match back
        // to the caller.
        cancel[0] = true;
    }

    public void reportFailure(String message)
    {
        // Each message gets a CRLF ending, and getOutput returns all messages since the last
        // clear.
        output.append(message + "\r\n");
    }

}
