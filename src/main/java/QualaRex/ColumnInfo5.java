/*
 * Holds one column's name, type code, constraints and a flag word in which bit 1 means nullable,
 * bit 2 key and bit 4 unique.
 */
package QualaRex;

class ColumnInfo5 {

    public DataBlock block;

    public String name;

    public short dataType;
    public short flags;
    public RestrictionEntry[] constraints;

    public boolean isNullable() {
        return (flags & 1) > 0;
    }

    public boolean isKey() {
        return (flags & 2) > 0;
    }

    public boolean isUnique() {
        return (flags & 4) > 0;
    }
}
