/*
 * Describes a column's data type as a type code plus size, precision, scale and collation. Shared
 * static instances act as prototypes, one per type code. Each factory copies a prototype and then
 * overwrites size, precision, scale and collation, so the factories never change the prototypes
 * themselves. parseName maps a type name to one of these factories.
 */
package QualaRex;

public class ColumnType {

    /**
     * A single TokenInfo built from a collation name and a number, shared by reference by the
     * prototypes constructed with it and by parseName's result.
     */
    private static TokenInfo COLLATION =
            new TokenInfo("SQL_Latin1_General_CP1_CI_AS", 38735446068L);

    /**
     * The prototypes are public and not final, so assigning a field on one would change the
     * template that later copies start from; every factory calls copy first for this reason.
     */
    public static ColumnType TYPE_31 = new ColumnType((byte) 31);

    public static ColumnType TYPE_48 = new ColumnType((byte) 48);

    public static ColumnType TYPE_50 = new ColumnType((byte) 50);

    public static ColumnType TYPE_52 = new ColumnType((byte) 52);

    public static ColumnType TYPE_56 = new ColumnType((byte) 56);

    public static ColumnType TYPE_58 = new ColumnType((byte) 58);

    public static ColumnType TYPE_59 = new ColumnType((byte) 59);

    public static ColumnType TYPE_60 = new ColumnType((byte) 60);

    public static ColumnType TYPE_61 = new ColumnType((byte) 61);

    public static ColumnType TYPE_62 = new ColumnType((byte) 62);

    public static ColumnType TYPE_122 = new ColumnType((byte) 122);

    public static ColumnType TYPE_127 = new ColumnType((byte) 127);

    public static ColumnType TYPE_36 = new ColumnType((byte) 36);

    public static ColumnType TYPE_38 = new ColumnType((byte) 38);

    public static ColumnType TYPE_55 = new ColumnType((byte) 55);

    public static ColumnType TYPE_63 = new ColumnType((byte) 63);

    public static ColumnType TYPE_104 = new ColumnType((byte) 104);

    public static ColumnType TYPE_106 = new ColumnType((byte) 106);

    public static ColumnType TYPE_108 = new ColumnType((byte) 108);

    public static ColumnType TYPE_109 = new ColumnType((byte) 109);

    public static ColumnType TYPE_110 = new ColumnType((byte) 110);

    public static ColumnType TYPE_111 = new ColumnType((byte) 111);

    public static ColumnType TYPE_40 = new ColumnType((byte) 40);

    public static ColumnType TYPE_41 = new ColumnType((byte) 41);

    public static ColumnType TYPE_42 = new ColumnType((byte) 42);

    public static ColumnType TYPE_43 = new ColumnType((byte) 43);

    /**
     * The _COLLATION prototypes carry the shared collation, and the others leave it null.
     */
    public static ColumnType TYPE_47_COLLATION = new ColumnType((byte) 47, COLLATION);

    public static ColumnType TYPE_39_COLLATION = new ColumnType((byte) 39, COLLATION);

    public static ColumnType TYPE_45 = new ColumnType((byte) 45);

    public static ColumnType TYPE_37 = new ColumnType((byte) 37);

    public static ColumnType TYPE_NEG91 = new ColumnType((byte) -91);

    public static ColumnType TYPE_NEG89_COLLATION = new ColumnType((byte) -89, COLLATION);

    public static ColumnType TYPE_NEG83 = new ColumnType((byte) -83);

    public static ColumnType TYPE_NEG81_COLLATION = new ColumnType((byte) -81, COLLATION);

    public static ColumnType TYPE_NEG25_COLLATION = new ColumnType((byte) -25, COLLATION);

    public static ColumnType TYPE_NEG17_COLLATION = new ColumnType((byte) -17, COLLATION);

    public static ColumnType TYPE_NEG15 = new ColumnType((byte) -15);

    public static ColumnType TYPE_NEG16 = new ColumnType((byte) -16);

    public static ColumnType TYPE_35_COLLATION = new ColumnType((byte) 35, COLLATION);

