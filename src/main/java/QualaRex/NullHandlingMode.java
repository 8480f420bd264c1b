/*
 * Packs one null-handling choice per operation into a single int, one byte each: bits 16–23 for
 * reading, 8–15 for updating and 0–7 for inserting. parseNullDefaults and parseEmptyDefaults pass
 * a comma-separated list of mode names through addFlags, and parseModes then fills any byte left
 * empty with that family's default. parseModes also rejects a byte holding more than one flag. The
 * two static tables map each mode name to its single bit and back, which lets the get…Mode methods
 * report the chosen name for each operation.
 */
package QualaRex;

import java.util.Hashtable;

class NullHandlingMode
{
  public static final String ATTR_UPDATE_TO_NULL  = "UPDATETONULL";
  public static final String ATTR_UPDATE_TO_EMPTY = "UPDATETOEMPTY";
  public static final String ATTR_IGNORE_IN_UPDATE = "IGNOREINUPDATE";
  public static final String ATTR_INSERT_AS_NULL  = "INSERTASNULL";
  public static final String ATTR_INSERT_AS_EMPTY = "INSERTASEMPTY";
  public static final String ATTR_IGNORE_IN_INSERT = "IGNOREININSERT";
  public static final String ATTR_READ_AS_NULL   = "READASNULL";
  public static final String ATTR_READ_AS_EMPTY   = "READASEMPTY";

  /**
   * Name-to-bit table keyed by the upper-case constants; addFlag looks names up here after
   * upper-casing the input.
   */
  private static final Hashtable<String, Integer> modeValues = new Hashtable<String, Integer>();
  /**
   * Bit-to-name table, the reverse of modeValues; a masked byte finds a name here only when
   * exactly one of its bits is set.
   */
  private static final Hashtable<Integer, String> modeNames = new Hashtable<Integer, String>();

  static
  {
    modeValues.put(ATTR_READ_AS_NULL, new Integer(0x010000));
    modeValues.put(ATTR_READ_AS_EMPTY, new Integer(0x020000));
    modeValues.put(ATTR_UPDATE_TO_NULL, new Integer(0x000100));
    modeValues.put(ATTR_UPDATE_TO_EMPTY, new Integer(0x000200));
    modeValues.put(ATTR_IGNORE_IN_UPDATE, new Integer(0x000400));
    modeValues.put(ATTR_INSERT_AS_NULL, new Integer(0x000001));
    modeValues.put(ATTR_INSERT_AS_EMPTY, new Integer(0x000002));
    modeValues.put(ATTR_IGNORE_IN_INSERT, new Integer(0x000004));

    modeNames.put(new Integer(0x010000), ATTR_READ_AS_NULL);
    modeNames.put(new Integer(0x020000), ATTR_READ_AS_EMPTY);
    modeNames.put(new Integer(0x000100), ATTR_UPDATE_TO_NULL);
    modeNames.put(new Integer(0x000200), ATTR_UPDATE_TO_EMPTY);
    modeNames.put(new Integer(0x000400), ATTR_IGNORE_IN_UPDATE);
    modeNames.put(new Integer(0x000001), ATTR_INSERT_AS_NULL);
    modeNames.put(new Integer(0x000002), ATTR_INSERT_AS_EMPTY);
    modeNames.put(new Integer(0x000004), ATTR_IGNORE_IN_INSERT);
  }

  /**
   * 0x010101 combines ReadAsNull, UpdateToNull and InsertAsNull and is returned when the
   * configuration is null or empty.
   */
  public static final NullHandlingMode nullDefault
    = new NullHandlingMode(0x010101);
  /**
   * 0x020202 combines ReadAsEmpty, UpdateToEmpty and InsertAsEmpty, the empty-string counterpart
   * of nullDefault.
   */
  public static final NullHandlingMode emptyDefault
    = new NullHandlingMode(0x020202);

  int flags;

  private NullHandlingMode(int flags)
  {
    this.flags = flags;
  }

