/*
 * Keeps a ticket byte array, a key, an owner name and the creation time. It answers whether the
 * ticket is non-empty and still within its lifetime, whether a user owns it, whether it is older
 * than another ticket, and whether given bytes equal it. It can also render the ticket as text
 * through StringCodec2.
 */
package QualaRex;

public class SessionTicket {
    /**
     * 3,600,000 ms is one hour, so this is ten hours. isValid repeats the same product inline.
     */
    public static final long LIFETIME_MS = 3600000 * 10L;
    private long createdAt;
    private byte[] ticket;
    private byte[] key;
    private String owner;
    
    public SessionTicket(final byte[] ticket, final byte[] key) {
        this.ticket = ticket;
        this.key = key;
        this.createdAt = System.currentTimeMillis();
    }
    
    public byte[] getTicket() {
        return this.ticket;
    }
    
    public byte[] getKey() {
        return this.key;
    }
    
    public void setOwner(final String user) {
        this.owner = user;
    }
    
    /**
     * A null user never matches, even when no owner has been set.
     */
    public boolean isOwner(final String user) {
        if (user != null) {
            return user.equals(this.owner);
        }
        return false;
    }
    
    public String getEncodedTicket() {
        return encodeTicket(this.ticket);
    }
    
    public boolean isValid() {
        return this.ticket != null && this.ticket.length != 0 && System.currentTimeMillis() < this.createdAt + 3600000 * 10L;
    }
    
    /**
     * A null other counts as newer, so this returns true. Equal creation times return false.
     */
    public boolean isOlderThan(final SessionTicket other) {
        if (other == null) {
            return true;
        }
        return this.createdAt < other.createdAt;
    }
    
    public static String encodeTicket(final byte[] bytes) {
        return StringCodec2.bytesToString(StringCodec2.encodeBase64(bytes, true));
    }
    
    /**
     * Compares the lengths first, then each byte in turn, returning false at the first mismatch.
     */
    public boolean matchesTicket(final byte[] bytes) {
        if (bytes.length != this.ticket.length) {
            return false;
        }
        for (int i = 0; i < bytes.length; ++i) {
            if (bytes[i] != this.ticket[i]) {
                return false;
            }
        }
        return true;
    }
}
