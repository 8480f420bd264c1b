/*
 * Declares six writers that each take a value name, alongside a size, int value, flag array, byte
 * array or label; writeName takes only the name.
 */
package QualaRex;

/**
 * Interface for writing named values.
 */
public interface ValueWriter2 {
    void writeNamedString(String name, int size, String v);
    void writeNamedFlags(String name, int size, boolean[] value);
    void writeBytesFlag(String name, byte[] value, boolean flag);
    void writeNamedLabel(String name, int size, String label);
    void writeNamedAlias(String name, int value, String alias);
    void writeName(String name); 
}
