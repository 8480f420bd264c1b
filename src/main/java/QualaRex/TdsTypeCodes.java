/*
 * Maps between type names and TDS column types. typeFor picks a ColumnType from a name,
 * nullability, length, precision, scale and protocol version. typeName turns a one-byte type code
 * into its name and throws ProtocolException code 20 for an unlisted code.
 */
package QualaRex;

public class TdsTypeCodes
{
//support available types for TDS protocol
  static public ColumnType typeFor(String name, long tdsVersion, int maxLen, byte precision, byte scale, boolean nullable)
  {
    // Names match exactly and case-sensitively; a null name throws.
    if(name.equals("string")) {
        // Lengths over 4000 use the max form, e.g. 5000 gives newNCharMax, while 4000 stays a
        // sized NChar.
        if (maxLen > 4000) return ColumnType.newNCharMax(null);
        return ColumnType.newNChar((short)maxLen,null);
    }
    if(name.equals("int")) {
      // Nullable types get a sized constructor, and non-nullable ones a fixed constant.
      if(nullable) return ColumnType.newInteger((short)4);
      else return ColumnType.TYPE_56;
    }
    if(name.equals("long")) {
      if(nullable) return ColumnType.newInteger((short)8);
      else return ColumnType.TYPE_127;
    }
    if(name.equals("boolean")) {
      if(nullable) return ColumnType.newBit(Boolean.FALSE);
      else return ColumnType.TYPE_50;
    }
    if(name.equals("float")) {
      if(nullable) return ColumnType.newReal((byte)maxLen);
      else return ColumnType.TYPE_59;
    }
    if(name.equals("double")) {
      if(nullable) return ColumnType.newReal((byte)maxLen);
      else return ColumnType.TYPE_62;
    }
    if(name.equals("decimal")) {
      return ColumnType.newDecimal(precision, scale);
    }
    if(name.equals("datetime")) {
      if(nullable) return ColumnType.newFloat((short)8);
      else return ColumnType.TYPE_61;
    }

    if(name.equals("time")) {
      // Versions from 0x3000A73 up get a time type with the given scale; older versions get an
      // 8-byte float type and ignore the scale.
      if (tdsVersion >= 0x3000A73L)
        return ColumnType.newTime(scale);
      else
        return ColumnType.newFloat((short)8);
    }

    //any other type: string of half the given length
    return ColumnType.newNChar((short)(maxLen/2),null);
  }

  static public String typeName(byte code) throws ProtocolException {
    switch(code){
    case 0x1f: return "NULLTYPE";
    case 0x22: return "IMAGETYPE";
    case 0x23: return "TEXTTYPE";
    case 0x24: return "GUIDTYPE";
    case 0x25: return "VARBINARYTYPE";
    case 0x26: return "INTNTYPE";
    case 0x27: return "VARCHARTYPE";
    case 0x28: return "DATENTYPE";
    case 0x29: return "TIMENTYPE";
    case 0x2A: return "DATETIME2NTYPE";
    case 0x2B: return "DATETIMEOFFSETNTYPE";
    case 0x2d: return "BINARYTYPE";
    case 0x2f: return "CHARTYPE";
    case 0x30: return "INT1TYPE";
    case 0x32: return "BITTYPE";
    case 0x34: return "INT2TYPE";
    case 0x37: return "DECIMALTYPE";
    case 0x38: return "INT4TYPE";
    case 0x3a: return "DATETIM4TYPE";
    case 0x3b: return "FLT4TYPE";
    case 0x3c: return "MONEYTYPE";
    case 0x3d: return "DATETIMETYPE";
    case 0x3e: return "FLT8TYPE";
    case 0x3f: return "NUMERICTYPE";
    case 0x62: return "SSVARIANTTYPE";
    case 0x63: return "NTEXTTYPE";
    case 0x68: return "BITNTYPE";
    case 0x6a: return "DECIMALNTYPE";
    case 0x6c: return "NUMERICNTYPE";
    case 0x6d: return "FLTNTYPE";
    case 0x6e: return "MONEYNTYPE";
    case 0x6f: return "DATETIMNTYPE";
    case 0x7a: return "MONEY4TYPE";
    case 0x7f: return "INT8TYPE";
    // Codes above 0x7f are negative as Java bytes, so these cases are cast to byte to match, e.g.
    // 0xe7 is -25.
    case (byte)0xa5: return "BIGVARBINTYPE";
    case (byte)0xa7: return "BIGVARCHRTYPE";
    case (byte)0xad: return "BIGBINARYTYPE";
    case (byte)0xaf: return "BIGCHARTYPE";
    case (byte)0xe7: return "NVARCHARTYPE";
    case (byte)0xef: return "NCHARTYPE";
    case (byte)0xf0: return "UDTTYPE";
    case (byte)0xf1: return "XMLTYPE";
    }
    // Reached for any code with no case, such as 0x00.
    throw new ProtocolException(20, ErrorMessages.dataTypeNotSupported(code));
  }

}
