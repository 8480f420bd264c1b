/*
 * Pairs a name with an int value in public fields that callers may change.
 */
package QualaRex;

class NameValuePair3 {
    public String name;
    public int value;

    public NameValuePair3(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
