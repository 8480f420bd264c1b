package QualaRex;

import java.security.MessageDigest;

/**
 * A user the remoting server lets in: the name and the password's double SHA-1 hash, kept as
 * "*" and upper-case hex (the form mysql_native_password checks against).
 */
public class UserAccount {

    private String name;
    private String passwordHash;

    public UserAccount(String name, String password) {
        this.name = name;
        this.passwordHash = hashPassword(password);
    }

    public String getName() {
        return name;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    /** SHA1(SHA1(password)) as "*HEX"; an empty or null password has the empty hash. */
    static String hashPassword(String password) {
        if (password == null || password.length() == 0) {
            return "";
        }
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] hash = sha1.digest(sha1.digest(password.getBytes("UTF-8")));
            StringBuilder sb = new StringBuilder("*");
            for (byte b : hash) {
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bytes of a "*HEX" hash; null for an empty one. */
    static byte[] decodeHash(String hash) {
        if (hash == null || hash.length() == 0) {
            return null;
        }
        if (hash.charAt(0) == '*') {
            hash = hash.substring(1);
        }
        byte[] bytes = new byte[hash.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hash.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