  public static NullHandlingMode parseEmptyDefaults(String config)
    throws Exception
  {
    if (config != null && config.length() > 0)
    {
      // Defaults are ordered read, update, insert, matching the index parseModes uses for each
      // byte.
      int[] defaults = new int[] { modeValues.get(ATTR_READ_AS_EMPTY).intValue(),
                                   modeValues.get(ATTR_UPDATE_TO_EMPTY).intValue(),
                                   modeValues.get(ATTR_INSERT_AS_EMPTY).intValue() };
      return parseModes(config, defaults);
    }
    else
    {
      return emptyDefault;
    }
  }

  public static NullHandlingMode parseNullDefaults(String config)
    throws Exception
  {
    if (config != null && config.length() > 0)
    {
      int[] defaults = new int[] { modeValues.get(ATTR_READ_AS_NULL).intValue(),
                                   modeValues.get(ATTR_UPDATE_TO_NULL).intValue(),
                                   modeValues.get(ATTR_INSERT_AS_NULL).intValue() };
      return parseModes(config, defaults);
    }
    else
    {
      return nullDefault;
    }
  }

  private static NullHandlingMode parseModes(String config, int[] defaults)
    throws Exception
  {
    // Starting from zero leaves every byte empty until a configured name sets one of its bits. For
    // example, "UpdateToEmpty" with null defaults first gives 0x000200, and then the read and
    // insert defaults are ORed in to make 0x010201.
    NullHandlingMode mode = new NullHandlingMode(0);
    mode.addFlags(config);

    int flag = mode.readFlag();
    if (flag == 0)
    {
      mode.flags |= defaults[0];
    }
    else if (NullHandlingMode.countBits(flag) > 1)
    {
      throw ErrorFactory.create("ConnectionException", "Only one value can be specified. Possible values are ReadAsNull and ReadAsEmpty.", new Object[0]);
    }

    flag = mode.updateFlag();
    if (flag == 0)
    {
      mode.flags |= defaults[1];
    }
    else if (NullHandlingMode.countBits(flag) > 1)
    {
      throw ErrorFactory.create("ConnectionException", "Only one value can be specified. Possible values are UpdateToNull, UpdateToEmpty, and IgnoreInUpdate.", new Object[0]);
    }

    flag = mode.insertFlag();
    if (flag == 0)
    {
      mode.flags |= defaults[2];
    }
    else if (NullHandlingMode.countBits(flag) > 1)
    {
      throw ErrorFactory.create("ConnectionException", "Only one value can be specified. Possible values are InsertAsNull, InsertAsEmpty, and IgnoreInInsert.", new Object[0]);
    }

    return mode;
  }

  /**
   * Counts set bits by clearing the lowest one on each pass: 0b110 becomes 0b100, then 0, giving
   * 2.
   */
  private static int countBits(int value)
  {
    int bits = 0;
    while (value != 0)
    {
      bits++;
      value &= (value - 1);
    }
    return bits;
  }

  public void addFlags(String config)
    throws Exception
  {
    String[] modes = StringUtil.splitByChar(config, true, ',');

    for (String mode : modes)
    {
      addFlag(mode);
    }
  }

  private void addFlag(String mode)
    throws Exception
  {
    // Upper-casing makes names case-insensitive, so "readasnull" matches too. Repeating a name ORs
    // in the same bit again and changes nothing.
    String key = mode.toUpperCase();
    if (!modeValues.containsKey(key))
    {
      throw ErrorFactory.create("ConnectionException", "Unknown mode encountered: [{0}]", new Object[] { mode });
    }

    flags |= modeValues.get(key).intValue();
  }

  private int readFlag()
  {
    // Each of these three moves its operation's byte to the low 8 bits; for example, 0x010201
    // gives read 1, update 2 and insert 1.
    return (flags >> 16) & 0xff;
  }

  private int updateFlag()
  {
    return (flags >> 8) & 0xff;
  }

  private int insertFlag()
  {
    return flags & 0xff;
  }

  public String getReadMode()
  {
    // The mask keeps the byte in place, so the result equals a modeValues entry such as 0x010000;
    // a byte with zero or several bits finds no entry and yields null.
    return modeNames.get(flags & 0xff0000);
  }

  public String getUpdateMode()
  {
    return modeNames.get(flags & 0xff00);
  }

  public String getInsertMode()
  {
    return modeNames.get(flags & 0xff);
  }
}
