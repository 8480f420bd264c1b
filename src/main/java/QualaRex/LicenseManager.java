package QualaRex;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Enumeration;

/**
 * The licence checks behind the licence installer: the node id of this machine, the product key
 * checks and the check of the installed licence. No signing key ships with this project, so no
 * product key signature and no installed licence verifies: the checks refuse.
 */
public class LicenseManager {

    /** Status codes: the letter shown to the user is 'A' + code. */
    public static final int STATUS_NO_LICENSE = 1;
    public static final int STATUS_NOT_VERIFIED = 2;
    public static final int STATUS_BAD_FORMAT = 3;

    /**
     * The node id of this machine: a digest of its host name and hardware addresses, as upper-case hex.
     */
    public static String LIC_GETNODEID() {
        StringBuilder source = new StringBuilder();
        try {
            source.append(InetAddress.getLocalHost().getHostName());
        } catch (Exception e) {
            source.append("localhost");
        }
        try {
            Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
            while (nics != null && nics.hasMoreElements()) {
                byte[] mac = nics.nextElement().getHardwareAddress();
                if (mac != null) {
                    for (byte b : mac) {
                        source.append(String.format("%02X", b & 0xFF));
                    }
                }
            }
        } catch (Exception e) {
            // no hardware address: the host name alone names the node
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(source.toString().getBytes("UTF-8"));
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                id.append(String.format("%02X", digest[i] & 0xFF));
            }
            return id.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Salts a null-terminated key in place with the two salt bytes, alternately.
     */
    protected void scrambleKey(byte[] key, byte salt1, byte salt2) {
        for (int i = 0; i < key.length && key[i] != 0; i++) {
            key[i] = (byte) (key[i] ^ ((i % 2 == 0) ? salt1 : salt2));
            if (key[i] == 0) {
                key[i] = (byte) ((i % 2 == 0) ? salt1 : salt2);
            }
        }
    }

    /**
     * Normalises a null-terminated product key in place from offset on: letters upper-cased,
     * dashes and blanks dropped, the rest filled with nulls.
     */
    protected void cleanBytes(byte[] key, int offset) {
        int to = offset;
        for (int from = offset; from < key.length && key[from] != 0; from++) {
            byte b = key[from];
            if (b == '-' || b == ' ' || b == '\t') {
                continue;
            }
            key[to++] = (byte) Character.toUpperCase((char) b);
        }
        while (to < key.length) {
            key[to++] = 0;
        }
    }

    /**
     * Checks a product key's signature; 0 means valid. A key that is not letters and digits is
     * refused as malformed; no signing key ships with this project, so no other key verifies.
     */
    protected int LIC_VERSIG(byte[] key, byte[] extra, byte[] suffix, byte[] keyFile) {
        int length = 0;
        while (length < key.length && key[length] != 0) {
            if (!Character.isLetterOrDigit((char) key[length])) {
                return STATUS_BAD_FORMAT;
            }
            length++;
        }
        if (length == 0) {
            return STATUS_BAD_FORMAT;
        }
        return STATUS_NOT_VERIFIED;
    }

    /**
     * Checks the licence installed on this machine; throws, with status[0] set, when there is none
     * that verifies. No licence verifies without the signing key, so it always throws.
     */
    public static void checkMachineKey(int productId, String licenseFile, int[] status, String[] info,
            boolean quiet, int[] days) throws FunctionException {
        status[0] = (licenseFile == null || !new java.io.File(licenseFile).exists())
                ? STATUS_NO_LICENSE : STATUS_NOT_VERIFIED;
        throw new FunctionException("LicenseException",
                "No valid license is installed on this machine [code: " + (char) (65 + status[0]) + "].");
    }
}
