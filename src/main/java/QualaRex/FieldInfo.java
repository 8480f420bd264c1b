/*
 * Describes one column, whose flags bitmask is tested by the three boolean methods.
 */
package QualaRex;

/**
 *
 * @exclude
 */
class FieldInfo {

    public int ordinal;

    public short flags;

    public ColumnType dataType;

    public String label;

    /**
     * Masks are 1 primary, 4 nullable and 16 key; flags 5 gives primary and nullable.
     */
    public boolean isPrimary() {
        return (flags & 1) > 0;
    }

    public boolean isNullable() {
        return (flags & 4) > 0;
    }

    public boolean isKey() {
        return (flags & 16) > 0;
    }
}
