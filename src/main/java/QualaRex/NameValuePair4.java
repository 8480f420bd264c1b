package QualaRex;

/**
 * Holds a name and a value.
 * @hide
 */
class NameValuePair4 {
    public String name;
    public String value;

    /**
     * Both fields are stored exactly as given, including null.
     */
    public NameValuePair4(String n, String v) {
        name = n;
        value = v;
    }
}
