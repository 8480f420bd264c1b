/*
 * Declares callbacks that set named string, flag-array and binary options, add or remove keyed
 * entries, and report a close.
 */
package QualaRex;

public interface ServerCallbacks {
    void setStringOption(String name, int key, String value);

    void setFlagOptions(String name, int key, boolean[] flag);

    void setBinaryOption(String name, byte[] b, boolean isManaged);

    void addEntry(String name, int key, String value);

    void removeEntry(String name, int key, String value);

    void close(String value);
}