    public static ColumnType TYPE_34 = new ColumnType((byte) 34);

    public static ColumnType TYPE_99_COLLATION = new ColumnType((byte) 99, COLLATION);

    public static ColumnType TYPE_98 = new ColumnType((byte) 98);

    /**
     * How size is set varies by factory: it can be a caller length, a doubled character count or a
     * fixed value.
     */
    public byte typeCode;
    public long size;
    public TokenInfo collation;
    public short precision;
    public short scale;

    /**
     * Leaves all fields at zero or null; copy fills them in.
     */
    public ColumnType() {
    }

    /**
     * Only the exact, case-sensitive name "sysname" is recognized, giving an NChar of 128
     * characters (size 256) with the default collation. Any other name throws code 20 with a
     * message from ErrorMessages, and a null name throws NullPointerException from equals.
     */
    public static ColumnType parseName(String typeName) throws ProtocolException3 {
        if (typeName.equals("sysname"))
            return newNChar((short) 128, COLLATION);

        throw new ProtocolException3(20, ErrorMessages.dataTypeNameNotSupported(typeName));
    }

    /**
     * Size, precision and scale start at zero for every prototype.
     */
    private ColumnType(byte typeCode, TokenInfo collation) {
        this.typeCode = typeCode;
        this.size = 0;
        this.collation = collation;
        this.precision = 0;
        this.scale = 0;
    }

    private ColumnType(byte typeCode) {
        this(typeCode, null);
    }

    public static ColumnType newChar(short size, TokenInfo collation) {
        // Copying keeps the shared prototype unchanged, and the caller's size is stored as given.
        ColumnType result = TYPE_NEG81_COLLATION.copy();
        result.size = size;
        result.collation = collation;
        result.precision = 0;
        result.scale = 0;
        return result;
    }

    public static ColumnType newVarChar(short size, TokenInfo collation) {
        ColumnType result = TYPE_NEG89_COLLATION.copy();
        result.size = size;
        result.collation = collation;
        result.precision = 0;
        result.scale = 0;
        return result;
    }

    public static ColumnType newVarCharMax(TokenInfo collation) {
        ColumnType result = TYPE_NEG89_COLLATION.copy();
        // A fixed size of 0xFFFF (65535) replaces a caller length; newVarBinaryMax and newNCharMax
        // use the same value.
        result.size = 0xFFFF;
        result.collation = collation;
        result.precision = 0;
        result.scale = 0;
        return result;
    }

    public static ColumnType newBinary(short size) {
        ColumnType result = TYPE_NEG83.copy();
        result.size = size;
        result.collation = null;
        result.precision = 0;
        result.scale = 0;
        return result;
    }

    public static ColumnType newVarBinary(short size) {
        ColumnType result = TYPE_NEG91.copy();
        result.size = size;
        result.collation = null;
        result.precision = 0;
        result.scale = 0;
        return result;
    }

    public static ColumnType newVarBinaryMax() {
        ColumnType result = TYPE_NEG91.copy();
        result.size = 0xFFFF;
        result.collation = null;
        result.precision = 0;
        result.scale = 0;
        return result;
    }

    public static ColumnType newNChar(short size, TokenInfo collation) {
        ColumnType result = TYPE_NEG25_COLLATION.copy();
        // Doubles the character count, so 128 becomes 256. The multiplication happens in int, so
        // even the largest short, 32767, gives 65534 without overflow.
        result.size = size * 2;
        result.collation = collation;
        result.precision = 0;
        result.scale = 0;
        return result;
    }

    public static ColumnType newTextMax(TokenInfo collation) {
        ColumnType result = TYPE_99_COLLATION.copy();
        // A fixed size of 0x7ffffffe, one less than Integer.MAX_VALUE.
        result.size = 0x7ffffffe;
        result.collation = collation;
        result.precision = 0;
        result.scale = 0;
        return result;
    }

