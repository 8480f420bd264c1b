/*
 * Maps an XML namespace prefix to a URI and renders the pair as an xmlns declaration. An enabled
 * flag is also kept; the constructors leave it false. equals also accepts a String and compares it
 * against the URI, and matchesUri delegates to StringCodec2.matches.
 */
package QualaRex;

public class ColumnMapping extends Payload {
    // URI to which a colPrefix maps.
    private String uri;
    private String prefix;
    private boolean enabled;

    public ColumnMapping() {
        this("", "");
    }

    public ColumnMapping(String uri, String colPrefix) {
        this.uri = uri;
        prefix = colPrefix;
    }

    public String getUri() {
        return uri;
    }

    public String getPrefix() {
        return prefix;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setPrefix(String colPrefix) {
        prefix = colPrefix;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // <implementation of Object>
    public boolean equals(Object obj) {
        // A String argument is compared with the URI; any other object falls back to Payload's
        // equality.
        if (obj instanceof String) {
            String other = (String) obj;
            // Character 58 is ':'. When it appears after the first character, both sides get the
            // same prefix, so the result matches a plain comparison of the string with the URI.
            if (other.indexOf(58) > 0) {
                // prefixed name
                return ((prefix + ":" + other).equals(prefix + ":" + uri));
            } else {
                // no ":" - match against name only
                return other.equals(uri);
            }
        } else {
            return super.equals(obj);
        }
    }

    public int hashCode() {
        return super.hashCode();
    }

    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("xmlns");
        // For example, prefix "xmlns" with uri "u" renders xmlns="u", while prefix "p" renders
        // xmlns:p="u".
        if (!prefix.equals("xmlns")) {
            strBuf.append(":" + prefix);
        }
        strBuf.append("=\"" + uri + "\"");

        return strBuf.toString();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean matchesUri(String uri) {
        return StringCodec2.matches(this.uri, uri);
    }

}