    public static ColumnType newNCharMax(TokenInfo collation) {
        ColumnType result = TYPE_NEG25_COLLATION.copy();
        result.size = 0xFFFF;
        result.collation = collation;
        result.precision = 0;
        result.scale = 0;
        return result;
    }

    public static ColumnType newNVarChar(short size, TokenInfo collation) {
        ColumnType result = TYPE_NEG17_COLLATION.copy();
        // Doubles the count the same way as newNChar: 50 characters give size 100.
        result.size = size * 2;
        result.collation = collation;
        result.precision = 0;
        result.scale = 0;
        return result;
    }

    public static ColumnType newDecimal(byte precision, byte scale) {
        ColumnType result = TYPE_106.copy();
        // Size is fixed at 17 whatever the precision, and precision and scale are stored as the
        // caller gives them.
        result.size = 17;
        result.precision = precision;
        result.scale = scale;
        result.collation = null;
        return result;
    }

    public static ColumnType newNumeric(byte precision, byte scale) {
        ColumnType result = TYPE_108.copy();
        result.size = 17;
        result.precision = precision;
        result.scale = scale;
        result.collation = null;
        return result;
    }

    public static ColumnType newInteger(short size) {
        ColumnType result = TYPE_38.copy();
        // The caller supplies the size directly.
        result.size = size;
        result.precision = 0;
        result.scale = 0;
        result.collation = null;
        return result;
    }

    public static ColumnType newBit(Boolean value) {
        ColumnType result = TYPE_104.copy();
        // Auto-unboxing means a null Boolean throws NullPointerException here. true gives size 0
        // and false gives size 1.
        result.size = value ? 0 : 1;
        result.precision = 0;
        result.scale = 0;
        result.collation = null;
        return result;
    }

    public static ColumnType newFloat(short size) {
        ColumnType result = TYPE_111.copy();
        // Any size other than 4 gives 8, so 2 or 16 also produce 8.
        if (size == 4) {
            result.size = 4;
        } else {
            result.size = 8;
        }
        result.precision = 0;
        result.scale = 0;
        result.collation = null;
        return result;
    }

    public static ColumnType newFlag(boolean value) {
        ColumnType result = TYPE_36.copy();
        // true gives size 0 and false gives size 16.
        result.size = value ? 0 : 16;
        result.precision = 0;
        result.scale = 0;
        result.collation = null;
        return result;
    }

    public static ColumnType newReal(byte size) {
        ColumnType result = TYPE_109.copy();
        // An argument of at most 24 gives size 4 and precision 7; above 24 it gives size 8 and
        // precision 15, so 53 gives 8 and 15. Negative arguments fall into the first case.
        result.size = size <= 24 ? 4 : 8;
        result.precision = (byte) (size <= 24 ? 7 : 15);
        result.scale = 0;
        result.collation = null;
        return result;
    }

    public static ColumnType newTime(byte scale) {
        ColumnType result = TYPE_41.copy();
        // Scale 0 to 2 gives size 3, scale 3 to 4 gives 4, and anything larger gives 5, so scale 7
        // gives 5.
        if (scale <= 2)
            result.size = 3;
        else if (scale <= 4)
            result.size = 4;
        else
            result.size = 5;
        result.precision = 0;
        result.scale = scale;
        result.collation = null;
        return result;
    }

    public static ColumnType newTimestamp(short scale) {
        ColumnType result = TYPE_42.copy();
        // Uses the same thresholds as newTime with sizes 6, 7 and 8, so scale 3 gives 7.
        if (scale <= 2)
            result.size = 6;
        else if (scale <= 4)
            result.size = 7;
        else
            result.size = 8;
        result.precision = 0;
        result.scale = scale;
        result.collation = null;
        return result;
    }

    /**
     * Copies field by field. collation is copied as a reference, so the copy and its source share
     * the same TokenInfo object.
     */
    public ColumnType copy() {
        ColumnType result = new ColumnType();
        result.typeCode = this.typeCode;
        result.size = this.size;
        result.collation = this.collation;
        result.precision = this.precision;
        result.scale = this.scale;
        return result;
    }

}
